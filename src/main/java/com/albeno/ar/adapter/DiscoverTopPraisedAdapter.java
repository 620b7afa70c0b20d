/*
 * Supplies a strip of round thumbnails for ISARRandomInfo items, each shown with a loading
 * placeholder until its bitmap arrives from the network. getView sizes the image from the screen
 * width, sets the placeholder, and calls loadThumbnail. loadThumbnail downloads on the shared
 * thread pool and posts the result back through the handler. Items are appended through
 * addItemLast without duplicates and removed only by clearData. A row tap is cast to HomeActivity,
 * so the context must be one.
 */
package com.albeno.ar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

/**
 * 函数描述:点赞榜适配器
 */
@SuppressLint("ClickableViewAccessibility")
public class DiscoverTopPraisedAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private LinkedList<ISARRandomInfo> data;
	private int imageSize,imageInnerSize;
	private Drawable loadingDrawable;
	private int mode;
	
	public DiscoverTopPraisedAdapter(Context context, int mode){
		this.context = context;
		this.mode = mode;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new LinkedList<>();
		this.imageSize = context.getResources().getDisplayMetrics().widthPixels/7;
		// The image side is a seventh of the screen width and the inner size is nine tenths of
		// that, in integer steps: a 1080-pixel width gives 154 and 138.
		this.imageInnerSize = this.imageSize*9/10;
		loadingDrawable = context.getResources().getDrawable(R.drawable.loading_item);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids do not tell items apart.
		return 0;
	}
	
	

	@SuppressLint("ResourceType")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		ISARRandomInfo info = data.get(position);
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_random_top, null);
			convertView.setId(R.layout.listview_item_random_top);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_listview_item_random_top);
			holder.imageView = (RoundImageView) convertView.findViewById(R.id.iv_item_random_top);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The row's current position is stored in the reused holder so that late downloads meant
		// for an earlier position can be recognised and dropped.
		holder.position = position;
		
		/*设置图片的尺寸和位置,*/
		RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
		paramsImage.width = imageSize;
		paramsImage.height = imageSize;
		// imageSize/18 is integer division whose result is read as dp: 154 gives 8 dp for top and
		// bottom, and 154/16 gives 9 dp on the left.
		paramsImage.topMargin = DensityUtil.dip2px(context, imageSize/18);
		paramsImage.bottomMargin = DensityUtil.dip2px(context, imageSize/18);
		paramsImage.leftMargin = DensityUtil.dip2px(context, imageSize/16);
		holder.imageView.setLayoutParams(paramsImage);
		
		/*设置loading状态*/
		holder.imageView.setImageDrawable(loadingDrawable);
		holder.imageView.setTag(holder);
		
		
		/*----------------加载图像-----------------*/
		loadThumbnail(holder, info, position);
		// A tap opens the whole list of this strip (mode 3002 praised, 3003 history).
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) context).onPraisedItemClicked(data.get(position), mode);
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Created along with the adapter, so it posts to the looper of the thread that built the
	 * adapter.
	 */
	private Handler handler = new Handler();
	
	
	
	/**
	 * 函数描述:添加多个数据进适配器，如果数据已经存在，就不添加
	 */
	public boolean addItemLast(List<ISARRandomInfo> data){
		// Each incoming item is checked against the list as it grows, so duplicates inside the
		// argument are also added only once. The result is true only if at least one item was new,
		// and false for an empty argument.
		boolean result = false;
		
		for(ISARRandomInfo info:data){
			if(!this.data.contains(info)){
				this.data.addLast(info);
				result = true;
			}
		}
		
		return result;
	}
	
	public void clearData(){
		if(this.data!=null){
			this.data.clear();
		}
	}
	
	/**
	 * Runs on the UI thread from getView, and the download is done on the pool thread with the
	 * result posted back through the handler.
	 */
	private synchronized void loadThumbnail(final ViewHolder holder,final ISARRandomInfo info,final int position){
		if(holder.position == position){
			ISARThreadPool.INSTANCE.execute(new Runnable() {
				@Override
				public void run() {
					String url = ISARNetUtil.getUrlFromMD5(info.themePicMd5, 200);
					final Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(url);
					// A failed download leaves the placeholder in place.
					if(bitmap==null){
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							// If the row has since been rebound to another position, the bitmap is
							// dropped instead of being shown on the wrong item.
							if(position==holder.position){
								holder.bitmap = bitmap;
								holder.imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}else{
			Logger.LOGE("skip a invalid action");
		}
	}
	
	class ViewHolder{
		RelativeLayout container;
		RoundImageView imageView;
		Bitmap bitmap;
		int position;
	}
}
