/*
 * Describes one share read from JSON (way, type, title, URL, picture MD5) and builds the picture
 * that is shared. combineShareImage uses the same fixed layout and sizing as the other share
 * builder, but hides the code image and both title views and shows the H5 text with the share
 * title. It loads the icon from storage, returns the saved file path and keeps it in sharePicPath.
 * Equality and hashing depend only on sharePicPath and sharePicTitle.
 */
package com.albeno.ar.vo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedInfoData implements Serializable {

	private static final String TAG = SharedInfoData.class.getSimpleName();
	
	public SharedInfoData()
	{
		
	}
	/**
	 * Each key is read only when present; absent keys keep 0 for the ints and "" for the strings.
	 * The key-name fields below are instance initializers, which run before this body, so they are
	 * already set here. A value of the wrong type throws, and the reads after it are skipped: a
	 * non-numeric share_type leaves title, URL and MD5 at "".
	 */
	public SharedInfoData(JSONObject json)
	{
		try {
			if(json.has(share_way)) mShareWay = json.getInt(share_way);
			if(json.has(share_type)) mShareType = json.getInt(share_type);
			if(json.has(share_title)) mShareTitle = json.getString(share_title);
			if(json.has(share_url)) mShareUrl = json.getString(share_url);
			if(json.has(picture_share_md5)) mSharePicMd5 = json.getString(picture_share_md5);
		} catch (JSONException e) {
			Logger.LOGD("SharedInfoData json exception");
			e.printStackTrace();
		}
	}

	private String sharePicPath;
	
	public String getSharePicPath() {
		return sharePicPath;
	}

	public void setSharePicPath(String sharePicPath) {
		this.sharePicPath = sharePicPath;
	}

	public String getSharePicTitle() {
		return sharePicTitle;
	}

	public void setSharePicTitle(String sharePicTitle) {
		this.sharePicTitle = sharePicTitle;
	}

	/**
	 * JSON key names read by the JSONObject constructor.
	 */
	private String share_way = "share_way";
	private String share_type = "share_type";
	private String share_title = "share_title";
	private String share_url = "share_url";
	private String picture_share_md5 = "picture_share_md5";

	private int mShareWay;
	
	public int getShareWay() {
		return mShareWay;
	}
	private int mShareType;

	public int getShareType() {
		return mShareType;
	}

	private String mShareTitle = "";
	public String getShareTitle() {
		return mShareTitle;
	}
	private String mShareUrl = "";
	public String getShareUrl() {
		return mShareUrl;
	}
	private String mSharePicMd5 = "";
	public String getSharePicMd5() {
		return mSharePicMd5;
	}
	private String mShareVideoUrl = "";
	private String mShareVideoThumbPath = "";
	private String shareVideoUrl;
	private String shareVideoThumbPath;


	private String sharePicTitle;

	
	@Override
	public boolean equals(Object o) {
		// Only path and title are compared, so two instances with different way, type, URL or MD5
		// are equal when those two match, and two instances whose path and title are both null are
		// also equal.
		if(o instanceof SharedInfoData){
			SharedInfoData shareInfo = ((SharedInfoData) o);
			// Path or title may be null until both are set; nulls compare equal only to nulls.
			return TextUtils.equals(this.sharePicPath, shareInfo.sharePicPath) && TextUtils.equals(this.sharePicTitle, shareInfo.sharePicTitle);
		}
		
		// For any other type, including null, this is Object's identity check, so the result is
		// false.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, combined with the usual factor of 31, so equal
		// objects hash alike.
		int result = sharePicPath != null ? sharePicPath.hashCode() : 0;
		return 31 * result + (sharePicTitle != null ? sharePicTitle.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "QuestionInfo [sharePicPath=" + sharePicPath + ", sharePicTitle=" + sharePicTitle + "]";
	}

	/*
	 * 合成用于分享的图片
	 * 
	 * @return 图片保存路径
	 */
	public String combineShareImage(Context context, String iconImageUrl) {

		// 初始化用于合成的View
		LayoutInflater factory = LayoutInflater.from(context);
		View targetView = factory.inflate(R.layout.item_share_fixed, null);

		RelativeLayout rlListItem = (RelativeLayout) targetView.findViewById(R.id.rl_shared_list_item);
		RelativeLayout rlTxt = (RelativeLayout) targetView.findViewById(R.id.rl_shared_image_txt);

		RoundedImageView iconIv = (RoundedImageView) targetView.findViewById(R.id.iv_share_gallery_icon);
		View ivDimensionCode = targetView.findViewById(R.id.iv_shared_dimension_code);
		View picTitleTv = targetView.findViewById(R.id.tv_shared_img_txt);
		View picTitleUrtTv = targetView.findViewById(R.id.tv_shared_img_txt_url);
		// These three views are hidden and the H5 text view is shown instead, so the picture
		// carries only the icon and the share title.
		ivDimensionCode.setVisibility(View.GONE);
		picTitleTv.setVisibility(View.GONE);
		picTitleUrtTv.setVisibility(View.GONE);

		TextView mH5TextView = (TextView) targetView.findViewById(R.id.tv_shared_h5_text);
		mH5TextView.setVisibility(View.VISIBLE);
		mH5TextView.setText(getShareTitle());

		// 图标
		Bitmap tmp = ISARBitmapLoader.getInstance().loadBitmapFromStorage(iconImageUrl);

		if (tmp == null) {
			iconIv.setImageDrawable(context.getResources().getDrawable(R.drawable.loading_item));
		} else {
			
			int baseWidth = tmp.getWidth();
			int baseHeight = tmp.getHeight();
			Logger.LOGD("tmp.width : " + baseWidth + " tmp.height : " + baseHeight);
			targetView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
					0, View.MeasureSpec.UNSPECIFIED));
			
			targetView.layout(0, 0, targetView.getMeasuredWidth(),
					targetView.getMeasuredHeight());
			int iconIvWidth = iconIv.getMeasuredWidth();
			int iconMaxHeight = iconIvWidth * 2;
			// Same aspect-ratio scaling: a 300x600 bitmap in a 150-wide view gives 600*150/300 =
			// 300, exactly the 2*150 cap, so the cap below is not applied.
			int iconIvHeight = baseHeight * iconIvWidth / baseWidth;
			
			Logger.LOGD(TAG + "combineShareImage() " + "iconIvHeight : " + iconIvHeight + " iconMaxHeight: " + iconMaxHeight);
			int height = iconIvHeight;
			if (iconIvHeight > iconMaxHeight) {
				height = iconMaxHeight;
			}
			ViewGroup.LayoutParams temp = iconIv.getLayoutParams();
			temp.width = iconIvWidth;
			temp.height = height;
			iconIv.setLayoutParams(temp);
			ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
			tmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.toByteArray();
			iconIv.setImageBitmap(tmp);
			
			int imgMarginValue = (int)context.getResources().getDimension(R.dimen.share_pic_img_margin_30);

			RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams)rlListItem.getLayoutParams();
			tempParams.width = rlListItem.getMeasuredWidth();
			// Container height is the text block height plus icon height minus the margin
			// dimension.
			tempParams.height = (rlTxt.getMeasuredHeight() + height - imgMarginValue);
			rlListItem.setLayoutParams(tempParams);
		}

		// The millisecond timestamp names the file, so repeated calls produce separate files.
		String shareImagePath = FileUtil.saveBitmapToFile(context,ImageUtil.convertViewToBitmap(targetView), HanXiangConstants.APP_COMBINED_AR_PIC_DIRECTORY, System.currentTimeMillis()+"");
		Logger.LOGD("sharetest filePath: " + shareImagePath);
		// Because equals and hashCode use sharePicPath, this call changes the object's hash; an
		// instance already placed in a hash-based collection may no longer be found there.
		setSharePicPath(shareImagePath);

		return shareImagePath;
	}

}
