/*
 * Shows the items chosen for sharing in a gallery and sends the selected one to a social platform
 * through ShareApi. onCreate reads a SharedInfo from the intent extras, builds the views, then
 * loadItems fills the gallery with local images, a single theme or link image, or video
 * thumbnails, depending on the mode. A tap on a platform button builds a BaseShareContent, and
 * dispatchShare either shares at once or, for video, uploads the file first. Background image
 * downloads and upload callbacks report through messageHandler, whose messages run on the thread
 * that created the activity and update the upload state (mIsUploading, lastProgress, videoUrlMap)
 * and the gallery.
 */
package com.albeno.ar.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.frag.ShareUploadErrorDialogFragment;
import com.albeno.ar.gallery.ViewPagerGallery;
import com.albeno.ar.server.ServerHelper;
import com.albeno.ar.server.UploadProgressListener;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.share.FullScreenDialog;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;
import com.albeno.share.ShareApi;
import com.albeno.share.ShareError;
import com.albeno.share.ShareListener;
import com.albeno.share.SharePlatform;
import com.albeno.share.ShareType;
import com.albeno.share.content.BaseShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 分享页面
 */
public class ShareActivity extends BaseActivity implements ViewPagerGallery.OnGalleryItemClickListener {

	private static final String		logTag = ShareActivity.class.getSimpleName();
		
	private TextView				titleText;
	private ViewPagerGallery		gallery;
    private ImageView				weixinButton;
    private ImageView				pyqButton;
    private ImageView				weiboButton;
    private FullScreenDialog		fullScreenDialog;
    /**
     * Rebuilt for each preview; carries the path to the full-screen dialog under the key
     * "filePath".
     */
    private Map<String, Object>		dialogParams;
    
	/**
	 * Copied from SharedInfo and used to pick the content: 1 and 6 list local images, 2 and 3 show
	 * one share image (3 as a link), and 4 and 9 list video thumbnails.
	 */
	private int currentMode;
	private ShareType shareType;
	/**
	 * Paths shown in the gallery, indexed by gallery position; in video mode these are thumbnails,
	 * and videoPathList is read at the same position, so both lists must line up.
	 */
	private List<String> itemPathList = new ArrayList<String>();
	private List<String> videoPathList = new ArrayList<String>();
	/**
	 * Maps a local video path to the URL returned by the upload, so a second share of the same
	 * video skips the upload; an empty string marks a failed upload so the next tap uploads again.
	 */
	private HashMap<String, String> videoUrlMap = new HashMap<String, String>();
	private SharedInfo sharedInfo = null;
	private String filePath;
	private SharePlatform sharePlatform;
	private BaseShareContent shareContent;
	
	protected IdseeARApplication mIdealApp;
    
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
    		case 1: // 分享图片下载成功
    			Bitmap bmp = (Bitmap) msg.obj;
    			// Caches the downloaded bitmap under its md5 name so that loadShareImage finds it
    			// locally next time; if saving fails, the path is "" and the gallery gets that
    			// empty path.
    			String imgPath = saveShareBitmap(sharedInfo.getmSharePicMD5(), bmp);
    			showSingleImage(imgPath);
    			break;
    		case 2: // 分享图片下载失败
    			ISARTipsUtil.showShortToast(ShareActivity.this, "download share image failed!");
    			break;
    		case MSG_UPLOADING_VIDEO_TO_SERVER_PROGRESS:
				 // arg1 holds the percent posted by onProgress.
				 gallery.setCurProgress(msg.arg1);
    			break;
    		case MSG_UPLOADING_VIDEO_TO_SERVER_SUCCESS:
    			gallery.setProgressVisible(false);
    			lastProgress = 0;
				mIsUploading = false;
				// The stored value is the urlDir from onUploadSuccess; videoName keeps the slash,
				// e.g. "a/b/clip.mp4" gives "/clip.mp4", and is only used as the log object.
				String temp = videoUrlMap.get(shareContent.shareVideoPath);
				String videoName = temp.substring(temp.lastIndexOf("/"));
				shareContent.shareVideoUrl = temp;
				ShareApi.share(ShareActivity.this, sharePlatform, shareContent,shareListener, ShareType.SHARE_VIDEO);
				saveUserLog(ShareType.SHARE_VIDEO, "0",sharePlatform, videoName);
				updateButtonEnabled(true);
    			break;
    		case MSG_UPLOADING_VIDEO_TO_SERVER_FAILED:
    			// Resets all upload state, so a later tap or a retry starts again at 0 percent
    			// with the buttons live.
    			mIdealApp.getApi().cancelUploadVideo(false);
    			lastProgress = 0;
    			mIsUploading = false;
    			gallery.setCurProgress(0);
    			gallery.setProgressVisible(false);
				videoUrlMap.put(shareContent.shareVideoPath, "");
    			ISARTipsUtil.showShortToast(ShareActivity.this, R.string.connect_failuer_toast);
    			updateButtonEnabled(true);
    			// The dialog reports back through uploadErrorListener, which either uploads
    			// shareContent again or leaves the buttons enabled.
    			showUploadErrorDialog();
    			break;
			}
		};
	};
	
	/**
	 * Reads sharePlatform and shareType as they are when the callback fires; it logs "1" on
	 * success and "2" on error or cancel, and posts share info only on success.
	 */
	private ShareListener shareListener = new ShareListener() {
            
		@Override
		public void onError(ShareError error) {
			Logger.LOGD(logTag + " ShareApi onError ... :" + error.errorMessage);
			ISARTipsUtil.showShortToast(ShareActivity.this, R.string.view_wx_game_share_fail);
            saveUserLog(shareType, "2", sharePlatform, sharedInfo.getmSharePicMD5());
		}
            
		@Override
		public void onComplete() {
			Logger.LOGD(logTag + " ShareApi onComplete ...");
			ISARTipsUtil.showLongToast(ShareActivity.this, R.string.view_share_result_success);
            saveUserLog(shareType, "1", sharePlatform, sharedInfo.getmSharePicMD5());
            ServerHelper.postShareInfo(ShareActivity.this, shareType, sharedInfo.getmActivityResourceId());
		}
            
		@Override
		public void onCancel() {
			Logger.LOGD(logTag + " ShareApi onCancel ...");
			ISARTipsUtil.showShortToast(ShareActivity.this, R.string.view_share_result_cancel);
            saveUserLog(shareType, "2", sharePlatform, sharedInfo.getmSharePicMD5());
		}
	};
	
	
	private boolean buttonEnabled = true;
	protected boolean mIsUploading = false;
	/**
	 * Kept apart from the ids 1 and 2 used by the image download, since both share messageHandler.
	 */
	private static final int MSG_UPLOADING_VIDEO_TO_SERVER_PROGRESS = 17;
	private static final int MSG_UPLOADING_VIDEO_TO_SERVER_SUCCESS = 18;
	private static final int MSG_UPLOADING_VIDEO_TO_SERVER_FAILED= 19;
	private int lastProgress = 0;
	/**
	 * Forwards each upload event to messageHandler; onUploadSuccess first records the URL so the
	 * success case can read it.
	 */
	UploadProgressListener uploadProgressListener = new UploadProgressListener() {

		@Override
		public void onUploadSuccess(String key, String urlDir, String completeUrl,
				List<String> ipList) {
			videoUrlMap.put(shareContent.shareVideoPath, urlDir);
			messageHandler.sendEmptyMessage(MSG_UPLOADING_VIDEO_TO_SERVER_SUCCESS);
		}

		@Override
		public void onUploadFailed() {
			messageHandler.sendEmptyMessage(MSG_UPLOADING_VIDEO_TO_SERVER_FAILED);
		}

		@Override
		public void onProgress(int percent) {
			// Only forward progress is posted, e.g. reports of 10, 10, 8, 15 post 10 and 15;
			// lastProgress is reset to 0 on success or failure so the next upload starts fresh.
			if(percent > lastProgress){
				Logger.LOGD(logTag + " onProgressNew---------=" + percent);
				lastProgress = percent;
				Message msg = messageHandler.obtainMessage(
						MSG_UPLOADING_VIDEO_TO_SERVER_PROGRESS, percent, 0);
				messageHandler.sendMessage(msg);
			}
		}
		
	};
	
	ShareUploadErrorDialogFragment.IUploadVideoErrorListener uploadErrorListener = new ShareUploadErrorDialogFragment.IUploadVideoErrorListener() {
		
		@Override
		public void onRetryUpload() {
			Logger.LOGD(logTag + " onRetryUpload");
			uploadVideo(shareContent);
		}
		
		@Override
		public void onCancelUpload() {
			// The flag must be cleared first, because updateButtonEnabled ignores a request to
			// enable while mIsUploading is true.
			mIsUploading = false;
			updateButtonEnabled(true);
			Logger.LOGD(logTag + " onCancelUpload");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_wx_share);
		
		ScreenUtils.setTranslucentStatus(this, findViewById(R.id.rl_share_root));
		mIdealApp = IdseeARApplication.getARInstance();
		
		// Order matters: loadItems reads sharedInfo and pushes paths into the gallery that
		// initViews finds.
		loadSharedInfo();

		initViews();

		loadItems();

	}
	
	private void loadSharedInfo() {
		Bundle bundle = getIntent().getExtras();
		if(null != bundle) {
			// The extra key must match the one the caller used when it put the SharedInfo in the
			// intent.
			sharedInfo = (SharedInfo) bundle.getSerializable("app_shared_info_haunshi");
			currentMode = sharedInfo.getmCurrentMode();
		}
	}
	
	private void loadItems() {
		// The parent directory of the resource item, e.g. "/x/y/item.jpg" gives "/x/y".
		filePath = sharedInfo.getmResourceItemPath()
				.substring(0, sharedInfo.getmResourceItemPath().lastIndexOf("/"));
		Logger.LOGD(logTag + " mFilePath : " + filePath + " mShareType : " + shareType);
		// Modes not listed leave itemPathList empty and shareType null.
		switch(currentMode) {
		case 1:
		case 6:
			shareType = ShareType.SHARE_IMAGE;
			itemPathList = FileUtil.getChildFiles(filePath);
			Logger.LOGD(logTag + " image-->mItemPathList : " + itemPathList);
	        setGalleryImages(getResources().getString(R.string.tv_share_title_image), 
	        		ViewPagerGallery.GalleryType.IMAGE);
			break;
		case 2:
		case 3:
			loadShareImage();
			break;
		case 4:
		case 9:
			shareType = ShareType.SHARE_VIDEO;
			// Thumbnails come from their own path, while the videos are the ".mp4" files beside
			// the resource item.
			itemPathList = FileUtil.getChildFiles(sharedInfo.getThumbPath());
			videoPathList = FileUtil.getFiles(filePath, ".mp4");
			Logger.LOGD(logTag + " video-->mItemPathList : " + itemPathList);
	        setGalleryImages(getResources().getString(R.string.tv_share_title_video), 
	        		ViewPagerGallery.GalleryType.VIDEO);
			break;
		}
	}
	
	/**
	 * 判断share image本地路径是否存在,若不存在需要从网络下载
	 */
	private void loadShareImage() {
		// The cached file is named md5 + ".png" in the share image directory; if it is missing it
		// is downloaded, and with no md5 nothing is shown.
		if(!TextUtils.isEmpty(sharedInfo.getmSharePicMD5())) {
			File imgFile = new File(HanXiangConstants.APP_SHARE_IMAGE_AR, sharedInfo.getmSharePicMD5() + ".png");
			if(imgFile.exists()) {
				showSingleImage(imgFile.getAbsolutePath());
			} else {
				downloadShareImage(sharedInfo.getmSharePicMD5());
			}
		} else {
			Logger.LOGD(logTag + "share image md5 is null");
		}
	}
	
	/**
	 * 从网络下载share image
	 */
	private void downloadShareImage(final String md5) {
		ISARThreadPool.INSTANCE.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(ISARNetUtil.getUrlFromMD5(md5, 400));
				if(null != bitmap) {
					// what 1 carries the bitmap in obj; what 2 only signals failure.
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = 1;
					messageHandler.sendMessage(msg);
				} else {
					messageHandler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	/**
	 * 保存图片到本地
	 */
	private String saveShareBitmap(String md5, Bitmap bitmap) {
		String imgPath = "";
		try {
			imgPath = FileUtil.saveBitmapToFile(this, bitmap, HanXiangConstants.APP_SHARE_IMAGE_AR, md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgPath;
	}
	
	private void showSingleImage(String filePath) {
		itemPathList.clear();
		itemPathList.add(filePath);
		Logger.LOGD(logTag + " image-->mItemPathList : " + itemPathList);
		// Mode 3 shows the image as a link that opens the H5 target; any other mode reaching here
		// (mode 2) shows it as a theme image.
		if(!(currentMode == 3)) {
			shareType = ShareType.SHARE_IMAGE;
			 setGalleryImages(getResources().getString(R.string.tv_share_title_image_theme), 
			 		ViewPagerGallery.GalleryType.IMAGE_THEME);
		} else {
			shareType = ShareType.SHARE_LINK;
			 setGalleryImages(getResources().getString(R.string.tv_share_title_link), 
			 		ViewPagerGallery.GalleryType.LINK);
		}
	}

	private void initViews() {
		
        findViewById(R.id.ib_shared_return).setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // Setting a listener makes the title bar clickable, so taps on it stop there and do not
        // reach views underneath.
        findViewById(R.id.rl_shared_title).setOnClickListener(new View.OnClickListener() {
            
			@Override
			public void onClick(View v) {
				
			}
		});

        titleText = (TextView) findViewById(R.id.tv_shared_title);
        gallery = (ViewPagerGallery) findViewById(R.id.vp_shared_gallery);
        gallery.setOnGalleryItemClickListener(this);
        
        weixinButton = (ImageView) findViewById(R.id.iv_shared_share_weixin);
        pyqButton = (ImageView) findViewById(R.id.iv_shared_share_pyq);
        weiboButton = (ImageView) findViewById(R.id.iv_shared_share_weibo);
	}
	
	private void setGalleryImages(String title, ViewPagerGallery.GalleryType type) {
        // The gallery receives the current itemPathList and the share title.
        gallery.setImgFiles(itemPathList, type, sharedInfo.getmShareTitle());
	}

	@Override
	public void onItemClick(int position, ViewPagerGallery.GalleryType type) {
		Logger.LOGD(logTag + " mItemPathList.size() : " + itemPathList.size() +
				", mItemPathList.get(position) : " + itemPathList.get(position));
		// IMAGE and IMAGE_THEME preview the tapped image, VIDEO previews the .mp4 at the same
		// position, and LINK opens the target URL in the web view.
		switch (type) {
		case IMAGE:
			showFullScreenPreview(itemPathList.get(position), FullScreenDialog.TypeFlag.IMAGE);
			break;
		case VIDEO:
			Logger.LOGD(logTag + " mVideoPathList.size() : " + videoPathList.size() +
					", mVideoPathList.get(position) : " + videoPathList.get(position));
			showFullScreenPreview(videoPathList.get(position), FullScreenDialog.TypeFlag.VIDEO);
			break;
		case LINK:
			WebViewActivity.loadUrl(this, sharedInfo.getmHtml5TargetUrl(),
					getResources().getString(R.string.ar_title_loading), null);
			break;
		case IMAGE_THEME:
			showFullScreenPreview(itemPathList.get(position), FullScreenDialog.TypeFlag.IMAGE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void showFullScreenPreview(String filePath, FullScreenDialog.TypeFlag flag) {
		dialogParams = new HashMap<String, Object>();
		// A new dialog is built for every preview.
		fullScreenDialog = new FullScreenDialog(this,
				R.style.DialogThemeFullScreen, flag);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dlg_share_fullscreen, null);
		dialogParams.put("filePath", filePath);

		fullScreenDialog.setParams(dialogParams);
		fullScreenDialog.setContentView(view);
		fullScreenDialog.show();
	}
	
    @Override
    public void onClick(View v) {
    	// Nothing happens unless BtnUtil.isClickValid() allows the click; a view id not listed
    	// leaves sharePlatform at its previous value.
    	if(BtnUtil.isClickValid()) {
    		switch(v.getId()) {
    		case R.id.iv_shared_share_pyq:
    			sharePlatform = SharePlatform.WEIXIN_PYQ;
    			break;
    		case R.id.iv_shared_share_weibo:
    			sharePlatform = SharePlatform.SINA_WEIBO;
    			break;
    		case R.id.iv_shared_share_weixin:
    			sharePlatform = SharePlatform.WEIXIN;
    			break;
    		}
			if(null != sharePlatform) {
				if(ShareApi.isPlatformInstalled(this, sharePlatform)) {
					if(itemPathList != null && itemPathList.size() > 0) {
						// Shares the item the gallery currently shows.
						prepareAndShare(sharedInfo, itemPathList.get(gallery.getCurrentItem()), sharePlatform);
					} else {
						ISARTipsUtil.showShortToast(this, "Image path is empty!");
					}
				} else {
					switch(sharePlatform) {
					case WEIXIN :
					case WEIXIN_PYQ :
						ISARTipsUtil.showLongToast(this, R.string.view_home_wx_no_install);
						break;
					case SINA_WEIBO:
						ISARTipsUtil.showLongToast(this, R.string.view_home_weibo_no_install);
						break;
					}
				}
			}
    	}
    }
    
    private void prepareAndShare(SharedInfo sharedInfo, String imagePath, SharePlatform platform) {
    	String finalPath;
    	// Only mode 2 with a share title combines the share image with the resource item;
    	// otherwise the tapped item is shared as is.
    	if (!TextUtils.isEmpty(sharedInfo.getmShareTitle()) && currentMode == 2) {
			ISARBitmapLoader
					.getInstance()
					.loadBitmapByUrlNoHttp(
							ISARNetUtil.getUrlFromMD5(sharedInfo
									.getmSharePicMD5()));
			sharedInfo.combineShareImage(this, sharedInfo.getmResourceItemPath());
			finalPath = sharedInfo.getmCombinePicPath();
		} else {
			finalPath = imagePath;
		}
		// Stored in the field because the handler, listeners and retry path all read shareContent
		// after this method returns.
		shareContent = new BaseShareContent(sharedInfo.getmShareTitle(),
				sharedInfo.getmShareTitle(),
				finalPath, sharedInfo.getmHtml5TargetUrl(),
				sharedInfo.getmResourceItemPath(), finalPath, sharedInfo.getmSharePicMD5());
		Logger.LOGD(logTag + " mShareContent : " + shareContent.toString());
		dispatchShare(platform, shareContent, shareType);
    }
	
	private void dispatchShare(SharePlatform platform, BaseShareContent content, ShareType shareType) {

		// For video, a cached URL sends the success message directly so the share goes out at
		// once; otherwise the video is uploaded and the share happens when the success message
		// arrives.
		if (shareType == ShareType.SHARE_VIDEO) {
			gallery.setProgressVisible(true);
			String url = videoUrlMap.get(shareContent.shareVideoPath);
			if(!TextUtils.isEmpty(url)) {
				messageHandler.sendEmptyMessage(MSG_UPLOADING_VIDEO_TO_SERVER_SUCCESS);
			} else {
				uploadVideo(content);
			}
		} else {
			ShareApi.share(ShareActivity.this, platform, content,
					shareListener, shareType);
			// "0" logs the attempt; the listener later logs the outcome.
			saveUserLog(shareType, "0", platform, content.sharePicMD5);
		}
	}

	private void uploadVideo(final BaseShareContent content) {
		if (content != null) {
			// Buttons stay disabled until the handler or the error dialog re-enables them.
			updateButtonEnabled(false);
			mIsUploading = true;
			gallery.getAdapter().setCurProgress(0);
			ISARThreadPool.INSTANCE.execute(new Runnable() {
				
				@Override
				public void run() {
					if(!TextUtils.isEmpty(content.shareVideoPath)){
						// Any earlier upload is cancelled before a new one starts.
						mIdealApp.getApi().cancelUploadVideo(false);
						// 视频md5取自文件名中"md5-"与".mp4"之间的部分
						String temp = content.shareVideoPath;
						// The md5 is the text between "md5-" and ".mp4", e.g. "clip_md5-XYZ.mp4"
						// gives "XYZ".
						String md5 = temp.substring(temp.indexOf("md5-")+4, temp.indexOf(".mp4"));
						Logger.LOGD(logTag+" uploadVideoToServer md5="+md5);
						mIdealApp.getApi().doUploadVideo(content.shareVideoPath, content.shareVideoThumbPath, md5, "0", uploadProgressListener);
					}
				}
			});
		}
	}
	
	protected void updateButtonEnabled(boolean enabled){
		Logger.LOGD(logTag + " updateButtonEnabled mIsUploading=" + mIsUploading);
		// Disabling always applies; enabling applies only when no upload is running.
		if(!mIsUploading || !enabled){
			weixinButton.setEnabled(enabled);
			pyqButton.setEnabled(enabled);
			weiboButton.setEnabled(enabled);
			buttonEnabled = enabled;
		}
	}
	
	private void showUploadErrorDialog() {
		FragmentManager fm = getFragmentManager();
		ShareUploadErrorDialogFragment fragment = new ShareUploadErrorDialogFragment();
		fragment.setUploadErrorListener(uploadErrorListener);
		FragmentTransaction ft = fm.beginTransaction();
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state, where commit would throw.
		ft.add(fragment, "upaloadErrorFrag");
		ft.commitAllowingStateLoss();
	}
	
	protected void saveUserLog(ShareType shareType, String tstr, SharePlatform platform, String obj) {
		// Platform codes: WEIXIN "1", WEIXIN_PYQ "2", SINA_WEIBO "0", anything else "-1".
		String platformType = "-1";
		switch (platform) {
		case WEIXIN:
			platformType = "1";
			break;
		case WEIXIN_PYQ:
			platformType = "2";
			break;
		case SINA_WEIBO:
			platformType = "0";
			break;
		}
		// Type codes: video "2", image "0", link "1"; tstr is "0" for the attempt, "1" for success
		// and "2" for error or cancel, as the callers pass it.
		String type = "0";
		switch (shareType) {
		case SHARE_VIDEO:
			type = "2";
			break;
		case SHARE_IMAGE:
			type = "0";
			break;
		case SHARE_LINK:
			type = "1";
			break;
		}
		ServerHelper.saveUserLog(tstr, platformType, obj, type);
	}
}
