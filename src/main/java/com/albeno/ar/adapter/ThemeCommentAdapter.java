/*
 * Lists comment rows whose data comes from a caller-supplied list that setmCommentList can swap,
 * showing each row's icon, formatted time, city and text through the recycled holder. Icons load
 * through LoadIconTask, which keys the request on the URL stored in the image view's tag.
 */
package com.albeno.ar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.widget.OvalImageView;
import com.albeno.sdk.util.ISARBitmapLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class ThemeCommentAdapter extends BaseAdapter
{
	private static final String TAG = ThemeCommentAdapter.class.getName();
	
	private List<CommentInfo> commentList;
	private Context context;
	
	public ThemeCommentAdapter(Context context, List<CommentInfo> list)
	{
		this.context = context;
		commentList = list;
	}
	
	/**
	 * Replaces the list reference and refreshes the view; the list must be non-null because
	 * getCount reads its size.
	 */
	public void setmCommentList(List<CommentInfo> list)
	{
		commentList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeCommentHolder holder;
		CommentInfo info = commentList.get(position);
		if(convertView == null)
		{
			holder = new ThemeCommentHolder();
			convertView = View.inflate(context, R.layout.item_theme_comment, null);
			holder.icon = (OvalImageView) convertView.findViewById(R.id.oiv_comment_item_icon);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_item_time);
			holder.location = (TextView) convertView.findViewById(R.id.tv_comment_item_location);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_item_content);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ThemeCommentHolder) convertView.getTag();
		}
		
		// The tag is set before starting the task so the task reads the URL of whatever item the
		// view shows when it finishes; clearing it for empty logos stops a pending task from
		// setting a stale image.
		if(!TextUtils.isEmpty(info.logo))
		{
			holder.icon.setTag(info.logo);
			new LoadIconTask().execute(holder.icon);
		}
		else
		{
			holder.icon.setTag(null);
			holder.icon.setImageResource(R.drawable.author_icon);
		}
		// commentDate must be a numeric string of seconds; Long.parseLong throws
		// NumberFormatException otherwise.
		holder.time.setText(paserTime(Long.parseLong(info.commentDate)));
		holder.location.setText(info.city);
		holder.content.setText(info.content);
		
		return convertView;
	}
	
	/**
	 * Converts seconds to milliseconds, adds the default zone's raw offset (no daylight saving),
	 * and formats as month-day and 24-hour time.
	 */
	public String paserTime(long time)
	{
		time = time * 1000;
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
		long diffTime = time + offset;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd  HH:mm");
		return sdf.format(diffTime);
	}
	
	class ThemeCommentHolder
	{
		public OvalImageView icon;
		public TextView time;
		public TextView location;
		public TextView content;
	}
	
	class LoadIconTask extends AsyncTask<View, Integer, View>
	{
		@Override
		protected View doInBackground(View... params) {
			return loadBitmap(params);
		}
		
		protected View loadBitmap(View...params)
		{
			// The bitmap returned by the HTTP load is not used here; onPostExecute fetches it
			// again with loadBitmapByUrlNoHttp.
			View v = params[0];
			String url = (String) v.getTag();
			if(url != null)
				ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(url);
			return v;
		}
		
		@Override
		protected void onPostExecute(View view) 
		{
			String url = (String) view.getTag();
			// The tag is read again on the main thread, so if the view was rebound meanwhile the
			// current item's URL is used, and a null tag leaves the default icon.
			Bitmap bt = url == null ? null : ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(url);
			if(bt != null)
			{
				((ImageView)view).setImageBitmap(bt);
			}
		}
	}
	
}
