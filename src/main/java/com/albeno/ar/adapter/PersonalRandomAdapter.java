/*
 * Feeds a two-column grid of random items from an in-memory LinkedList, which addItemLast and
 * addItemTop merge new batches into by equality and which getView binds into recycled rows through
 * ViewHolder. Pictures and author icons download on ISARThreadPool and are posted back through
 * mHandler, and each callback compares the holder's current position with the one captured at
 * request time, so a recycled row is not given another item's image. Praise clicks go through
 * togglePraise, which calls the API off the main thread, updates the item and the database, then
 * messages mHandler to refresh the count and icon and re-enable the button; a click that praises
 * also plays playPraiseAnimation.
 */
package com.albeno.ar.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class PersonalRandomAdapter extends BaseAdapter implements View.OnClickListener 
{
	private Context mContext;
	private LayoutInflater mInflater;
	private LinkedList<ISARRandomInfo> mInfoList;
	/**
	 * Items appended by the latest addItemLast call with type 1 or 3, kept so that a later type 2
	 * call can update or drop exactly those items.
	 */
	private LinkedList<ISARRandomInfo> mLastInList;
	private Drawable mLoadingDrawable;
	private Drawable mAuthorDrawable;
	private Drawable mPraisedDrawable;
	private Drawable mUnpraisedDrawable;
	/**
	 * Pixel width of one grid column; mItemHeight is derived from it.
	 */
	private int mItemWith;
	private int mItemHeight;
	private int mListType;
	/**
	 * When true, content and author clicks are acted on and positions 0 and 1 keep their existing
	 * top margin; changed only through setFocusAble.
	 */
	private boolean mFocusAble = false;
	
	public PersonalRandomAdapter(Context pContext, int pListType) 
	{
		mContext = pContext;
		mListType = pListType;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInfoList = new LinkedList<ISARRandomInfo>();
		mLastInList = new LinkedList<ISARRandomInfo>();
		// Half the screen width, with height four fifths of that: a 1080 px wide screen gives 540
		// x 432 px cells (integer division).
		mItemWith = mContext.getResources().getDisplayMetrics().widthPixels / 2;
		mItemHeight = mItemWith * 4 / 5;
		
		mLoadingDrawable = mContext.getResources().getDrawable(R.drawable.loading_item);
		mAuthorDrawable = mContext.getResources().getDrawable(R.drawable.author_icon);
		mPraisedDrawable = mContext.getResources().getDrawable(R.drawable.btn_ar_favor_pressed);
		// setCompoundDrawables draws with the drawable's own bounds, so both praise icons get
		// explicit bounds of one eighth of a column, 67 px for a 540 px column.
		mPraisedDrawable.setBounds(0, 0, mItemWith / 8, mItemWith / 8);
		mUnpraisedDrawable = mContext.getResources().getDrawable(R.drawable.btn_ar_favor_normal);
		mUnpraisedDrawable.setBounds(0, 0, mItemWith / 8, mItemWith / 8);
	}
	
	@Override
	public int getCount() {
		return mInfoList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mInfoList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup parent) {
		ViewHolder holder1;
		ISARRandomInfo info = mInfoList.get(pPosition);
		// Inflates and caches child views only for a new row; recycled rows reuse the holder
		// stored in the row's tag.
		if (pConvertView == null)
		{
			Logger.LOGD("PersonalRandomAdapter getView convertView null "+pPosition);
			holder1 = new ViewHolder();
			pConvertView = mInflater.inflate(R.layout.listview_item_random, null);
			// The row id is set to the layout id so that onClick, which switches on view ids,
			// falls through to default for whole-row clicks.
			pConvertView.setId(R.layout.listview_item_random);
			holder1.authorIconView = (RoundImageView) pConvertView.findViewById(R.id.iv_item_random_author);
			holder1.authorNameView = (TextView) pConvertView.findViewById(R.id.tv_item_random_author);
			holder1.contentView = (RoundImageView) pConvertView.findViewById(R.id.iv_item_random_content);
			holder1.praiseCountView = (TextView) pConvertView.findViewById(R.id.tv_item_random_praise);
			holder1.itemLayout = (RelativeLayout) pConvertView.findViewById(R.id.rl_listview_item_random);
			holder1.praiseBgView = (ImageView) pConvertView.findViewById(R.id.iv_item_random_praise_bg);
			holder1.praiseIconView = (ImageView) pConvertView.findViewById(R.id.iv_item_random_praise);
			pConvertView.setTag(holder1);
		}
		else
		{
			holder1 = (ViewHolder) pConvertView.getTag();
			holder1.contentView.setTag(holder1);
		}
		
		// Recorded before any load starts; async callbacks and handler messages compare against
		// this value to tell whether the row now shows a different item.
		holder1.position = pPosition;
		// some view parameters
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) holder1.contentView.getLayoutParams();
		llp.width = mItemWith;
		llp.height = mItemHeight;
		llp.leftMargin =DensityUtil.dip2px(mContext, 1);
		llp.rightMargin =DensityUtil.dip2px(mContext, 1);
		holder1.contentView.setLayoutParams(llp);
		// The content, author and praise views all carry the holder as their tag so onClick can
		// find the item's position from the clicked view.
		holder1.contentView.setTag(holder1);
		
		RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) holder1.itemLayout.getLayoutParams();
		// With focus on, the first row (positions 0 and 1) has its top margin left untouched;
		// every other case gets 10 dp.
		if(mFocusAble) {
			if(pPosition > 1)
				rll.topMargin = DensityUtil.dip2px(mContext, 10);
		} else {
			rll.topMargin = DensityUtil.dip2px(mContext, 10);
		}
		
		// Even positions are the left column (10 dp outside, 5 dp inside); odd positions mirror
		// that, so the gap between columns totals 10 dp.
		if(pPosition % 2 == 0) {
			rll.rightMargin = DensityUtil.dip2px(mContext, 5);
			rll.leftMargin = DensityUtil.dip2px(mContext, 10);
		} else {
			rll.rightMargin = DensityUtil.dip2px(mContext, 10);
			rll.leftMargin = DensityUtil.dip2px(mContext, 5);
		}
		
		holder1.itemLayout.setLayoutParams(rll);
		
		holder1.praiseCountView.setText(String.valueOf(info.collectionCount));
		holder1.praiseCountView.setTag(holder1);
		if (info.isPraise) 
		{
			holder1.praiseCountView.setCompoundDrawables(null, mPraisedDrawable, null, null);
		} 
		else 
		{
			holder1.praiseCountView.setCompoundDrawables(null, mUnpraisedDrawable, null, null);
		}

		holder1.authorNameView.setText(info.resourceTagTitle);
		holder1.authorIconView.setImageDrawable(mAuthorDrawable);
		holder1.authorIconView.setTag(holder1);
		// needsLoad tells loadContentImage whether to start a download; it stays false only when a
		// bitmap was found locally.
		if (!info.mHasLoaded) 
		{
			holder1.contentView.setImageDrawable(mLoadingDrawable);
			holder1.needsLoad = true;
		} 
		else 
		{
			// The local file name is the MD5 of mediaSrc inside the app cache directory; a null
			// result falls back to the loading drawable and a download.
			String sFilename = HDARStringUtil.getMD5(info.mediaSrc);
			String sPath = HDARConstants.APP_CACHE_DIRECTORY + File.separator + sFilename;
			Bitmap bmp = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(sPath);
			if (bmp == null) 
			{
				holder1.contentView.setImageDrawable(mLoadingDrawable);
				holder1.needsLoad = true;
			} 
			else 
			{
				holder1.contentView.setImageBitmap(bmp);
				holder1.needsLoad = false;
			}
		}
		
		// load image
		loadContentImage(holder1, info, pPosition);
		// The author icon starts as the default drawable and is replaced only if a download for a
		// non-empty logo URL succeeds.
		loadAuthorIcon(holder1, info.mEditorLogoUrl, pPosition);
		// All four listeners are this adapter; onClick tells them apart by view id.
		pConvertView.setOnClickListener(this);
		holder1.contentView.setOnClickListener(this);
		holder1.authorIconView.setOnClickListener(this);
		holder1.praiseCountView.setOnClickListener(this);
		return pConvertView;
	}
	
	/**
	 * Add item messages to the last of array list
	 * @param pList Item messages
	 * @param pRefreshType 0: append new items; 1 and 3: append new items and remember them;
	 *                     2: update or remove the remembered items, then append new items
	 * @return add or update at least one item
	 */
	public boolean addItemLast(List<ISARRandomInfo> pList, int pRefreshType) 
	{
		Logger.LOGD("PersonalRandomAdapter addItemLast "+pList.size()+", mInfoList.size=" + mInfoList.size()+",cacheType="+pRefreshType);
		boolean isChanged = false;
		// Unknown refresh types change nothing and return false.
		switch (pRefreshType) 
		{
			// Equality uses ISARRandomInfo.equals, so an item already present is neither
			// duplicated nor refreshed in this mode.
			case 0:
				for (ISARRandomInfo info : pList) 
				{
					if (!mInfoList.contains(info)) 
					{
						mInfoList.addLast(info);
						isChanged = true;
					}
				}
				break;

			case 1:
			case 3:
				// Only items that were actually new are remembered; earlier remembered items are
				// forgotten first.
				mLastInList.clear();
				for (ISARRandomInfo info : pList)
				{
					if (!mInfoList.contains(info)) 
					{
						mInfoList.addLast(info);
						// remembered for a later update
						mLastInList.addLast(info);
						isChanged = true;
					}
				}
				break;

			case 2:
				// For each remembered item, a matching item in the new batch replaces it when its
				// praise flag or count differs, and a remembered item missing from the new batch
				// is removed.
				for (ISARRandomInfo info : mLastInList) 
				{
					if (pList.contains(info)) 
					{
						// indexOf uses equals, so the replacement is written at the slot of the
						// equal item even though the stored object is swapped for the incoming
						// one.
						int mPos = mInfoList.indexOf(info);
						ISARRandomInfo lInfo = pList.get(pList.indexOf(info));
						if (info.isPraise != lInfo.isPraise || info.collectionCount != lInfo.collectionCount) 
						{
							mInfoList.set(mPos, lInfo);
							isChanged = true;
						}
					} 
					else 
					{
						mInfoList.remove(info);
						isChanged = true;
					}
				}
				mLastInList.clear();
				// After reconciling, the rest of the batch is appended as in type 0; nothing is
				// remembered for a later type 2 call.
				for (ISARRandomInfo info : pList) 
				{
					if (!mInfoList.contains(info)) 
					{
						mInfoList.addLast(info);
						isChanged = true;
					}
				}
				break;

			default:
				break;
		}
		Logger.LOGD("PersonalRandomAdapter addItemLast "+pList.size()+", mInfoList.size=" + mInfoList.size());
		return isChanged;
	}
	
	/**
	 * Each new item is inserted at the front, so a batch [a, b] added to [x] gives [b, a, x];
	 * existing items are replaced by the incoming copy when praise flag or count differ.
	 */
	public boolean addItemTop(List<ISARRandomInfo> pList) 
	{
		boolean isChanged = false;
		for (ISARRandomInfo info : pList) 
		{
			if (!mInfoList.contains(info)) 
			{
				// items of the praised list are praised already
				if(mListType == 3002)
					info.isPraise = true;
				mInfoList.addFirst(info);
				isChanged = true;
			}
			else
			{
				int mPos = mInfoList.indexOf(info);
				ISARRandomInfo lInfo = mInfoList.get(mPos);
				if (info.isPraise != lInfo.isPraise || info.collectionCount != lInfo.collectionCount) 
				{
					Logger.LOGD("PersonalRandomAdapter addItemTop info="+info.isPraise+",lInfo="+lInfo.isPraise);
					mInfoList.set(mPos, info);
					isChanged = true;
				}
			}
		}
		return isChanged;
	}

	public int getListSize() 
	{
		return mInfoList.size();
	}
	
	public void clearData() 
	{
		Logger.LOGD("PersonalRandomAdapter clearData "+mInfoList.size());
		if(mInfoList != null)
			mInfoList.clear();
		if(mLastInList != null)
			mLastInList.clear();
		Logger.LOGD("PersonalRandomAdapter clearData end"+mInfoList.size());
	}
	
	/**
	 * Holds one row's views plus the position the row is currently bound to; the loaded bitmaps
	 * are kept in contentBitmap and authorBitmap.
	 */
	class ViewHolder 
	{
		public TextView authorNameView;
		public TextView praiseCountView;
		public RoundImageView authorIconView;
		public RoundImageView contentView;
		public boolean needsLoad;
		public Bitmap contentBitmap;
		public Bitmap authorBitmap;
		public RelativeLayout itemLayout;
		public ImageView praiseBgView;
		public ImageView praiseIconView;
		public int position;
	}
	
	public void setFocusAble(boolean pFocusAble) {
		mFocusAble = pFocusAble;
	}
	
	/**
	 * Returns at once unless the row needs a picture and still shows this position; otherwise
	 * fetches a 400-size picture from the theme MD5 on a worker thread.
	 */
	private void loadContentImage(final ViewHolder holder, final ISARRandomInfo info, final int position) 
	{
		if (!holder.needsLoad || holder.position != position) {
			Logger.LOGE("PersonalRandomAdapter loadAsyncImage skip a invalid action: "+holder.needsLoad);
			return;
		}

		ISARThreadPool.INSTANCE.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(ISARNetUtil.getUrlFromMD5(info.themePicMd5, 400));
				if (bmp != null) 
				{
					// Set on the worker thread once any download succeeds, so later getView calls
					// try the local cache path first.
					info.mHasLoaded = true;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The holder may have been rebound while downloading; the bitmap is
							// applied only if it still shows the same position.
							if (position == holder.position) 
							{
								holder.contentBitmap = bmp;
								holder.contentView.setImageBitmap(bmp);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Skips empty URLs and rows already rebound; the 200-size icon is applied on the main thread
	 * only if the row still shows the same position.
	 */
	private void loadAuthorIcon(final ViewHolder holder, final String url, final int position) 
	{
		if (TextUtils.isEmpty(url)) 
		{
			Logger.LOGD("PersonalRandomAdapter loadAuthorIcon no icon address");
			return;
		}
		
		if (holder.position != position) 
		{
			Logger.LOGE("PersonalRandomAdapter loadAuthorIcon skip a invalid action");
			return;
		}

		ISARThreadPool.INSTANCE.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				final Bitmap bmp = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(ISARNetUtil.getUrlFromMD5(url, 200));
				if (bmp != null) 
				{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (position == holder.position) 
							{
								holder.authorBitmap = bmp;
								holder.authorIconView.setImageBitmap(bmp);
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		// Content and author clicks need mFocusAble and a HomeActivity context; praise clicks are
		// handled regardless.
		switch (v.getId()) {
		case R.id.iv_item_random_content:
			if(mFocusAble) {
				ViewHolder holder2 = (ViewHolder) v.getTag();
				ISARRandomInfo info = mInfoList.get(holder2.position);
				// Milliseconds since the application's recorded start time, logged together with
				// the theme's MD5.
				long enterTime = System.currentTimeMillis() - ((IdseeARApplication)mContext.getApplicationContext()).getStartTime();
				EyegicUserLog.getInstance().saveActionDiscoveryTheme(enterTime, info.themePicMd5);
				((HomeActivity)mContext).onTargetFromRandom(info, mListType);
			}
			break;

		case R.id.iv_item_random_author:
			if(mFocusAble) {
				ViewHolder holder1 = (ViewHolder) v.getTag();
				ISARRandomInfo info = mInfoList.get(holder1.position);
				Logger.LOGD("PersonalRandomAdapter click author holder1.mPos="+holder1.position);
				((HomeActivity)mContext).onAuthorClicked(info);
			}
			break;
			
		case R.id.tv_item_random_praise:
			final ViewHolder holder = (ViewHolder) v.getTag();
			final ISARRandomInfo info = mInfoList.get(holder.position);
			// toggle the praise state, animate when praising
			togglePraise(holder, info);
			// isPraise is changed only on the worker after the request succeeds, so a false value
			// here marks a click that asks to praise, which gets the animation.
			if (!info.isPraise) 
			{
				ImageView praiseBgView = holder.praiseBgView;
				ImageView praiseIconView = holder.praiseIconView;
				playPraiseAnimation(praiseBgView, praiseIconView, holder, holder.position);
			}
			
		    break;

		default:
			break;
		}
	}
	
	/**
	 * Disables the praise button until mHandler re-enables it, so one request runs per click;
	 * success flips isPraise, adjusts the count by one, stores it with DBUtils and sends 102 (now
	 * unpraised) or 103 (now praised); failure sends 104.
	 */
	private void togglePraise(final ViewHolder holder, final ISARRandomInfo info)
	{
		holder.praiseCountView.setClickable(false);
		final int position = holder.position;
		// request on a worker thread
		ISARThreadPool.INSTANCE.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (info.isPraise) 
				{
					boolean result = ((IdseeARApplication)mContext.getApplicationContext()).getApi().doCancelPraiseTopic(info.resourceId);
					Logger.LOGD("PersonalRandomAdapter onClick startPraiseTopic cancel end="+result);
					if (result) 
					{
						info.isPraise = false;
						info.collectionCount -= 1;
						DBUtils.updatePraisedCount(mContext, info.resourceId, info.collectionCount, false);
						// arg1 carries the position at click time and arg2 the new count, so the
						// handler can ignore rows rebound since then.
						Message msg = mHandler.obtainMessage(102, position, info.collectionCount, holder);
						mHandler.sendMessage(msg);
						((HomeActivity)mContext).onUpdateDiscoverPraisedList(mListType);
					}
					else
					{
						Message msg = mHandler.obtainMessage(104, position, 0, holder);
						mHandler.sendMessage(msg);
					}
				} 
				else 
				{
					Logger.LOGD("PersonalRandomAdapter onClick startPraiseTopic "+info.resourceId);
					boolean result = ((IdseeARApplication)mContext.getApplicationContext()).getApi().doPraiseTopic(info.resourceId);
					Logger.LOGD("PersonalRandomAdapter onClick startPraiseTopic praise end="+result);
					if (result) 
					{
						info.isPraise = true;
						info.collectionCount += 1;
						DBUtils.updatePraisedCount(mContext, info.resourceId, info.collectionCount, true);
						Message msg = mHandler.obtainMessage(103, position, info.collectionCount, holder);
						mHandler.sendMessage(msg);
						((HomeActivity)mContext).onUpdateDiscoverPraisedList(mListType);
					}
					else
					{
						Message msg = mHandler.obtainMessage(104, position, 0, holder);
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * Created with the constructor that binds to the looper of the thread that builds the adapter,
	 * which must have a looper; it applies praise results and hides the animated icon.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{

			switch (msg.what) 
			{
			case 102:
				ViewHolder holder2 = (ViewHolder) msg.obj;
				// Each case acts only if the holder still shows msg.arg1; otherwise the recycled
				// row is left as getView set it.
				if (msg.arg1 == holder2.position) 
				{
					int mCount = msg.arg2;
					holder2.praiseCountView.setText("" + mCount);
					holder2.praiseCountView.setCompoundDrawables(null, mUnpraisedDrawable, null, null);
					holder2.praiseCountView.setClickable(true);
				}
				break;
				
			case 103:
				ViewHolder holder3 = (ViewHolder) msg.obj;
				if (msg.arg1 == holder3.position) 
				{
					int mCount = msg.arg2;
					holder3.praiseCountView.setText("" + mCount);
					holder3.praiseCountView.setCompoundDrawables(null, mPraisedDrawable, null, null);
					holder3.praiseCountView.setClickable(true);
				}
				break;
				
			case 104:
				ViewHolder holder4 = (ViewHolder) msg.obj;
				if (msg.arg1 == holder4.position) 
				{
					holder4.praiseCountView.setClickable(true);
				}
				break;
				
			// Sent 200 ms after the icon animation ends to hide the praise icon again.
			case 105:
				ViewHolder holder5 = (ViewHolder) msg.obj;
				if (msg.arg1 == holder5.position) 
				{
					holder5.praiseIconView.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The background image fades from opaque to clear while growing from 3x to 8x over 400 ms; the
	 * icon grows from 0.2x to 1x over 200 ms after a 100 ms delay.
	 */
	private void playPraiseAnimation(final ImageView praiseBgView, final ImageView praiseIconView, final ViewHolder holder, final int position)
	{
		final PropertyValuesHolder mScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1f);
		final PropertyValuesHolder mScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1f);
		final ObjectAnimator bgAnimator = ObjectAnimator
				.ofPropertyValuesHolder(praiseBgView, 
						PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f), 
						PropertyValuesHolder.ofFloat("scaleX", 3.0f, 8.0f),
						PropertyValuesHolder.ofFloat("scaleY", 3.0f, 8.0f)).setDuration(400);
		final ObjectAnimator iconAnimator = ObjectAnimator
				.ofPropertyValuesHolder(praiseIconView, 
						mScaleX, 
						mScaleY).setDuration(200);
		// The icon animation therefore ends at 300 ms, and message 105 hides it at about 500 ms.
		iconAnimator.setStartDelay(100);
		
		bgAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		bgAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				praiseBgView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				praiseBgView.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				;
			}
		});
		
		iconAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				praiseIconView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				Message msg = mHandler.obtainMessage(105, position, 0, holder);
				mHandler.sendMessageDelayed(msg, 200);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				;
			}
		});
		
		// Both start together; the icon's start delay gives the staggered effect.
		bgAnimator.start();
		iconAnimator.start();
	}
}
