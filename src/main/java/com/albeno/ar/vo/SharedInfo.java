/*
 * Holds the data for one share as a serializable bean (image paths, MD5 strings, title, mode, web
 * and game links, activity settings) and renders the share picture. combineShareImage inflates a
 * fixed share layout off-screen and puts the title in it. When the icon bitmap is in the loader's
 * cache, it sizes the icon and its container from the bitmap's aspect ratio. It then saves a
 * bitmap of the view to a file named by the current time and records that path in mCombinePicPath.
 * So getmCombinePicPath only returns a path after that method has run.
 */
package com.albeno.ar.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.gallery.RoundedImageView;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.util.ImageUtil;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.Logger;

import java.io.Serializable;

public class SharedInfo implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape;
	 * changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 339303666767367722L;
	private static final String TAG = SharedInfo.class.getSimpleName();
	
	/**
	 * Overwritten by combineShareImage with the path of the file it saved; null until then unless
	 * set directly.
	 */
	private String 		mCombinePicPath;
	private String 		mResourceItemPath;
	private String 		mThumbPath;
	private String 		mSharePicMD5;
	private String 		mThemePicMD5;
	private String 		mShareTitle;
	private int 			mCurrentMode;

    private String 		mHtml5TargetUrl;
    private String 		mWXGameImagePath;
    private String 		mWXGameUrl;
    private String 		mWXGameMoney;
    private String 		mActivityResourceId	;
    private long 		mActivityARDuratoin;
    private boolean 	mActivityARPushTheme = false;  // 初始值为false

    public SharedInfo() {
    	
    }

	public int getmCurrentMode() {
		return mCurrentMode;
	}
	
	public String getmShareTitle() {
		return mShareTitle;
	}
	
	public String getmThemePicMD5() {
		return mThemePicMD5;
	}
	
	public String getmSharePicMD5() {
		return mSharePicMD5;
	}
	
	public String getmCombinePicPath() {
		return mCombinePicPath;
	}
	
	public String getmResourceItemPath() {
		return mResourceItemPath;
	}
	
	public String getThumbPath() {
		return mThumbPath;
	}


	public String getmHtml5TargetUrl() {
		return mHtml5TargetUrl;
	}

	public String getmWXGameImagePath() {
		return mWXGameImagePath;
	}

	public String getmWXGameUrl() {
		return mWXGameUrl;
	}

	public String getmWXGameMoney() {
		return mWXGameMoney;
	}

	public void setmCurrentMode(int mCurrentMode) {
		this.mCurrentMode = mCurrentMode;
	}
	
	public void setmShareTitle(String title) {
		this.mShareTitle = title;
	}
	
	public void setmThemePicMD5(String themePicMD5) {
		this.mThemePicMD5 = themePicMD5;
	}

	public void setmSharePicMD5(String sharePicMD5) {
		this.mSharePicMD5 = sharePicMD5;
	}
	
	public void setmCombinePicPath(String combinePath) {
		this.mCombinePicPath = combinePath;
	}
	
	public void setmResourceItemPath(String resourceItemPath) {
		this.mResourceItemPath = resourceItemPath;
	}
	
	public void setThumbPath(String mThumbPath) {
		this.mThumbPath = mThumbPath;
	}
	
	
	public void setmHtml5TargetUrl(String html5TargetUrl) {
		this.mHtml5TargetUrl = html5TargetUrl;
	}

	public void setmWXGameImagePath(String wXGameImagePath) {
		this.mWXGameImagePath = wXGameImagePath;
	}

	public void setmWXGameUrl(String wXGameUrl) {
		this.mWXGameUrl = wXGameUrl;
	}

	public void setmWXGameMoney(String wXGameMoney) {
		this.mWXGameMoney = wXGameMoney;
	}

	public String getmActivityResourceId() {
		return mActivityResourceId;
	}

	public void setmActivityResourceId(String mActivityResourceId) {
		this.mActivityResourceId = mActivityResourceId;
	}

	public long getmActivityARDuratoin() {
		return mActivityARDuratoin;
	}

	public void setmActivityARDuratoin(long mActivityARDuratoin) {
		this.mActivityARDuratoin = mActivityARDuratoin;
	}

	public boolean getmActivityARPushTheme() {
		return mActivityARPushTheme;
	}

	public void setmActivityARPushTheme(boolean mActivityARPushTheme) {
		this.mActivityARPushTheme = mActivityARPushTheme;
	}

	/*
    * 合成用于分享的图片
    *
    * @return Bitmap
    */
    public Bitmap combineShareImage(Context context, String iconImageUrl) {
        // 初始化用于合成的View
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated with no parent, so the view stays detached and is only measured, laid out and
        // drawn off-screen in this method.
        View targetView = factory.inflate(R.layout.item_share_fixed, null);
        RelativeLayout rlListItem = (RelativeLayout) targetView.findViewById(R.id.rl_shared_list_item);
        RelativeLayout rlTxt = (RelativeLayout) targetView.findViewById(R.id.rl_shared_image_txt);

        RoundedImageView iconIv = (RoundedImageView) targetView.findViewById(R.id.iv_share_gallery_icon);
        TextView picTitleTv = (TextView) targetView.findViewById(R.id.tv_shared_img_txt);
        // 初始化标题
        picTitleTv.setText(HDARStringUtil.replaceWithSpace(getmShareTitle()));
        // 图标
        Bitmap tmp = ISARBitmapLoader.getInstance().loadBitmapFromCache(iconImageUrl);

        // On a cache miss only the placeholder is set, and no measure or layout pass or size
        // change happens here; the view is converted to a bitmap as inflated.
        if (tmp == null) {
        	iconIv.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.loading_item));
        } else {
        	int baseWidth = tmp.getWidth();
        	int baseHeight = tmp.getHeight();
        	Logger.LOGD(TAG + " tmp.width : " + baseWidth + " tmp.height : " + baseHeight);
            // An UNSPECIFIED spec lets every view take its preferred size, and the layout pass is
            // needed before getMeasuredWidth and getMeasuredHeight below return real sizes for
            // iconIv, rlListItem and rlTxt.
            targetView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED));
            targetView.layout(0, 0, targetView.getMeasuredWidth(),
                    targetView.getMeasuredHeight());
            int iconIvWidth = iconIv.getMeasuredWidth();
            int iconMaxHeight = iconIvWidth * 2;
            // Keeps the bitmap's aspect ratio at the measured icon width, with integer division
            // truncating: a 400x300 bitmap in a 200-wide view gives 300*200/400 = 150, while a
            // 100x500 bitmap gives 1000, which the check below caps at 2*200 = 400.
            int iconIvHeight = baseHeight * iconIvWidth / baseWidth;
            Logger.LOGD(TAG + " combineShareImage() iconIvWidth : " + iconIvWidth + " iconIvHeight: " + iconIvHeight);
            int height = iconIvHeight;
            if (iconIvHeight > iconMaxHeight) {
            	height = iconMaxHeight;
            }
            // These sizes are set after layout, so they only take effect when the view is measured
            // and laid out again.
            ViewGroup.LayoutParams temp = iconIv.getLayoutParams();
            temp.width = iconIvWidth;
            temp.height = height;
			iconIv.setLayoutParams(temp);
            iconIv.setImageBitmap(tmp);
            int imgMarginValue = (int)context.getResources().getDimension(R.dimen.share_pic_img_margin_30);

            RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams)rlListItem.getLayoutParams();
            tempParams.width = rlListItem.getMeasuredWidth();
            // The container is as tall as the text block plus the chosen icon height, minus the
            // margin dimension; for example, text 120, icon 150 and margin 30 give 240.
            tempParams.height = (rlTxt.getMeasuredHeight() + height - imgMarginValue);
            rlListItem.setLayoutParams(tempParams);
        }

        Bitmap bitmap = ImageUtil.convertViewToBitmap(targetView);
        // The file name is the current time in milliseconds, so each call writes a new file rather
        // than replacing the last one.
        String shareImagePath = FileUtil.saveBitmapToFile(context,bitmap, HanXiangConstants.APP_COMBINED_AR_PIC_DIRECTORY, System.currentTimeMillis()+"");
        Logger.LOGD(TAG + " sharetest filePath: " + shareImagePath);
        setmCombinePicPath(shareImagePath);
        return bitmap;
    }


}
