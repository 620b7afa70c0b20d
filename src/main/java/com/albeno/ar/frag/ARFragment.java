/*
 * Drives the controls laid over the AR view: the title bar, bottom action bar, scan-failure panel,
 * page menu, floating action buttons, tip overlays and comment bubbles. The ARFragmentState
 * machine decides what is shown, and updateStateView applies each state to the views. The host
 * activity, always cast to HomeActivity, calls public entry points such as fromScanMode,
 * doStartDownloadAR, doStartAR, doScanFailed, videoRecordStarted and doARTouchEvent. Each of these
 * posts a message to mHandler, so view work runs on the handler's thread. Network, file and
 * polling work runs on ISARThreadPool and reports back through the same handler, commands to the
 * 3D layer go through static UnityMessageManager calls, and sharing, recording and navigation are
 * handed to HomeActivity. fromScanMode must run before doStartDownloadAR, doStartAR or
 * doReScanSearch, because those switch on mFromScanMode and a switch on a null enum throws
 * NullPointerException.
 */
package com.albeno.ar.frag;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.activity.ThemeCommentMapActivity;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.server.ServerHelper;
import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.EditTextUtil;
import com.albeno.ar.util.EyegicTouchActionUtil;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.GetARFragmentImage;
import com.albeno.ar.util.GlideUtil;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.LoadUserAvatar;
import com.albeno.ar.util.NetworkUtil;
import com.albeno.ar.util.PermissionUtils;
import com.albeno.ar.util.PermissionsChecker;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.util.UserCommentUtil;
import com.albeno.ar.vo.ARButtonInfo;
import com.albeno.ar.vo.CommentInfo;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.vo.SharedInfoData;
import com.albeno.ar.widget.CharSlideMenu;
import com.albeno.ar.widget.EyegicNewDialog;
import com.albeno.ar.widget.OvalImageView;
import com.albeno.ar.widget.RecodingProgressView;
import com.albeno.ar.widget.RoundImageView;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARBitmapUtil;
import com.albeno.sdk.util.ISARColorUtil;
import com.albeno.sdk.util.ISARNativePicUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;
import com.albeno.sdk.widget.zoomview.ScaleImageView;
import com.albeno.share.ShareApi;
import com.albeno.share.ShareError;
import com.albeno.share.ShareListener;
import com.albeno.share.SharePlatform;
import com.albeno.share.ShareType;
import com.albeno.share.content.BaseShareContent;
import com.yixun.chat.HXConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARFragment extends BaseFragment implements View.OnClickListener
{

	private static final String TAG = ARFragment.class.getSimpleName();

	/**
	 * Screen states that updateStateView renders. A camera scan runs SCANNING, then SCAN_DOWNLOAD,
	 * then SCAN_VISIBLE. Album and discovery flows start at SCANNING_FILE or PREPARE_DISCOVER and
	 * go through DISCOVER_DOWNLOAD to DISCOVER_VISIBLE; doStartDownloadAR and doStartAR choose
	 * between the two paths from mFromScanMode. Any flow can enter SCAN_FAILED through
	 * doScanFailed. RECOGNISE_CLOSE is set only by setARRecogniseClose and is consumed in
	 * refreshOnResume.
	 */
	public static enum ARFragmentState {
		DEFAULT, SCANNING, SCAN_DOWNLOAD, SCAN_FAILED, SCAN_VISIBLE, SCANNING_FILE, PREPARE_DISCOVER, DISCOVER_DOWNLOAD,
		DISCOVER_VISIBLE, RECOGNISE_CLOSE
	}

	private View mRootView;

	private RelativeLayout mTitleLayout;
	private RelativeLayout mTitleCameraLayout;
	private ImageButton mBackButton;
	private RoundImageView mAuthorIconView;
	private TextView mThemeText;
	private TextView mTipText;
	private ImageButton mSwitchButton;
	private ImageButton mFlashlightButton;

	private RelativeLayout mBottomLayout;
	private ImageView mScanView;
	private ImageView mDefaultShareView;
	private ImageView mShowCaptureView;
	private OvalImageView mShareView;
	private ImageView mCaptureView;
	private ImageView mFullscreenView;
	private ImageView mFavorView;
	private TextView mFavorNumText;
	private ImageView mRecordView;
	private ImageView mErrorRecordView;
	private RecodingProgressView mRecordProgressView;
	private TextView mRecordTimeText;

	private LinearLayout mImageViewLayout;
	private ScaleImageView mFullScreenImageView;
	private ImageView mImageCloseView;
	private ImageView mImageSaveView;

	private RelativeLayout mWebViewLayout;
	private RelativeLayout mWebTitleLayout;

	private RelativeLayout mTipLayout;
	private ImageSwitcher mTipSwitcher;
	private LinearLayout mTipIndicatorLayout;
	private TextView mTipOkText;

	private RelativeLayout mScanFailedLayout;
	private TextView mResultText;
	private TextView mMoreText;
	private TextView mCloseText;
	private TextView mRescanText;
	private TextView mH5Text;

	private ImageView mScaningView;
	private ImageView mRescanView;
	private ImageView mFloatScreenView;
	private ImageView mPageChangeTipView;

	private RelativeLayout mFloatButtonsLayout;

	private CharSlideMenu mPageMenu;

	private Dialog mCommentDialog;
	private EditText mCommentEditText;
	private TextView mCommentSendText;
	private View mCommentEmptyView;
	/**
	 * App-wide preferences from getApp().getSp(). The pre_show_* keys are one-shot flags that
	 * default to true and are written false the first time the matching tip is shown, so each tip
	 * appears only on its first occasion.
	 */
	private SharedPreferences mPrefs;

	/**
	 * The current AR resource: titles, md5s, praise state, counts and the float screen list. Set
	 * by setARRandomInfo. The visible states and most click branches read it without a null check,
	 * so it must be set before those run.
	 */
	private ISARRandomInfo mRandomInfo;

	/**
	 * Local file shown by the fullscreen viewer and saved by its save button; set through
	 * setArFullScreenImagePath.
	 */
	private String mFullScreenImagePath;
	/**
	 * Combined with the theme md5 to ask the API for the theme's H5 page, from both the title
	 * click and touch action type 19.
	 */
	private String mSimilarMd5;
	private float mTouchDownX;

	/**
	 * mScreenCaptureDrawable is the small preview of the 3D frame used by the shrink animation.
	 * mCombinedDrawable is the thumbnail of the merged capture shown on the share button.
	 */
	private Drawable mScreenCaptureDrawable;
	private Drawable mCombinedDrawable;
	/**
	 * mCapturePath is the file captureScreen waits for after
	 * UnityMessageManager.makeScreenCapture, and mViewPath is the PNG of the 2D overlay.
	 * mCircleCapturePath is the merged result; it is reset to empty at the start of every capture,
	 * so the share handler can tell a finished merge from a missing one.
	 */
	private String mCapturePath;
	private String mViewPath;
	private String mCircleCapturePath;

	private ScaleAnimation mShareAnimation;
	/**
	 * Raw JSON array of float button definitions, stored by onShowFloatButtons and read when
	 * WHAT_SHOW_CREATE_BUTTONS is handled.
	 */
	private String mFloatButtonsJson;

	/**
	 * Recording time in milliseconds. It starts at -500, so the first four 100 ms ticks only
	 * reschedule and the fifth shows 0.0 s. The 3 s minimum and the 15 s maximum are checked
	 * against this value.
	 */
	private int mRecordedTime = -500;
	/**
	 * Camera facing sent to UnityMessageManager.switchCamera by the switch button; it starts false
	 * and each tap flips it.
	 */
	private boolean useFrontCamera = false;

	/**
	 * Set by doStartAR and cleared by doStopAR, so doStopAR resets the views only once per started
	 * session.
	 */
	private boolean mIsARStarted = false;
	private boolean mFlashOn = false;
	/**
	 * Copied from doScanFailed's isPrepare argument. When it is true, the failure panel's button
	 * reads retry instead of rescan or ok.
	 */
	private boolean mIsScanFailed = false;
	private boolean mEnabledContinueScan = true;

	private ARFragmentState mState;
	/**
	 * The flow the current scan came from. It decides the download and visible states, what the
	 * failure panel's button does and how doReScanSearch restarts. It stays null until
	 * fromScanMode is first called.
	 */
	private ARFragmentState mFromScanMode;

	/**
	 * mCommentIndex points at the comment bubble shown last. mCommentCount is the size of the most
	 * recently fetched page and is compared with 10 to decide whether another page may exist.
	 */
	private int mCommentIndex;
	private int mCommentCount;
	private List<CommentInfo> mCommentInfos;
	/**
	 * True when the comment flow was started by the favor button rather than the send button. The
	 * location-driven comment step then posts a fixed praise text instead of the edit box contents
	 * and skips the success toast.
	 */
	private boolean mPraiseCommentMode = false;
	private String mVideoPath;
	private Dialog mLeaveRecordDialog;

	/**
	 * String resources for the failure panel, taken from the message args before updateStateView
	 * reads them. mFailedTitleRes also decides in doReScanSearch whether an album scan is retried
	 * or re-uploaded.
	 */
	private int mFailedTitleRes;
	private int mFailedTipRes;

	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	private AMapLocationListener mLocationListener;

	private SharedInfoData mSharedInfoData;

	/**
	 * Index of the tip image on screen. The swipe handler keeps it at 0 or 1, matching the
	 * two-image arrays.
	 */
	private int mTipIndex;
	private AnimationDrawable mPageChangeAnimation;

	private PermissionsChecker mPermissionsChecker;
	private EyegicNewDialog mFormDialog;

	/**
	 * Public so the host can read the recording state. mIsRecording is true from WHAT_START_RECORD
	 * until WHAT_STOP_RECORD or a confirmed leave-record dialog, and while it is true, actions
	 * that leave the AR view ask for confirmation first. mRecordCancel makes the stop handler
	 * delete the video instead of offering it for sharing.
	 */
	public boolean mIsRecording;
	public boolean mRecordCancel;

	/** handler message what **/
	private static final int WHAT_ON_HIDDEN = 1;
	/**
	 * Message codes for mHandler; the values only need to be distinct from each other.
	 */
	private static final int WHAT_ON_VISIBLE = 2;
	private static final int WHAT_UPDATE_LAYOUT = 3;
	private static final int WHAT_SHOW_CREATE_BUTTONS = 4;
	private static final int WHAT_SHOW_FULL_CAPTURE = 5;
	private static final int WHAT_SHOW_SHARE_CAPTURE = 6;
	private static final int WHAT_START_RECORD = 7;
	private static final int WHAT_UPDATE_RECORD = 8;
	private static final int WHAT_STOP_RECORD = 9;
	private static final int WHAT_SHOW_FIRST_TIP = 266;
	private static final int WHAT_SHOW_FIRST_RECORD = 267;
	private static final int WHAT_SHOW_FIRST_VIRTUAL_ACTION = 268;
	private static final int WHAT_DO_TOUCH_EVENT = 269;
	private static final int WHAT_GET_COMMENTS = 270;
	private static final int WHAT_SEND_COMMENT = 271;
	private static final int WHAT_SEND_COMMENT_BUBBLE = 273;
	private static final int WHAT_UPDATE_COMMENT = 274;
	private static final int WHAT_SHOW_COMMENT_MODE = 275;
	private static final int WHAT_SHOW_COMMENT_DIALOG = 276;
	private static final int WHAT_CAPTURE_CANCEL = 277;
	private static final int WHAT_DOWNLOAD_SHARE_IMAGE = 278;
	private static final int WHAT_DOWNLOAD_FAILED = 279;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WHAT_ON_HIDDEN:
				// Visibility is checked again when the message is handled, so a fragment that was
				// shown again in the meantime does not call isNeedPauseUnityPlayer. hideOnPause
				// removes any queued copy before sending, so at most one is pending.
				if (!isVisible() && getActivity() != null) {
					((HomeActivity) getActivity()).isNeedPauseUnityPlayer();
				}
				break;

			case WHAT_ON_VISIBLE:
				// refreshOnResume also removes any queued copy before sending, so a quick series
				// of resumes queues only one.
				if (getActivity() != null) {
					((HomeActivity) getActivity()).resumeUnitPlayer();
					((HomeActivity) getActivity()).doStopAllAudio("false");
				}
				break;

			case WHAT_UPDATE_LAYOUT:
				ARFragmentState mode = (ARFragmentState) msg.obj;
				if (mode == ARFragmentState.SCAN_FAILED) {
					mFailedTitleRes = msg.arg1;
					mFailedTipRes = msg.arg2;
					// Chooses the label of the failure panel's button. A failure that did not come
					// from preparation and is not the out-of-area title reads ok when an album
					// scan found nothing, because that button then only goes back; otherwise it
					// reads rescan. A preparation failure or the out-of-area title reads retry.
					// Example: doScanFailed(view_home_tip_search_failed, tip, false) while
					// mFromScanMode is SCANNING_FILE shows ok.
					if (!mIsScanFailed
							&& mFailedTitleRes != R.string.view_home_tip_search_out_area_title) {
						if (mFromScanMode == ARFragmentState.SCANNING_FILE
								&& msg.arg1 == R.string.view_home_tip_search_failed) {
							mRescanText.setText(R.string.btn_ok);
						} else {
							mRescanText.setText(R.string.btn_rescan);
						}
					} else {
						mRescanText.setText(R.string.btn_retry);
					}
				}
				Logger.LOGD(TAG + "update ar mode = " + mode);
				// mState is what isScanVisible and the comment scheduler read to know which layout
				// is on screen, so it is updated together with the views.
				mState = mode;
				updateStateView(mode);
				break;

			case WHAT_SHOW_CREATE_BUTTONS:
				mFloatButtonsLayout.setVisibility(View.VISIBLE);
				// Float buttons are laid out only when this message runs, using the screen height
				// at that moment and the JSON stored by onShowFloatButtons.
				int[] yArray = computeFloatButtonPositions();
				refreshFloatButtons(mFloatButtonsJson, yArray);
				break;

			case WHAT_SHOW_FULL_CAPTURE:
				// Shows the 3D capture preview and starts the shrink animation from
				// prepareCaptureAnimation; that animation's end listener hides the preview again.
				mShowCaptureView.setImageDrawable(mScreenCaptureDrawable);
				mShowCaptureView.setVisibility(View.VISIBLE);
				mShowCaptureView.setAnimation(mShareAnimation);
				mShareAnimation.startNow();
				break;

			case WHAT_SHOW_SHARE_CAPTURE:
				// The capture buttons are unlocked even when no merged image exists. The share
				// thumbnail appears only when combineCaptureImage left a non-empty path to a file
				// that exists.
				setCaptureClickable(true);
				if (TextUtils.isEmpty(mCircleCapturePath)) {
					Logger.LOGD(TAG + "circlecapture path is empty");
				} else if (!new File(mCircleCapturePath).exists()) {
					Logger.LOGD(TAG + "circlecapture file is not exist");
				} else {
					mShareView.setImageDrawable(mCombinedDrawable);
					mShareView.setVisibility(View.VISIBLE);

					// On the first successful capture only, a share tip appears above the share
					// button 200 ms later. Its arg2 is 0, so the tip is centred over the button.
					if (mPrefs.getBoolean("pre_show_share", true)) {
						Message message = mHandler.obtainMessage(
								WHAT_SHOW_FIRST_TIP, R.string.ar_tip_share, 0,
								mShareView);
						mHandler.sendMessageDelayed(message, 200);
						mPrefs.edit().putBoolean("pre_show_share",
								false).apply();
					}
				}
				break;

			case WHAT_START_RECORD:
				// Sent through videoRecordStarted once the host has begun recording. It enables
				// the record controls that the record click disabled, hides the bottom bar and the
				// camera switch, and starts the timer loop.
				mIsRecording = true;
				setRecordEnabled(true);
				mSwitchButton.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.GONE);
				mRecordProgressView.setProgress(0);
				mRecordProgressView.setVisibility(View.VISIBLE);
				mRecordTimeText.setText("0.0 s");
				mRecordTimeText.setVisibility(View.VISIBLE);

				mRecordedTime = -500;
				// The first tick runs 100 ms later; with the -500 start, five ticks pass before
				// 0.0 s is shown.
				mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_RECORD, 100);
				break;

			case WHAT_UPDATE_RECORD:
				// Timer tick, every 100 ms while recording. Trace from -500: the ticks give -400,
				// -300, -200 and -100, which only reschedule. The fifth gives 0, and from then on
				// the progress view and the text follow the elapsed time; for example, 1200 shows
				// 1.2 s.
				if (mIsRecording) {
					mRecordedTime += 100;
					if (mRecordedTime < 0) {
						Logger.LOGD(TAG + "prepare record");
						mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_RECORD,
								100);
						break;
					}

					mRecordProgressView.setProgress(mRecordedTime);
					float showTime = (float) mRecordedTime / 1000;
					mRecordTimeText.setText(showTime + " s");
					// At 15000 ms no further tick is scheduled and the host is asked to stop. The
					// UI is restored only by WHAT_STOP_RECORD, which videoRecordStoped posts.
					if (mRecordedTime >= 15000) {
						((HomeActivity) getActivity()).doStopRecordVideo();
					} else {
						mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_RECORD,
								100);
					}
				}
				break;

			case WHAT_STOP_RECORD:
				// Pending ticks are removed first, so no tick runs after the controls are
				// restored.
				mHandler.removeMessages(WHAT_UPDATE_RECORD);
				mIsRecording = false;

				mSwitchButton.setVisibility(View.VISIBLE);
				mRecordProgressView.setVisibility(View.GONE);
				mRecordTimeText.setVisibility(View.GONE);
				mBottomLayout.setVisibility(View.VISIBLE);
				// A cancelled recording, from hideOnPause or a confirmed leave-record dialog, is
				// discarded: the file at mVideoPath is deleted and nothing is shared or logged.
				if (mRecordCancel) {
					if (!TextUtils.isEmpty(mVideoPath)) {
						File videoFile = new File(mVideoPath);
						FileUtil.deleteFile(videoFile);
					}
				} else {
					if (mLeaveRecordDialog != null) {
						mLeaveRecordDialog.dismiss();
					}

					// Recordings of at least 3000 ms are offered for sharing. Shorter ones get a
					// too-short toast, their file is deleted, and they are logged with
					// doSaveActionRecord(0) instead of 1. Example: stopping at 2900 gives the
					// toast, while 3000 goes to sharing.
					if (mRecordedTime >= 3000) {
						if (getActivity() != null) {
							Logger.LOGD(TAG + " mRecordCancel=" + mRecordCancel);
							// After 500 ms, a thumbnail is built under the ARThumb folder of the
							// app's external files directory, and the share screen opens with mode
							// 4, the mode this class uses for videos.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									File videoThumb = FileUtil
											.getVideoThumb(
													getActivity(),
													mVideoPath,
													getActivity()
															.getExternalFilesDir(
																	null)
															+ File.separator
															+ "ARThumb");
									SharedInfo sharedInfo = new SharedInfo();
									sharedInfo
											.setmCurrentMode(4);
									sharedInfo.setThumbPath(videoThumb
											.getAbsolutePath());
									((HomeActivity) getActivity())
											.doShareActivity(sharedInfo);
									// 记录视频录制情况
									((HomeActivity) getActivity())
											.doSaveActionRecord(1);
								}
							}, 500);
						}
					} else {
						Logger.LOGD(TAG + " action_up mRecordedTime="
								+ mRecordedTime);
						Logger.LOGD(TAG + " show 3s tip--------");
						ISARTipsUtil.showShortToast(mContext,
								R.string.toast_share_record_time_short);
						if (!TextUtils.isEmpty(mVideoPath)) {
							File videoFile = new File(mVideoPath);
							FileUtil.deleteFile(videoFile);
						}

						// 记录视频录制情况
						if (getActivity() != null) {
							((HomeActivity) getActivity())
									.doSaveActionRecord(0);
						}
					}
				}
				break;

			case WHAT_SHOW_FIRST_TIP:
				// Tip toast over the view in msg.obj, with the text resource in arg1. An arg2 of 1
				// aligns the toast's left edge with the view; any other value centres it.
				View tipView = createTipView(msg.arg1);
				showTipToast(tipView, (View) msg.obj, msg.arg2 == 1 ? true
						: false);

				break;

			case WHAT_SHOW_FIRST_RECORD:
				// First-time record tip, aligned to the record button's left edge.
				View recordTipView = View.inflate(getApp(),
						R.layout.toast_record, null);
				showTipToast(recordTipView, mRecordView, true);

				break;

			case WHAT_SHOW_FIRST_VIRTUAL_ACTION:
				// The swipeable tip overlay is built the first time DISCOVER_VISIBLE is reached.
				initTipSwitcher();
				break;

			case WHAT_DO_TOUCH_EVENT:
				// Touch JSON posted by doARTouchEvent is handled here and is never treated as a
				// float button press.
				String json = (String) msg.obj;
				handleTouchEvent(json, false, "");
				break;

			case WHAT_GET_COMMENTS:
				// Full reload: the old list is cleared and then replaced by the parsed array. On a
				// parse error the list holds what was parsed so far, or is created empty if it
				// never existed, so WHAT_SEND_COMMENT can always call size().
				if (mCommentInfos != null) {
					mCommentInfos.clear();
				}
				String commentStr = (String) msg.obj;
				try {
					JSONArray obj = new JSONArray(commentStr);
					mCommentCount = obj.length();
					mCommentInfos = new ArrayList<CommentInfo>(mCommentCount);
					for (int i = 0; i < mCommentCount; i++) {
						CommentInfo commentInfo = new CommentInfo(
								obj.getJSONObject(i));
						mCommentInfos.add(commentInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (mCommentInfos == null) {
						mCommentInfos = new ArrayList<CommentInfo>();
					}
				}
				// Chained even after a parse error; with an empty list the sender shows nothing
				// and schedules nothing.
				mHandler.sendEmptyMessage(WHAT_SEND_COMMENT);

				break;

			case WHAT_SEND_COMMENT:
				// Shows up to two bubbles at once, for indexes 0 and 1, and leaves mCommentIndex
				// at the number shown. Later bubbles are scheduled only when comments remain, the
				// fragment is visible and an AR result is on screen. Example: with 5 comments,
				// bubbles 0 and 1 appear and the index ends at 2.
				mCommentIndex = 0;
				while ((mCommentInfos.size() - mCommentIndex > 0)
						&& (mCommentIndex < 2)) {
					sendCommentBubble();
					mCommentIndex++;
				}

				boolean isCurrentVisible = ((mState == ARFragmentState.SCAN_VISIBLE) || (mState == ARFragmentState.DISCOVER_VISIBLE));
				if (((mCommentInfos.size() - mCommentIndex) > 0)
						&& isVisible() && isCurrentVisible) {
					// (int)(Math.random() * 10) is 0 to 9, so the delay is a whole number of
					// seconds from 1 to 10.
					int delayTime = (int) (Math.random() * 10) + 1;
					mHandler.sendEmptyMessageDelayed(WHAT_SEND_COMMENT_BUBBLE,
							delayTime * 1000);
				}
				break;

			case WHAT_SEND_COMMENT_BUBBLE:
				// Advances the rotation and wraps to 0 past the end; for example, with 4 comments,
				// index 3 becomes 4 and then wraps to 0. When the fragment is not visible, the
				// step is undone and queued bubble messages are removed before the reschedule
				// below, so the same comment comes up next time.
				mCommentIndex++;
				if (mCommentInfos.size() <= mCommentIndex) {
					mCommentIndex = 0;
				}
				if (!isVisible()) {
					mCommentIndex--;
					mHandler.removeMessages(WHAT_SEND_COMMENT_BUBBLE);
				} else {
					sendCommentBubble();
				}

				// A page of exactly 10 suggests more may exist. When fewer than 3 comments remain
				// ahead of the index, the next page is requested with the last comment's
				// appCommentId as maxId. Example: with 10 comments, index 8 leaves 2 and triggers
				// a fetch. WHAT_UPDATE_COMMENT then appends and sets mCommentCount to the new page
				// size, so a shorter page stops further fetches.
				if ((mCommentCount == 10)
						&& ((mCommentInfos.size() - mCommentIndex) < 3)) {
					CommentInfo commentInfo = mCommentInfos
							.get(mCommentInfos.size() - 1);
					requestComments(commentInfo.appCommentId);
				}

				// The loop reschedules itself on every run with a new random 1 to 10 s delay. Only
				// removeMessages calls interrupt it, such as the one after a successful comment.
				int delayTime = (int) (Math.random() * 10) + 1;
				mHandler.sendEmptyMessageDelayed(WHAT_SEND_COMMENT_BUBBLE,
						delayTime * 1000);

				break;
			case WHAT_UPDATE_COMMENT:
				// Appends the next page without resetting the index, so the rotation continues
				// into the new comments. mCommentInfos must already exist from an earlier
				// WHAT_GET_COMMENTS.
				String commentStr_update = (String) msg.obj;
				try {
					JSONArray obj = new JSONArray(commentStr_update);
					mCommentCount = obj.length();
					List<CommentInfo> newList = new ArrayList<CommentInfo>(
							mCommentCount);
					for (int i = 0; i < mCommentCount; i++) {
						CommentInfo commentInfo = new CommentInfo(
								obj.getJSONObject(i));
						newList.add(commentInfo);
					}

					mCommentInfos.addAll(newList);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case WHAT_SHOW_COMMENT_MODE:
				// While recording, the comment choice dialog opens only after the user confirms
				// stopping the recording.
				if (mIsRecording) {
					showLeaveRecordDialog(new ActionCallback() {

						@Override
						public void onConfirmed() {
							showCommentDialog();
						}
					});
				} else {
					showCommentDialog();
				}
				break;

			case WHAT_SHOW_COMMENT_DIALOG:
				// Reached only from the location listener after startLocation, so a comment is
				// posted once a location result is in, even a null or failed one. Praise mode
				// posts the fixed praise text; otherwise the text comes from mCommentEditText,
				// which showCommentInputDialog must have created. On success the bubble loop is
				// stopped and comments reload from the first page.
				AMapLocation location = (AMapLocation) msg.obj;
				UserCommentUtil.CommentSuccessListener commentSuccessListener = new UserCommentUtil.CommentSuccessListener() {

					@Override
					public void onCommentSuccess() {
						if (!mPraiseCommentMode) {
							ISARTipsUtil.showLongToast(mContext,
									R.string.comment_send_success);
						}
						// 刷新评论
						mHandler.removeMessages(WHAT_SEND_COMMENT_BUBBLE);
						requestComments();
					}
				};

				UserCommentUtil userCommentUtil = null;
				if (mPraiseCommentMode) {
					userCommentUtil = new UserCommentUtil(getActivity()
							.getResources().getString(
									R.string.ar_praise_comment),
							commentSuccessListener, location);
				} else {
					userCommentUtil = new UserCommentUtil(mCommentEditText,
							commentSuccessListener, location);
				}
				userCommentUtil.doComment(getApp(), mRandomInfo.resourceId,
						true);
				break;

			case WHAT_CAPTURE_CANCEL:
				setCaptureClickable(true);
				break;

			case WHAT_DOWNLOAD_SHARE_IMAGE:
				// Bitmap fetched by downloadShareImage. It is saved into the share image cache
				// under its md5, so handleSharePayload finds it next time, and is then shared. If
				// saving throws, the path is empty and shareData goes ahead with it.
				Bitmap bitmap = (Bitmap) msg.obj;
				String path = saveShareImage(
						mSharedInfoData.getSharePicMd5(), bitmap);

				shareData(mSharedInfoData, path);
				break;

			case WHAT_DOWNLOAD_FAILED:
				ISARTipsUtil.showShortToast(getActivity(), "download share image failed!");
				break;
			default:

				break;
			}
		}
	};

	/**
	 * Every in-app web page opens through here. Touches inside the page come back as JSON and are
	 * handled like 3D touches, never as float button presses.
	 */
	private void openWebUrl(String url) {
		WebViewActivity.loadUrl(getActivity(), url,
				getResources().getString(R.string.ar_title_loading),
				new OnWebTouchEventListener() {

					@Override
					public void doWebTouchEvent(String json) {
						Logger.LOGD(TAG + "webview json = " + json);
						handleTouchEvent(json, false, "");
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound and the location client built before any handler message or listener can
		// run, since all of them use the fields directly.
		super.onCreateView(inflater, container, savedInstanceState);
		mPrefs = getApp().getSp();
		mRootView = inflater.inflate(R.layout.frag_home_ar_page, null);
		initTitleViews();
		initBottomViews();
		initOtherViews();
		initLocation();
		// Both paths are fixed per instance and reused by every capture.
		mCapturePath = HDARConstants.APP_PARENT_PATH + File.separator
				+ "capture.jpg";
		mViewPath = HDARConstants.APP_PARENT_PATH + File.separator
				+ "view.png";
		mPermissionsChecker = new PermissionsChecker(getActivity());
		Logger.LOGD(TAG + " onCreateView isHidden: " + isHidden()
				+ " isVisible: " + isVisible());
		// A hidden fragment checks the camera permission later, through refreshOnResume, once it
		// is shown.
		if (!isHidden()) {
			checkCameraPermission();
		}
		return mRootView;
	}

	@Override
	public void onClick(View v) {
		Logger.LOGD(TAG + "onClick === " + v.getId());
		// Clicks that BtnUtil.isClickValid rejects are dropped before any branch runs, for every
		// button handled here.
		if (!BtnUtil.isClickValid()) {
			return;
		}
		switch (v.getId()) {
		// Sending does not post directly. It clears praise mode and starts a single location
		// request, and WHAT_SHOW_COMMENT_DIALOG posts the comment once the location result
		// arrives. The text stays in mCommentEditText after the dialog closes.
		case R.id.tv_comment_send:
			mPraiseCommentMode = false;
			mLocationClient.startLocation();
			EditTextUtil.hideSoftInput(getActivity(), mCommentEditText);
			mCommentDialog.dismiss();
			break;

		case R.id.vv_comment_empty_view:
			EditTextUtil.hideSoftInput(getActivity(), mCommentEditText);
			mCommentDialog.dismiss();
			break;

		case R.id.tv_frag_ar_title_theme:

			// The theme's H5 page is built from the theme md5 and mSimilarMd5; while recording, it
			// opens only after the user agrees to stop.
			final String h5Url = getApp()
					.getApi()
					.getH5StaticUrlForARTheme(mRandomInfo.themePicMd5,
							mSimilarMd5);
			Logger.LOGD(TAG + "load url = " + h5Url + ", themePicMd5 = "
					+ mRandomInfo.themePicMd5 + ",similarMd5 = " + mSimilarMd5);
			if (mIsRecording) {
				showLeaveRecordDialog(new ActionCallback() {

					@Override
					public void onConfirmed() {
						openWebUrl(h5Url);
					}
				});
			} else {
				openWebUrl(h5Url);
			}
			break;

		case R.id.oiv_frag_ar_bottom_share:

			Logger.LOGD(TAG + "scan share click");
			// Shares the merged capture as a local file with mode 1. combineCaptureImage also
			// clicks this button itself 300 ms after merging.
			shareResource(mCircleCapturePath, 1);
			break;

		case R.id.iv_frag_ar_bottom_default_share:
			Logger.LOGD(TAG + "default share click is share h5 = " + mRandomInfo.isShareAsH5);
			// Shares the resource's share picture, or its theme picture when there is none,
			// through shareResource, which turns values not starting with / into URLs. Mode 3 is
			// used when the resource is set to share as H5, otherwise mode 2.
			String pic = "";
			if (!TextUtils.isEmpty(mRandomInfo.sharePicPath)) {
				pic = mRandomInfo.sharePicPath;
			} else {
				pic = mRandomInfo.themePicPath;
			}
			if (mRandomInfo.isShareAsH5) {
				shareResource(pic, 3);
			} else {
				shareResource(pic, 2);
			}
			break;

		case R.id.iv_frag_ar_bottom_capscreen:
			// Each capture starts clean. The old merged path is cleared and the old capture and
			// overlay files are deleted, because captureScreen waits for mCapturePath to exist and
			// would otherwise pick up the previous frame. Both capture buttons stay locked until
			// the pipeline finishes or times out.
			Logger.LOGD(TAG + " start capscreen");
			prepareCaptureAnimation();
			mCircleCapturePath = "";
			File captureFile = new File(mCapturePath);
			if (captureFile.exists()) {
				captureFile.delete();
			}
			File viewFile = new File(mViewPath);
			if (viewFile.exists()) {
				viewFile.delete();
			}

			setCaptureClickable(false);
			captureScreen(v);
			break;

		case R.id.iv_frag_ar_bottom_fullscreen:
			showImageViewFull();
			break;

		case R.id.iv_frag_ar_title_back:
			// Leaves through the activity's back handling, then takes the window out of
			// fullscreen; refreshOnResume clears that flag again when this fragment returns.
			getActivity().onBackPressed();
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			break;

		case R.id.iv_frag_ar_title_switch:
			// Switching cameras drops the current AR result: the views are reset, the theme is
			// stopped and scanning is flagged off before the new facing is sent.
			resetViews();
			((HomeActivity) getActivity()).doStopARThemeDefault();
			((HomeActivity) getActivity()).setIsScanning(false);

			useFrontCamera = !useFrontCamera;
			UnityMessageManager.switchCamera(useFrontCamera);
			break;

		case R.id.iv_frag_ar_title_flashlight:
			// mFlashOn changes only in updateFlashLightState and resetViews, so this branch asks
			// the host to toggle the flash, and the icon follows when updateFlashLightState is
			// called.
			if (mFlashOn) {
				((HomeActivity) getActivity()).doHomeCloseFlash();
			} else {
				((HomeActivity) getActivity()).doHomeOpenFlash();
			}
			break;

		case R.id.iv_frag_ar_title_author_icon:
			// Opens the author's page through the host, after a leave-record confirmation while
			// recording.
			if (mIsRecording) {
				showLeaveRecordDialog(new ActionCallback() {

					@Override
					public void onConfirmed() {
						((HomeActivity) getActivity())
								.onAuthorClicked(mRandomInfo);
					}
				});
			} else {
				((HomeActivity) getActivity()).onAuthorClicked(mRandomInfo);
			}
			break;

		case R.id.iv_frag_ar_content_rescan:
			// Off Wi-Fi, the host may show a connection dialog. When showConnectionDialog returns
			// true, the rescan waits for its continue callback; on Wi-Fi, or when it returns
			// false, the rescan runs at once.
			if ((!ISARNetUtil.isWifiConnected(mContext))
					&& ((HomeActivity) getActivity())
							.showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {

								@Override
								public void onConnectionContinue() {
									doReScan();
								}
							})) {
			} else {
				doReScan();
			}
			break;
		case R.id.iv_frag_ar_bottom_scan:
			doReScan();
			break;
		case R.id.btn_frag_tip_top_text_rescan:
			// After an album scan, the failure panel's button closes the AR screen. From other
			// flows it rescans with the same Wi-Fi check as the rescan icon.
			if (mFromScanMode == ARFragmentState.SCANNING_FILE) {
				getActivity().onBackPressed();
				getActivity().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				if ((!ISARNetUtil.isWifiConnected(mContext))
						&& ((HomeActivity) getActivity())
								.showConnectionDialog(new HomeActivity.ConnectionDialogCallBack() {

									@Override
									public void onConnectionContinue() {
										doReScan();
									}
								})) {
				} else {
					doReScan();
				}
			}
			break;
		case R.id.btn_frag_tip_top_text_close:
			getActivity().onBackPressed();
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			break;

		case R.id.iv_frag_ar_image_close:
		case R.id.iv_frag_ar_image_content:
			hideImageView();
			break;

		case R.id.iv_frag_ar_bottom_favor:
			// The praise state and count are flipped locally before the server call, and
			// syncPraiseToServer flips them back on failure. Example: count 7, not praised; a tap
			// shows 8 with the pressed icon. When the user is logged in both by preference and by
			// HuanshiHXSDKHelper, a praise comment is also posted through the location flow.
			mRandomInfo.isPraise = !mRandomInfo.isPraise;
			updatePraiseState();
			mFavorNumText.setText("" + mRandomInfo.collectionCount);

			syncPraiseToServer();
			if (mPrefs.getBoolean("user_login_is_login", false)
					&& HuanshiHXSDKHelper.getInstance().isLogined()) {
				mPraiseCommentMode = true;
				mLocationClient.startLocation();
			}
			break;

		case R.id.iv_frag_ar_bottom_record:
			// The audio check only shows a toast; recording is requested either way. Both record
			// controls are disabled here and enabled again by WHAT_START_RECORD, so repeated taps
			// cannot start a second recording.
			checkRecordAudioPermission();
			if (!mIsRecording) {
				mRecordCancel = false;
				setRecordEnabled(false);
				((HomeActivity) getActivity()).doStartRecordVideo(0);
			}
			break;

		case R.id.iv_frag_ar_bottom_error_record:
			// Collects a scan error report in a folder named by the current time string. It holds
			// the host's last camera frame, the theme picture read from the loader without HTTP
			// when an md5 exists, and a text log of version, device, network and recognition
			// details saved through EyegicUserLog. A toast then shows the folder.
			String currTimeStr = HDARStringUtil.currentTimeToString();
			Bitmap cameraBitmap = BitmapFactory
					.decodeFile(((HomeActivity) getActivity())
							.getArCameraImagePath());
			String failedImagePath = FileUtil.saveBitmapToFile(getActivity(),
					cameraBitmap, HDARConstants.APP_SCAN_ERROR_LOG_DIRETCORY
							+ "/" + currTimeStr, System.currentTimeMillis()
							+ "");
			Logger.LOGD(TAG + " ERROR_camera img path：  " + failedImagePath);
			StringBuilder detailLogBuild = new StringBuilder();
			detailLogBuild.append("error info start=======\n");
			detailLogBuild.append("current_time: " + System.currentTimeMillis()
					+ "\n");
			if (mRandomInfo != null) {
				if (!TextUtils.isEmpty(mRandomInfo.getThemePicMd5())) {
					Bitmap themeBitmap = ISARBitmapLoader.getInstance()
							.loadBitmapByUrlNoHttp(
									ISARNetUtil.getUrlFromMD5(
											mRandomInfo.getThemePicMd5(), 400));
					String themeImagePath = FileUtil.saveBitmapToFile(
							getActivity(),
							themeBitmap,
							HDARConstants.APP_SCAN_ERROR_LOG_DIRETCORY + "/"
									+ currTimeStr, mRandomInfo.getThemePicMd5());
					Logger.LOGD(TAG + " ERROR_themepic path：  " + themeImagePath);
					detailLogBuild.append("theme_Md5: "
							+ mRandomInfo.getThemePicMd5() + "\n");
				}
			}
			detailLogBuild.append("app_version: "
					+ HDARConstants.APP_VERSION_NAME + "\n");
			detailLogBuild.append("device_model: " + android.os.Build.MODEL
					+ "\n");
			detailLogBuild.append("device_system_version: "
					+ HDARConstants.USER_AGENT + "\n");
			detailLogBuild.append("net_style: "
					+ NetworkUtil.getNetworkState(mContext) + "\n");
			detailLogBuild
					.append("is_offline_recognized: "
							+ ((HomeActivity) getActivity())
									.getIsOfflineRecognized() + "\n");
			detailLogBuild.append("recognize_time: "
					+ ((HomeActivity) getActivity()).getRecognizeTime() + "\n");
			detailLogBuild.append("error info end=======");
			Logger.LOGD(TAG + " ERROR_error log：" + detailLogBuild.toString());
			EyegicUserLog.getInstance().saveScanErrorLog(
					HDARConstants.APP_SCAN_ERROR_LOG_DIRETCORY + "/"
							+ currTimeStr, detailLogBuild.toString());
			ISARTipsUtil
					.showShortToast(
							mContext,
							getResources().getString(
									R.string.ar_save_error_log_success,
									HDARConstants.APP_SCAN_ERROR_LOG_DIRETCORY
											+ "/" + currTimeStr), Gravity.BOTTOM);
			break;

		case R.id.iv_frag_ar_image_save:
			// Decodes the viewer's source file again rather than using the rotated, scaled bitmap
			// on screen.
			Bitmap bitmap = BitmapFactory.decodeFile(mFullScreenImagePath);
			FileUtil.saveImgFileToAlbum(getActivity(), bitmap,
					HanXiangConstants.APP_SCREEN_AR_PIC_DIRECTORY);
			break;

		case R.id.rpv_frag_ar_bottom_record_progress:
			if (mIsRecording) {
				((HomeActivity) getActivity()).doStopRecordVideo();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The record button and the progress ring are enabled together; a click on the ring stops a
	 * running recording.
	 */
	private void setRecordEnabled(boolean enabled) {
		mRecordView.setEnabled(enabled);
		mRecordProgressView.setEnabled(enabled);
	}

	/**
	 * Applies the current isPraise to both the count and the icon: true adds one and shows the
	 * pressed icon, false subtracts one. It must run exactly once per flip, as the favor click and
	 * the failure rollback do.
	 */
	private void updatePraiseState() {
		if (mRandomInfo.isPraise) {
			mRandomInfo.collectionCount++;
			mFavorView.setImageResource(R.drawable.btn_ar_favor_pressed);
		} else {
			mRandomInfo.collectionCount--;
			mFavorView.setImageResource(R.drawable.btn_ar_favor_normal);
		}
	}

	/**
	 * The mode numbers used in this class are 1 for a capture, 2 for a picture, 3 for an H5 share
	 * and 4 for a video.
	 */
	private void shareResource(String path, int mode) {
		SharedInfo sharedInfo = new SharedInfo();
		// Absolute paths are local files; anything else is taken as an md5 and turned into a
		// download URL.
		if (!path.startsWith("/")) {
			path = ISARNetUtil.getUrlFromMD5(path);
		}
		sharedInfo.setmResourceItemPath(path);
		sharedInfo.setmCurrentMode(mode);
		((HomeActivity) getActivity()).doShareActivity(sharedInfo);
	}

	/**
	 * Clears the AR controls and asks the host to stop the theme for a rescan.
	 */
	public void doReScan() {
		resetViews();
		((HomeActivity) getActivity()).doStopARThemeRescan();
	}

	/**
	 * Restarts the previous flow: the layout returns to that flow's first state and scanning is
	 * flagged on. A camera scan then starts a search, a discovery flow leaves the screen, and an
	 * album flow retries recognition when the last failure title was search_failed or re-uploads
	 * otherwise.
	 */
	public void doReScanSearch() {
		Logger.LOGI(TAG + " doReScanSearch fromscanMode = " + mFromScanMode);
		fromScanMode(mFromScanMode);
		((HomeActivity) getActivity()).setIsScanning(true);
		switch (mFromScanMode) {
		case SCANNING:
			((HomeActivity) getActivity()).doStartARSearch();
			break;

		case PREPARE_DISCOVER:
			getActivity().onBackPressed();
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			break;
		case SCANNING_FILE:
			if (mFailedTitleRes == R.string.view_home_tip_search_failed) {
				((HomeActivity) getActivity()).rescanFromAlbum();
			} else {
				((HomeActivity) getActivity()).reUploadFromAlbum();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Like doReScan, but stops the theme with the default call and then lays out the previous
	 * flow's first state and flags scanning on, without starting a search here.
	 */
	public void doReScanBySwitchServer() {
		resetViews();
		((HomeActivity) getActivity()).doStopARThemeDefault();
		fromScanMode(mFromScanMode);
		((HomeActivity) getActivity()).setIsScanning(true);
	}

	/**
	 * Capture runs in two halves. On the calling thread, it asks UnityMessageManager for a 3D
	 * frame and turns the root view's drawing cache into an overlay of the float buttons area. A
	 * pool thread then waits for the 3D file, shows its preview, writes the overlay to mViewPath
	 * and merges the two in combineCaptureImage.
	 */
	private void captureScreen(final View v) {
		UnityMessageManager.makeScreenCapture();

		View rootView = v.getRootView();
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		Bitmap sourceBitmap = rootView.getDrawingCache();
		sourceBitmap.setHasAlpha(true);

		Rect favorRect = getViewScreenRect(mFloatButtonsLayout);
		Rect titleBackRect = getViewScreenRect(mBackButton);
		Rect titleRect = getViewScreenRect(mTitleLayout);

		Bitmap canvasBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);
		// The clip is the float buttons rectangle minus the back button and the title bar. The new
		// ARGB_8888 bitmap stays transparent outside that clip, so the overlay holds only those
		// buttons.
		canvas.clipRect(favorRect);
		canvas.clipRect(titleBackRect, Region.Op.DIFFERENCE);
		canvas.clipRect(titleRect, Region.Op.DIFFERENCE);
		canvas.drawBitmap(sourceBitmap, 0, 0, null);

		int[] screenSize = ((HomeActivity) getActivity()).getScreenPicSize();
		Logger.LOGD(TAG + " captureScreen " + sourceBitmap.getWidth() + ","
				+ sourceBitmap.getHeight() + ",size="
				+ canvasBitmap.getByteCount());

		// Scaled to the width and height from the host's getScreenPicSize; the drawing cache is
		// then destroyed, since the worker needs only this copy.
		final Bitmap displayBitmap = Bitmap.createScaledBitmap(canvasBitmap,
				screenSize[0], screenSize[1], false);
		rootView.destroyDrawingCache();

		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {
				// Polls every 20 ms for the 3D capture file while time is at most 2000, which
				// allows at most 101 sleeps, about 2 s. If the file never appears, the capture
				// buttons are unlocked and nothing is shown.
				int time = 0;
				File file = new File(mCapturePath);
				while (!file.exists() && (time <= 2000)) {
					Logger.LOGD(TAG + " wait mU3DCapturePath name "
							+ file.getAbsolutePath());

					try {
						Thread.sleep(20);
						time += 20;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (file.exists()) {
					// Runs on the pool thread, so the preview is only prepared here and shown
					// through the handler.
					mScreenCaptureDrawable = new BitmapDrawable(mResources,
							ISARBitmapUtil.decodeFile(mCapturePath, 200, 200));
					mHandler.sendEmptyMessage(WHAT_SHOW_FULL_CAPTURE);

					try {
						// PNG keeps the overlay's transparency for the merge step.
						FileOutputStream out = new FileOutputStream(mViewPath);
						displayBitmap.compress(Bitmap.CompressFormat.PNG, 100,
								out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					ARFragment.this.combineCaptureImage();
				} else {
					setCaptureClickable(true);
					Logger.LOGW(TAG + " unity capture screen weather time out.");
				}
			}
		});
	}

	/**
	 * Screen rectangle of a view: its on-screen top-left corner plus its width and height.
	 * Example: a 100 by 40 view at (20, 60) gives (20, 60, 120, 100).
	 */
	private Rect getViewScreenRect(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		Rect rect = new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1]
				+ view.getHeight());

		return rect;
	}

	/**
	 * Built once, on the first capture, from the capture button's position at that time, and
	 * reused afterwards. It shrinks the preview to nothing over 800 ms toward the absolute point
	 * at 5/4 of the button's x and 3/4 of the scan button's height below its y. Example: a button
	 * at (400, 1700) and a scan button 120 px tall give the point (500, 1790).
	 */
	private void prepareCaptureAnimation() {
		if (mShareAnimation == null) {
			int[] loc = new int[2];
			mCaptureView.getLocationOnScreen(loc);
			Logger.LOGD(TAG + "share iv location = " + loc[0] + ":" + loc[1]);

			mShareAnimation = new ScaleAnimation(1, 0, 1, 0,
					Animation.ABSOLUTE, loc[0] * 5 / 4, Animation.ABSOLUTE,
					loc[1] + mScanView.getHeight() * 3 / 4);
			mShareAnimation.setDuration(800);
			mShareAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After the shrink the preview is hidden and the default share button
					// disabled; resetBottomViews enables it again.
					mDefaultShareView.setEnabled(false);
					mShowCaptureView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Runs on the capture pool thread. The merged file is named by the current milliseconds plus
	 * the theme md5, for example 12345md5-<md5>.jpg in the AR cache folder; any file of that name
	 * is deleted, and ISARNativePicUtil merges the 3D capture with the overlay PNG.
	 */
	private void combineCaptureImage() {
		String currentTime = String.valueOf(System.currentTimeMillis());
		mCircleCapturePath = HanXiangConstants.APP_CACHE_IMAGE_AR
				+ File.separator + currentTime + "md5-"
				+ mRandomInfo.getThemePicMd5() + ".jpg";
		Logger.LOGD(TAG + " combineArBitmap filename="
				+ ImageUtil.getPictureFilePath(mCircleCapturePath, false));
		File temp = new File(mCircleCapturePath);
		if (temp.exists()) {
			temp.delete();
		}
		int result = ISARNativePicUtil.combineWeatherBitmap(mCapturePath,
				mViewPath, mCircleCapturePath);
		// A result of 0 counts as success: a thumbnail is loaded and the share button shown. Any
		// other result only unlocks the capture buttons.
		if (result == 0) {
			mCombinedDrawable = new BitmapDrawable(mResources,
					ISARBitmapUtil.decodeFile(mCircleCapturePath, 100, 100));
			mHandler.sendEmptyMessage(WHAT_SHOW_SHARE_CAPTURE);
		} else {
			mHandler.sendEmptyMessage(WHAT_CAPTURE_CANCEL);
			Logger.LOGE(TAG + " combineArBitmap error");
		}

		// 300 ms later, the buttons are unlocked and the share button is clicked by code, which
		// opens sharing for mCircleCapturePath.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setCaptureClickable(true);
				mShareView.callOnClick();
			}
		}, 300);
	}

	/**
	 * Capture and share are locked and unlocked together, so a second capture cannot start while
	 * one is being merged.
	 */
	private void setCaptureClickable(boolean clickable) {
		mShareView.setClickable(clickable);
		mCaptureView.setClickable(clickable);
	}

	/**
	 * Runs on a pool thread after the local flip in the favor click. Praising calls doPraiseTopic
	 * and un-praising calls doCancelPraiseTopic, each with the resource id. Success shows a status
	 * toast and stores the state in the local database. Failure shows a toast above the record
	 * button and flips isPraise back on the UI thread, which also undoes the count change.
	 */
	private void syncPraiseToServer() {
		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {
				if (mRandomInfo.isPraise) {
					boolean praiseResult = getApp().getApi().doPraiseTopic(
							mRandomInfo.resourceId);
					Logger.LOGD(TAG + " onClick startPraiseTopic cancel end="
							+ praiseResult);
					if (praiseResult) {
						SystemUtils.showStatusToast(getActivity(),
								R.drawable.icon_collect_success,
								R.string.dlg_ar_collect_success);
						DBUtils.updatePraiseStauts(mContext,
								mRandomInfo.resourceId, true);
					} else {

						ISARTipsUtil
								.showShortToastAboveView(
										mContext,
										getResources().getString(
												R.string.dlg_ar_collect_failed),
										mRecordView);
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mRandomInfo.isPraise = !mRandomInfo.isPraise;
								updatePraiseState();
							}
						});
					}
				} else {
					Logger.LOGD(TAG + " onClick startPraiseTopic "
							+ mRandomInfo.resourceId);
					boolean praiseResult = getApp().getApi()
							.doCancelPraiseTopic(mRandomInfo.resourceId);
					Logger.LOGD(TAG + " onClick startPraiseTopic end="
							+ praiseResult);
					if (praiseResult) {
						SystemUtils.showStatusToast(getActivity(),
								R.drawable.icon_collect_cancel,
								R.string.dlg_ar_collect_cancel_success);
						DBUtils.updatePraiseStauts(mContext,
								mRandomInfo.resourceId, false);
					} else {
						ISARTipsUtil
								.showShortToastAboveView(
										mContext,
										getResources()
												.getString(
														R.string.dlg_ar_collect_cancel_failed),
										mRecordView);
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mRandomInfo.isPraise = !mRandomInfo.isPraise;
								updatePraiseState();
							}
						});
					}
				}

			}
		});
	}

	/**
	 * Shared by onPause and by being hidden. It leaves fullscreen, asks the host to pause through
	 * WHAT_ON_HIDDEN, turns the flash off, and cancels a running recording so WHAT_STOP_RECORD
	 * deletes its file.
	 */
	private void hideOnPause() {
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		mHandler.removeMessages(WHAT_ON_HIDDEN);
		mHandler.sendEmptyMessage(WHAT_ON_HIDDEN);

		if (mFlashOn) {
			((HomeActivity) getActivity()).doHomeCloseFlash();
		}

		if (mIsRecording) {
			mRecordCancel = true;
			((HomeActivity) getActivity()).doStopRecordVideo();
		}
	}

	/**
	 * True only while a camera scan result is on screen; discovery and album results use
	 * DISCOVER_VISIBLE.
	 */
	public boolean isScanVisible() {
		return mState == ARFragmentState.SCAN_VISIBLE;
	}

	/**
	 * The next refreshOnResume removes the host's top fragment and resets the state to DEFAULT.
	 */
	public void setARRecogniseClose() {
		mState = ARFragmentState.RECOGNISE_CLOSE;
	}

	@Override
	public void onDestroyView() {
		Logger.LOGD(TAG + "onDestroyView----------------->");
		// Logs the page time since app start, then destroys the location client; onCreateView
		// builds a new one for each view.
		EyegicUserLog.getInstance().saveActionPage(
				System.currentTimeMillis() - getApp().getStartTime(),
				"0", "1");
		super.onDestroyView();
		mLocationClient.onDestroy();
	}

	@Override
	public void onPause() {
		hideOnPause();
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean onHiddenChanged) {
		Logger.LOGD(TAG + " onHiddenChanged----------------->hidden: "
				+ onHiddenChanged);
		super.onHiddenChanged(onHiddenChanged);
		// Showing or hiding a fragment does not call onResume or onPause, so the same refresh and
		// pause work is run from here.
		if (!onHiddenChanged) {
			refreshOnResume();
		} else {
			hideOnPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.LOGD(TAG + "onResume----------------->");
		refreshOnResume();

	}

	/**
	 * 刷新在onResume时的界面
	 */
	private void refreshOnResume() {
		// Undoes hideOnPause by restoring fullscreen. When the fragment is shown, it also resumes
		// the player and rechecks the camera permission.
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		if (!isHidden()) {
			mHandler.removeMessages(WHAT_ON_VISIBLE);
			mHandler.sendEmptyMessage(WHAT_ON_VISIBLE);
			checkCameraPermission();
		}
		// The error report button follows this preference on every resume.
		if (IdseeARApplication.getARInstance().getSp()
				.getBoolean("pre_is_show_error_record_icon", false)) {
			mErrorRecordView.setVisibility(View.VISIBLE);
		} else {
			mErrorRecordView.setVisibility(View.GONE);
		}
		// A close requested by setARRecogniseClose is applied on the first resume after it.
		if (mState == ARFragmentState.RECOGNISE_CLOSE) {
			((HomeActivity) getActivity()).removeTopFragment();
			mState = ARFragmentState.DEFAULT;
		}
	}

	/**
	 * Dispatches an action JSON by its integer type. Types 11, 17 and 18 go to the 3D layer even
	 * while recording, and from a float button each of them plays that button's model by id; type
	 * 15 forwards page changes. Every other type first asks to stop a running recording and then
	 * calls this method again, which now runs the action because the confirmation cleared
	 * mIsRecording. JSON without a type does nothing, and a JSONException aborts the action.
	 */
	private void handleTouchEvent(final String json, final boolean isFromFloatButtons,
			final String id) {
		Logger.LOGI(TAG + " touchEvent->jsonStr:" + json);

		try {
			// deal the command event
			JSONObject obj = new JSONObject(json);
			if (obj.has("type")) {
				int type = obj.getInt("type");
				// Each typed action is logged with its time since app start and the theme md5
				// before it runs.
				EyegicUserLog.getInstance().saveActionTouchEvent(System.currentTimeMillis() - getApp().getStartTime(), type + "", mRandomInfo.themePicMd5);
				switch (type) {
				case 11:
					if (isFromFloatButtons) {
						// 触发悬浮按钮的动作
						UnityMessageManager.playModelByFloatButton(id);
					} else {
						// 触发动画事件
						UnityMessageManager.triggerAction(json);
					}
					break;

				case 15:

					UnityMessageManager.pageSkip(json);
					break;

				case 17:
					if (isFromFloatButtons) {
						// 触发悬浮按钮的动作
						UnityMessageManager.playModelByFloatButton(id);
					} else {
						UnityMessageManager.changeModelTexture(json);
					}
					break;

				case 18:
					if (isFromFloatButtons) {
						// 触发悬浮按钮的动作
						UnityMessageManager.playModelByFloatButton(id);
					} else {
						UnityMessageManager.playModelAnimation(json);
					}
					break;

				default:
					if (mIsRecording) {
						showLeaveRecordDialog(new ActionCallback() {

							@Override
							public void onConfirmed() {
								handleTouchEvent(json, isFromFloatButtons, id);

							}
						});
					} else {
						switch (type) {
						case 0:
							// Phone action; a missing number is passed on as an empty string.
							String getPhone = "";
							if (obj.has("number")) {
								getPhone = obj.getString("number");
							}
							EyegicTouchActionUtil.touchPhoneEvent(getActivity(),
									getPhone);
							break;

						case 1:
							// A web action without a url does nothing.
							String url = "";
							if (obj.has("url")) {
								url = obj.getString("url");
								openWebUrl(url);
							}
							break;

						case 2:
							String name = "";
							if (obj.has("target")) {
								name = obj.getString("target");
							}
							// Route action. lat and lng are required, because getDouble throws
							// without them, while the target label is optional. The origin is the
							// host's current position, or 0,0 when no activity is attached, and
							// the route page is opened in the in-app web view.
							double endLatitude = obj.getDouble("lat");
							double endLongitude = obj.getDouble("lng");
							double nowLatitude = 0;
							double nowLongitude = 0;
							if (getActivity() != null) {
								nowLatitude = ((HomeActivity) getActivity())
										.getLatitude();
								nowLongitude = ((HomeActivity) getActivity())
										.getLongitude();
							}

							Logger.LOGD(TAG + " dotouch lat=" + nowLatitude + ", lng="
									+ nowLongitude);
							String routeUrl = "http://m.amap.com/?from="
									+ nowLatitude
									+ ","
									+ nowLongitude
									+ "("
									+ getResources().getString(
											R.string.weather_current_location)
									+ ")&to=" + endLatitude + "," + endLongitude + "("
									+ name + ")";
							openWebUrl(routeUrl);
							break;

						case 3:
							// Text overlay action. Empty content is ignored; otherwise the
							// translucent status flag is cleared and the content is laid over the
							// parent of the view that findUnityView returns, on a dark background.
							String content = "";
							if (obj.has("content")) {
								content = obj.getString("content");
							}

							if (TextUtils.isEmpty(content)) {
								Logger.LOGD(TAG + " content is null");
								return;
							}

							Window window = getActivity().getWindow();
							WindowManager.LayoutParams params = window
									.getAttributes();
							params.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.setAttributes(params);

							View unity = getActivity().findViewById(
									android.R.id.content);
							ViewGroup parentView = (ViewGroup) ((HomeActivity) getActivity())
									.findUnityView(unity).getParent();

							LayoutInflater inflater = getActivity()
									.getLayoutInflater();
							View showContent = inflater.inflate(
									R.layout.inc_isar_home_content, null);

							Drawable draw = getResources().getDrawable(
									R.color.eighty_per_black);
							EyegicTouchActionUtil.touchContentEvent(window,
									parentView, showContent, draw, content);
							break;

						case 6:
							// Audio, image and module-site actions (types 6, 7 and 8) each run
							// only when their key is present.
							String audioPath = "";
							if (obj.has("url")) {
								audioPath = obj.getString("url");
								EyegicTouchActionUtil.touchAudioEvent(audioPath);
							}
							break;

						case 7:
							String md5 = "";
							if (obj.has("md5")) {
								md5 = obj.getString("md5");
								EyegicTouchActionUtil.touchImageEvent(getActivity(),
										md5);
							}
							break;

						case 8:
							String moduleUrl = "";
							if (obj.has("android_url")) {
								moduleUrl = obj.getString("android_url");
								EyegicTouchActionUtil.touchWebsiteEvent(getActivity(),
										moduleUrl);
							}
							break;

						case 14:
							// Video action prefers video_key and falls back to url; either one
							// goes to the host's floating player.
							String localPath = "";
							if (obj.has("video_key")) {
								localPath = obj.getString("video_key");
								((HomeActivity) getActivity())
										.PlayFloatMovie(localPath);
							} else if (obj.has("url")) {
								localPath = obj.getString("url");
								((HomeActivity) getActivity())
										.PlayFloatMovie(localPath);
							}
							break;

						case 19:
							// The same H5 theme page as the title click. No recording check is
							// needed, because this branch runs only when not recording.
							String webUrl = getApp().getApi()
									.getH5StaticUrlForARTheme(
											mRandomInfo.themePicMd5, mSimilarMd5);
							Logger.LOGD(TAG + "load url = " + webUrl
									+ ", themePicMd5 = "
									+ mRandomInfo.themePicMd5
									+ ",similarMd5 = " + mSimilarMd5);
							openWebUrl(webUrl);
							break;

						case 21:
							// Nearby search. An empty keyword is ignored. A missing position, with
							// either coordinate 0, only shows a toast; the search page still
							// opens, centred with longitude first.
							String keywords = "";
							if (obj.has("search_nearby")) {
								keywords = obj.getString("search_nearby");
							}

							if (TextUtils.isEmpty(keywords)) {
								Logger.LOGD(TAG + " search keyword is null");
								return;
							}

							double nowlatitude = 0, nowlongitude = 0;
							if (getActivity() != null) {
								nowlatitude = ((HomeActivity) getActivity())
										.getLatitude();
								nowlongitude = ((HomeActivity) getActivity())
										.getLongitude();
							}
							if (nowlongitude == 0 || nowlatitude == 0) {
								ISARTipsUtil
										.showShortToast(
												mContext,
												getResources()
														.getString(
																R.string.weather_error_position));
							}
							Logger.LOGD(TAG + " search nearby  current location ： lat="
									+ nowlatitude + ", lng=" + nowlongitude);
							String searchUrl = "http://uri.amap.com/search?center="
									+ nowlongitude + "," + nowlatitude + "&keyword="
									+ keywords + "&view=map&src=mypage";
							Logger.LOGD(TAG + " searchUrl : " + searchUrl);
							openWebUrl(searchUrl);
							break;

						case 22:
							// Form action, ignored without a url or while the form dialog is
							// already showing. The dialog and its web view are created once and
							// reused, sized to 5/6 of the screen width and 4/5 of its height; a
							// 1080 by 1920 screen gives 900 by 1536.
							String formUrl = "";
							if (obj.has("url")) {
								formUrl = obj.getString("url");
							}
							if (TextUtils.isEmpty(formUrl)) {
								Logger.LOGD(TAG + " url is null");
								return;
							}

							// 判断dialog是否已经存在，若存在则直接返回
							if (null != mFormDialog && mFormDialog.isShowing()) {
								Logger.LOGD(TAG + " doTouchEvent dialog is showing.");
								return;
							}

							if (mFormDialog == null) {
								View formView = View
										.inflate(
												getActivity(),
												R.layout.inc_isar_home_content_form,
												null);
								ImageView closeIv = (ImageView) formView
										.findViewById(R.id.iv_home_content_close);
								WebView contentWv = (WebView) formView
										.findViewById(R.id.wv_home_content_text);

								mFormDialog = new EyegicNewDialog(getActivity(), 0, 0,
										formView, R.style.style_alert_dialog);
								mFormDialog.setWebView(contentWv);
								mFormDialog.setCloseIv(closeIv);
							}
							EyegicTouchActionUtil.showFormDialog(getActivity(),
									mFormDialog, formUrl,
									ScreenUtils.getScreenWidth(getActivity()) * 5 / 6,
									ScreenUtils.getScreenHeight(getActivity()) * 4 / 5);
							break;

						// Share actions; handleSharePayload reads every share field from the
						// payload itself.
						case 24:
						case 25:
						case 26:
							handleSharePayload(obj);
							break;

						case 27:
							String keyStr = "";
							String valueStr = "";
							if (obj.has("field_key")) {
								keyStr = obj.getString("field_key");
							}
							if (obj.has("field_value")) {
								valueStr = obj.getString("field_value");
							}
							break;

						default:
							break;
						}
					}

					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares at once when there is no picture md5 or when the picture is already cached as
	 * <md5>.png. Otherwise it downloads the picture first and continues in
	 * WHAT_DOWNLOAD_SHARE_IMAGE. mSharedInfoData carries the payload across that step, so a newer
	 * share action replaces it.
	 */
	private void handleSharePayload(JSONObject payload) {
		mSharedInfoData = new SharedInfoData(payload);
		if (!TextUtils.isEmpty(mSharedInfoData.getSharePicMd5())) {
			File file = new File(HanXiangConstants.APP_SHARE_IMAGE_AR, mSharedInfoData.getSharePicMd5() + ".png");

			if (file.exists()) {
				shareData(mSharedInfoData, file.getAbsolutePath());
			} else {
				downloadShareImage(mSharedInfoData.getSharePicMd5());
			}

		} else {
			shareData(mSharedInfoData, null);
		}
	}

	/**
	 * Picks the platform and content from the payload. Share way 0 goes to WEIXIN and way 1 to
	 * WEIXIN_PYQ, where share type 0 sends an image and type 1 a link; way 2 goes to SINA_WEIBO
	 * with no share type. Other way or type values share nothing.
	 */
	private void shareData(SharedInfoData sharedInfoData, String picPath) {
		String sharePath = "";
		// A combined image is only attempted when the payload has a title. Without one, sharePath
		// stays empty and image shares use the plain picture.
		if (!TextUtils.isEmpty(sharedInfoData.getShareTitle())) {
			sharePath = sharedInfoData.combineShareImage(getActivity(), picPath);
		}

		BaseShareContent shareContent = new BaseShareContent(sharedInfoData.getShareTitle(),
				sharedInfoData.getShareTitle(), picPath,
				sharedInfoData.getShareUrl(), null, null, sharedInfoData.getSharePicMd5());
		Logger.LOGD(TAG + " shareContent : " + shareContent.toString());

		switch (sharedInfoData.getShareWay()) {
		case 0:
			if (sharedInfoData.getShareType() == 0) {
				if (!TextUtils.isEmpty(sharePath)) {
					shareContent = new BaseShareContent(sharedInfoData.getShareTitle(),
							sharedInfoData.getShareTitle(), sharePath,
							sharedInfoData.getShareUrl(), null, null, sharedInfoData.getSharePicMd5());
				}

				shareWithPlatform(SharePlatform.WEIXIN, shareContent, ShareType.SHARE_IMAGE);

			} else if (sharedInfoData.getShareType() == 1) {
				shareWithPlatform(SharePlatform.WEIXIN, shareContent, ShareType.SHARE_LINK);
			}

			break;
		case 1:
			if (sharedInfoData.getShareType() == 0) {
				if (!TextUtils.isEmpty(sharePath)) {
					shareContent = new BaseShareContent(sharedInfoData.getShareTitle(),
							sharedInfoData.getShareTitle(), sharePath,
							sharedInfoData.getShareUrl(), null, null, sharedInfoData.getSharePicMd5());
				}

				shareWithPlatform(SharePlatform.WEIXIN_PYQ, shareContent, ShareType.SHARE_IMAGE);

			} else if (sharedInfoData.getShareType() == 1) {
				shareWithPlatform(SharePlatform.WEIXIN_PYQ, shareContent, ShareType.SHARE_LINK);
			}
			break;

		case 2:
			shareWithPlatform(SharePlatform.SINA_WEIBO, shareContent, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Downloads the share picture over HTTP on a pool thread and passes the bitmap, or the
	 * failure, to the handler, which saves and shares it.
	 */
	private void downloadShareImage(final String picMD5) {
		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(ISARNetUtil.getUrlFromMD5(picMD5, 400));

				if (bitmap != null) {
					Message msg = new Message();
					msg.obj = bitmap;
					msg.what = WHAT_DOWNLOAD_SHARE_IMAGE;
					mHandler.sendMessage(msg);
				} else {
					// download error!
					mHandler.sendEmptyMessage(WHAT_DOWNLOAD_FAILED);
				}

			}
		});

	}

	/**
	 * Any exception from saving is swallowed and an empty path returned.
	 */
	private String saveShareImage(String md5, Bitmap bitmap) {
		String picPath = "";
		try {
			picPath = FileUtil.saveBitmapToFile(getActivity(), bitmap, HanXiangConstants.APP_SHARE_IMAGE_AR, md5);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return picPath;
	}

	/**
	 * When the platform is not installed, it stops with a toast naming the missing app. Otherwise
	 * it shares through ShareApi. On completion it reports the share type and the host's resource
	 * id to ServerHelper; on error or cancel it only shows a toast.
	 */
	private void shareWithPlatform(final SharePlatform platform, BaseShareContent content, ShareType shareType) {

		if (!ShareApi.isPlatformInstalled(getActivity(), platform)) {

			switch (platform) {
			case WEIXIN:
			case WEIXIN_PYQ:
				ISARTipsUtil.showLongToast(getActivity(), R.string.view_home_wx_no_install);
				break;

			case SINA_WEIBO:
				ISARTipsUtil.showLongToast(getActivity(), R.string.view_home_weibo_no_install);
				break;

			default:
				break;
			}

			return;
		}

		final ShareType finalShareType = shareType;
		ShareApi.share(getActivity(), platform, content, new ShareListener() {

			@Override
			public void onError(ShareError e) {
				Logger.LOGD(TAG + " ShareApi onError ... :" + e.errorMessage);
				ISARTipsUtil.showShortToast(getActivity(), R.string.view_wx_game_share_fail);
			}

			@Override
			public void onComplete() {
				Logger.LOGD(TAG + " ShareApi onComplete ...");
				ISARTipsUtil.showLongToast(getActivity(),
						"分享成功");
				ServerHelper.postShareInfo(getActivity(),
						finalShareType, ((HomeActivity) getActivity())
								.getResourceId());
			}

			@Override
			public void onCancel() {
				Logger.LOGD(TAG + " ShareApi onCancel ...");
				ISARTipsUtil.showShortToast(getActivity(),
						"分享取消");
			}
		}, shareType);
	}

	/**
	 * Plays the page-change hint animation for 5 s and then hides it.
	 */
	private void showPageChangeTip() {
		mPageChangeTipView.setVisibility(View.VISIBLE);
		mPageChangeAnimation = (AnimationDrawable) mPageChangeTipView
				.getDrawable();
		mPageChangeAnimation.start();

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((mPageChangeAnimation != null)
						&& mPageChangeAnimation.isRunning()) {
					mPageChangeAnimation.stop();
				}
				mPageChangeTipView.setVisibility(View.GONE);
			}
		}, 5000);
	}

	/**
	 * Only warns; it does not request the permission.
	 */
	private void checkRecordAudioPermission() {
		if (mPermissionsChecker.lacksPermissions(Manifest.permission.RECORD_AUDIO)) {
			ISARTipsUtil.showShortToast(mContext,
					R.string.toast_miss_audio_primission_tip);
		}
	}

	/**
	 * Runs on creation and on every resume while shown, so a missing camera permission brings the
	 * dialog back each time.
	 */
	private void checkCameraPermission() {
		if (mPermissionsChecker.lacksPermissions(Manifest.permission.CAMERA)) {
			PermissionUtils.showMissingPermissionDialog(
					getActivity(),
					getResources().getString(
							R.string.view_home_camera_dialog_title),
					getResources().getString(
							R.string.view_home_camera_dialog_content));
		}
	}

	/**
	 * A denied request code 0 shows the missing-audio toast and code 1 the camera dialog; grants
	 * need no action.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

		@Override
		public void onPermissionGranted(int requestCode) {
			switch(requestCode) {

			}
		}

		@Override
		public void onPermissionDenied(int requestCode) {
			switch (requestCode) {
			case 0:
				ISARTipsUtil
						.showShortToast(getActivity(),
								R.string.toast_miss_audio_primission_tip);
				break;

			case 1:
				PermissionUtils
						.showMissingPermissionDialog(
								getActivity(),
								getResources()
										.getString(
												R.string.view_home_camera_dialog_title),
								getResources()
										.getString(
												R.string.view_home_camera_dialog_content));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		PermissionUtils.requestPermissionsResult(getActivity(), requestCode,
				permissions, grantResults, mPermissionGrant);
	}

	/**
	 * Starts a flow: stores it for the later download and visible states and shows its first
	 * layout. Values other than SCANNING, PREPARE_DISCOVER and SCANNING_FILE are stored as given
	 * but laid out as SCANNING.
	 */
	public void fromScanMode(ARFragmentState mode) {
		Logger.LOGD(TAG + " fromScanMode =" + mode);
		mFromScanMode = mode;
		switch (mFromScanMode) {
		case SCANNING:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT, ARFragmentState.SCANNING)
					.sendToTarget();
			break;
		case PREPARE_DISCOVER:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.PREPARE_DISCOVER).sendToTarget();
			break;
		case SCANNING_FILE:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.SCANNING_FILE).sendToTarget();
			break;

		default:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT, ARFragmentState.SCANNING)
					.sendToTarget();
			break;
		}
	}

	/**
	 * Only a camera scan shows SCAN_DOWNLOAD; every other flow, including an unknown one, shows
	 * DISCOVER_DOWNLOAD.
	 */
	public void doStartDownloadAR() {
		switch (mFromScanMode) {
		case SCANNING:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.SCAN_DOWNLOAD).sendToTarget();
			break;
		case PREPARE_DISCOVER:
		case SCANNING_FILE:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.DISCOVER_DOWNLOAD).sendToTarget();
			break;
		default:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.DISCOVER_DOWNLOAD).sendToTarget();
			break;
		}
	}

	/**
	 * The check and the post run under the fragment's lock, and the layout change itself runs on
	 * the handler. While the failure panel is visible, further failures are ignored, so the first
	 * reason stays until a rescan or reset hides the panel. The title and tip ids travel in the
	 * message args.
	 */
	public void doScanFailed(int titleId, int tipId, boolean isPrepare) {
		synchronized (this) {
			Logger.LOGW(TAG + " doScanFailed has shown failed dialog, title="
					+ getString(titleId));
			if (mScanFailedLayout != null
					&& mScanFailedLayout.getVisibility() == View.VISIBLE) {
				Logger.LOGW(TAG
						+ " doScanFailed has shown failed dialog, ignore title="
						+ getString(titleId));
				return;
			}
			mIsScanFailed = isPrepare;
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT, titleId, tipId,
					ARFragmentState.SCAN_FAILED).sendToTarget();
		}
	}

	/**
	 * Marks AR as started and shows the result layout for the flow: SCAN_VISIBLE after a camera
	 * scan, DISCOVER_VISIBLE otherwise.
	 */
	public void doStartAR() {
		Logger.LOGD(TAG + " doStartAR");
		mIsARStarted = true;

		switch (mFromScanMode) {
		case SCANNING:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.SCAN_VISIBLE).sendToTarget();
			break;
		case PREPARE_DISCOVER:
		case SCANNING_FILE:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.DISCOVER_VISIBLE).sendToTarget();
			break;
		default:
			mHandler.obtainMessage(WHAT_UPDATE_LAYOUT,
					ARFragmentState.DISCOVER_VISIBLE).sendToTarget();
			break;
		}

		// The first-time AR flag is only cleared here.
		if (getApp().getSp()
				.getBoolean("app_state_first_time_ar", true)) {
			getApp().getSp().edit()
					.putBoolean("app_state_first_time_ar", false)
					.apply();
		}
	}

	/** release ar **/
	public synchronized void doStopAR() {
		Logger.LOGD(TAG + " doStopAR mIsARStarted=" + mIsARStarted);

		// Uses the same lock as doScanFailed and resets the views once per started session.
		if (mIsARStarted) {
			mIsARStarted = false;
			resetViews();
		}
	}

	/**
	 * Hides every AR control and clears the flash flag. runOnUiThread lets callers on any thread
	 * use it, and on the UI thread it runs at once, so updateStateView can reset and then show its
	 * own views. Nothing happens once the fragment is detached.
	 */
	public void resetViews() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					resetTitleViews();
					resetBottomViews();

					mFloatScreenView.setVisibility(View.GONE);
					mScanFailedLayout.setVisibility(View.GONE);
					mScaningView.setVisibility(View.GONE);
					mRescanView.setVisibility(View.GONE);

					mPageMenu.setVisibility(View.GONE);
					mH5Text.setVisibility(View.GONE);
					mFloatButtonsLayout.setVisibility(View.GONE);

					mTipLayout.setVisibility(View.GONE);
					mPageChangeTipView.setVisibility(View.GONE);
					mFlashOn = false;
				}
			});

		}
	}

	/**
	 * Title bar back to defaults: placeholder author icon, flashlight-off icon, all parts hidden.
	 */
	private void resetTitleViews() {
		mAuthorIconView.setImageResource(R.drawable.author_icon);
		mFlashlightButton.setImageResource(R.drawable.btn_ar_flashlight_normal);
		mTitleLayout.setVisibility(View.GONE);
		mTitleCameraLayout.setVisibility(View.GONE);
		mTipText.setVisibility(View.GONE);
	}

	/**
	 * Bottom bar back to defaults: unpraised icon, empty count, buttons hidden, the default share
	 * enabled again after a capture disabled it, record controls enabled.
	 */
	private void resetBottomViews() {
		mFavorView.setImageResource(R.drawable.btn_ar_favor_normal);
		mDefaultShareView.setImageResource(R.drawable.btn_ar_share_selector);
		mFavorNumText.setText("");

		mBottomLayout.setVisibility(View.GONE);
		mScanView.setVisibility(View.GONE);
		mFullscreenView.setVisibility(View.GONE);
		mShareView.setVisibility(View.GONE);
		mDefaultShareView.setEnabled(true);
		mRecordProgressView.setVisibility(View.GONE);
		mRecordTimeText.setVisibility(View.GONE);
		setRecordEnabled(true);
	}

	/**
	 * Shows the first page's float screen, then the page menu only when there is more than one
	 * page, plus the change-page hint the first time.
	 */
	public void setPagesCount(int count) {
		setFloatScreenVisible(0);
		Logger.LOGD(TAG + " setPagesCount " + count);
		if (count > 1) {
			mPageMenu.setMaxNumber(count);
			mPageMenu.setVisibility(View.VISIBLE);
			if (mPrefs.getBoolean("pre_show_change_page", true)) {
				showPageChangeTip();
				mPrefs.edit().putBoolean("pre_show_change_page", false)
						.apply();
			}
		}
	}

	public void showPageIndex(int i) {
		Logger.LOGD(TAG + " showPageIndex " + i);
		mPageMenu.setChoose(i);
		mPageMenu.invalidate();
		setFloatScreenVisible(i);
	}

	/**
	 * Shows the float screen image for page i. An empty entry hides the view, and a null or empty
	 * list leaves it unchanged. i must be a valid index into the list, and the image is read from
	 * the loader without HTTP.
	 */
	private void setFloatScreenVisible(int i) {
		if (mRandomInfo.mFloatScreenUrl == null
				|| (mRandomInfo.mFloatScreenUrl != null && mRandomInfo.mFloatScreenUrl
						.size() == 0)) {

			Logger.LOGW(TAG + " showFloatScreenIv no float screen:"
					+ mRandomInfo.mFloatScreenUrl);
		} else {
			String fileName = mRandomInfo.mFloatScreenUrl.get(i);

			if (TextUtils.isEmpty(fileName)) {
				mFloatScreenView.setVisibility(View.GONE);
			} else {
				Bitmap bitmap = ISARBitmapLoader.getInstance()
						.loadBitmapByUrlNoHttp(
								ISARNetUtil.getUrlFromMD5(fileName));
				Drawable bitDraw = new BitmapDrawable(getResources(), bitmap);
				mFloatScreenView.setBackground(bitDraw);
				mFloatScreenView.setVisibility(View.VISIBLE);
			}

		}
	}

	public void setArFullScreenImagePath(String imagePath) {
		mFullScreenImagePath = imagePath;
	}

	/**
	 * Fits the image to the screen width and turns landscape images upright. Example: a 2000 by
	 * 1000 image on a 1080 px wide screen is rotated 90 degrees and scaled by 1080/1000 = 1.08, so
	 * its rotated width becomes 1080. A 1000 by 2000 image is scaled by 1.08 without rotation.
	 * Music pauses while the viewer is open, and nothing happens when the file cannot be decoded.
	 */
	private void showImageViewFull() {
		Logger.LOGD(TAG + " showImageViewFull =" + mFullScreenImagePath);
		Bitmap bitmap = ISARBitmapUtil.decodeFile(mFullScreenImagePath);
		if (bitmap != null) {
			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
			mFullScreenImageView.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix matrix = new Matrix();
			DisplayMetrics displaysMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displaysMetrics);

			int screenWidth = displaysMetrics.widthPixels;

			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();

			if (imageWidth > imageHeight) {
				// 说明长度大，需要旋转90度
				float scale = (float) screenWidth / (float) imageHeight;
				matrix.setRotate(90);
				matrix.postScale(scale, scale);
			} else {
				// 说明长度小，不需要旋转
				float scale = (float) screenWidth / (float) imageWidth;
				matrix.postScale(scale, scale);
			}

			mFullScreenImageView.setAdjustViewBounds(true);

			// The rotation and scale are baked into a new bitmap instead of being applied as the
			// view's matrix.
			Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, imageWidth,
					imageHeight, matrix, true);
			mFullScreenImageView.setImageBitmap(finalBitmap);
			mImageViewLayout.setVisibility(View.VISIBLE);

			((HomeActivity) getActivity()).pauseMusicPlayer();
		}
	}

	/**
	 * Resumes music, hides the viewer and recycles the bitmap on screen, so the viewer must be
	 * reopened through showImageViewFull before it can show anything again.
	 */
	public void hideImageView() {
		((HomeActivity) getActivity()).resumeMusicPlayer();
		mImageViewLayout.setVisibility(View.GONE);

		// 释放掉图片占用的内存
		Drawable draw = mFullScreenImageView.getDrawable();
		if ((draw != null) && (draw instanceof BitmapDrawable)) {
			Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
			if ((bitmap != null) && (!bitmap.isRecycled())) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Receives the actual flash state; the flashlight click reads mFlashOn to decide whether to
	 * open or close the flash next.
	 */
	public void updateFlashLightState(boolean isFlashLigthOn) {
		mFlashOn = isFlashLigthOn;
		if (mFlashOn) {
			mFlashlightButton
					.setImageResource(R.drawable.btn_ar_flashlight_pressed);
		} else {
			mFlashlightButton
					.setImageResource(R.drawable.btn_ar_flashlight_normal);
		}
	}

	public boolean isImageViewVisible() {
		return (mImageViewLayout != null)
				&& (mImageViewLayout.getVisibility() == View.VISIBLE);
	}

	public void videoRecordStarted() {
		Logger.LOGD(TAG + " videoRecordStarted mRecordedTime=" + mRecordedTime);
		mHandler.sendEmptyMessage(WHAT_START_RECORD);
	}

	/**
	 * mVideoPath is stored before the post, because the stop handler shares or deletes that file.
	 */
	public void videoRecordStoped(String videoPath) {
		mVideoPath = videoPath;
		Logger.LOGD(TAG + " videoRecordStopped mRecordedTime=" + mRecordedTime);
		mHandler.sendEmptyMessage(WHAT_STOP_RECORD);
	}

	/**
	 * The resource is stored first, because the visible states and the clicks read it. The author
	 * logo loads on the UI thread only when its URL is valid.
	 */
	public void setARRandomInfo(final ISARRandomInfo randomInfo) {
		Logger.LOGD(TAG + " setARRandomInfo " + randomInfo.isPraise);
		mRandomInfo = randomInfo;

		// 设置作者logo
		if (HDARStringUtil.isValidUrl(randomInfo.mEditorLogoUrl)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					GlideUtil.loadAuthorIcon(mAuthorIconView,
							randomInfo.mEditorLogoUrl);
				}
			});
		}
	}

	public void setSimilarMd5(String similarMd5) {
		mSimilarMd5 = similarMd5;
	}

	@Override
	public String getFragmentTagName() {
		return "tag_arfragment";
	}

	/**
	 * Posted, so the action runs on the handler's thread whatever thread the caller is on.
	 */
	public void doARTouchEvent(String jsonStr) {
		mHandler.obtainMessage(WHAT_DO_TOUCH_EVENT, jsonStr).sendToTarget();
	}

	/**
	 * Stores the button JSON, schedules the layout and replaces the shared click listener that
	 * createFloatButton attaches. A click plays the press animation, and when it ends the button's
	 * action JSON runs as a float button press with its actionId; buttons without action JSON only
	 * animate.
	 */
	public void onShowFloatButtons(String buttonsStr) {
		mFloatButtonsJson = buttonsStr;
		mHandler.sendEmptyMessage(WHAT_SHOW_CREATE_BUTTONS);

		mFloatButtonClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				AnimatorSet animatorSet = buildButtonPressAnimator(v);
				animatorSet.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						ARButtonInfo info = (ARButtonInfo) v.getTag();
						String json = info.actionJson;
						Logger.LOGD(TAG + " initFloatButtonsLayout v="
								+ info.actionId + ", y=" + v.getY());
						if (!TextUtils.isEmpty(json)) {
							handleTouchEvent(json, true, info.actionId);
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});
				animatorSet.start();
			}
		};
	}

	/**
	 * Rebuilds all float buttons. With more than 5 entries the layout is left empty, since there
	 * are only 5 slots. Each button is a 50 dp square, 20 dp from the left. Slots are filled from
	 * the top in reverse JSON order: with 3 entries, entry 2 gets slot 0, entry 1 slot 1 and entry
	 * 0 slot 2.
	 */
	private void refreshFloatButtons(String buttonStr, int[] yArray) {
		Logger.LOGD(TAG + " refresh floatButtons buttons str : " + buttonStr);
		mFloatButtonsLayout.removeAllViews();
		if (!TextUtils.isEmpty(buttonStr)) {
			try {
				JSONArray bArray = new JSONArray(buttonStr);
				int size = bArray.length();
				if (size > 5) {
					Logger.LOGD(TAG + " FlowButtons size error , size = "
							+ size);
					return;
				}
				for (int i = size - 1; i > -1; i--) {
					ARButtonInfo info = new ARButtonInfo(
							bArray.getJSONObject(i));
					View button = createFloatButton(info);
					int height = DensityUtil.dip2px(getActivity(), 50);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							height, height);
					layoutParams.topMargin = yArray[size - 1 - i];
					layoutParams.leftMargin = DensityUtil.dip2px(getActivity(),
							20);
					button.setLayoutParams(layoutParams);

					mFloatButtonsLayout.addView(button);
					final AnimatorSet showAnimator = buildButtonShowAnimator(button);
					// Each button is held at scale 0 for startTime seconds by an animator that
					// runs from 0 to 0, then grows to full size in 200 ms. Example: a startTime of
					// 3 shows the button 3 s after the refresh.
					AnimatorSet hideAnimator = buildButtonHideAnimator(button,
							info.startTime * 1000);
					hideAnimator.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							showAnimator.start();
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}
					});
					hideAnimator.start();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Five y positions: slot 2 centres a 50 dp button vertically and the others are spaced 75 dp
	 * apart. Example: on a 1920 px screen where 50 dp is 150 px and 75 dp is 225 px, the slots are
	 * 435, 660, 885, 1110 and 1335.
	 */
	private int[] computeFloatButtonPositions() {
		// get screen height
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;

		int[] yArray = new int[5];
		// set default size
		yArray[2] = (heightPixels - DensityUtil.dip2px(getActivity(), 50)) / 2;
		int layoutMargin = DensityUtil.dip2px(getActivity(), 75);
		yArray[1] = yArray[2] - layoutMargin;
		yArray[0] = yArray[1] - layoutMargin;
		yArray[3] = yArray[2] + layoutMargin;
		yArray[4] = yArray[3] + layoutMargin;

		return yArray;
	}

	/**
	 * Null until onShowFloatButtons first runs.
	 */
	private View.OnClickListener mFloatButtonClickListener;

	/**
	 * A button is either a downloaded picture, when md5 is set, or a rounded gradient. The
	 * ARButtonInfo is stored as the layout's tag for the click listener.
	 */
	private View createFloatButton(ARButtonInfo info) {
		RelativeLayout layout = new RelativeLayout(getActivity());
		ImageView buttonImage = new ImageView(getActivity());
		int height = DensityUtil.dip2px(getActivity(), 50);
		RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
				height, height);

		buttonImage.setLayoutParams(buttonLp);
		String pictureFilePath = info.md5;
		// backgroundColor holds channel values of 0 to 255, with alpha last. The gradient runs
		// from a start colour that ISARColorUtil derives from the channels scaled to 0 to 1, to
		// the button's own colour, both with the given alpha; the corner radius is info.radius in
		// dp.
		if (TextUtils.isEmpty(pictureFilePath)) {
			float[] hsv = { info.backgroundColor[0] / 255,
					info.backgroundColor[1] / 255,
					info.backgroundColor[2] / 255 };
			float[] startColor = ISARColorUtil.getStartColor(hsv);
			int startRgb = Color.argb((int) info.backgroundColor[3],
					(int) startColor[0], (int) startColor[1],
					(int) startColor[2]);
			int endRgb = Color.argb((int) info.backgroundColor[3],
					(int) info.backgroundColor[0],
					(int) info.backgroundColor[1],
					(int) info.backgroundColor[2]);
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { startRgb,
							endRgb });
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setCornerRadius(DensityUtil.dip2px(getActivity(),
					info.radius));
			buttonImage.setBackground(drawable);
			layout.addView(buttonImage);

			if (!TextUtils.isEmpty(info.actionJson)) {

				// Buttons with an action get a 23 dp centred icon, chosen from the action type,
				// the share way and whether the colour counts as bright. No icon is added when
				// none matches (-1) or showFrontIcon is off.
				boolean brightnessColor = GetARFragmentImage
						.isBrightnessColor(new float[] {
								info.backgroundColor[0] / 255,
								info.backgroundColor[1] / 255,
								info.backgroundColor[2] / 255 });
				int resId = GetARFragmentImage.getARButtonBitmapId(
						info.actionType + info.shareWay, brightnessColor);

				if (resId != -1 && info.showFrontIcon) {
					ImageView imageView = new ImageView(getActivity());
					int imageHeight = DensityUtil.dip2px(getActivity(), 23);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							imageHeight, imageHeight);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(lp);

					imageView
							.setBackgroundResource(resId);

					layout.addView(imageView);
				}
			}
		} else {
			// The md5 is kept as the image view's tag for ImageDownloadTask to read.
			buttonImage.setTag(info.md5);
			new ImageDownloadTask().execute(buttonImage);
			layout.addView(buttonImage);
		}

		layout.setTag(info);
		layout.setOnClickListener(mFloatButtonClickListener);

		return layout;
	}

	/**
	 * Press feedback: shrinks to 70% and back. The set's duration applies 100 ms to each part, so
	 * the click action runs after about 200 ms.
	 */
	private AnimatorSet buildButtonPressAnimator(final View v) {
		ObjectAnimator scaleLittleX = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0.7f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.7f));
		scaleLittleX.setInterpolator(new AccelerateInterpolator());
		ObjectAnimator scaleLittleY = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1.0f));
		scaleLittleY.setInterpolator(new AccelerateInterpolator());
		AnimatorSet littleDown = new AnimatorSet();
		littleDown.setDuration(100);
		littleDown.play(scaleLittleX).before(scaleLittleY);
		return littleDown;
	}

	private AnimatorSet buildButtonShowAnimator(final View v) {
		ObjectAnimator scaleX = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.0f));
		scaleX.setInterpolator(new AccelerateInterpolator());
		AnimatorSet littleY = new AnimatorSet();
		littleY.setDuration(200);
		littleY.play(scaleX);
		return littleY;
	}

	/**
	 * Animates scale from 0 to 0, holding the view invisible for duration ms before the show
	 * animation starts.
	 */
	private AnimatorSet buildButtonHideAnimator(final View v, int duration) {
		ObjectAnimator scaleX = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 0f));
		scaleX.setInterpolator(new AccelerateInterpolator());
		AnimatorSet littleY = new AnimatorSet();
		littleY.setDuration(duration);
		littleY.play(scaleX);
		return littleY;
	}

	/**
	 * Two passes through ISARBitmapLoader: the background pass fetches the image over HTTP, and
	 * the UI pass reads the same URL without HTTP and crops it to a centred square. Example: 300
	 * by 200 becomes the 200 by 200 area starting at x 50. A failed load leaves the button without
	 * an image.
	 */
	class ImageDownloadTask extends AsyncTask<View, Void, View> {

		@Override
		protected View doInBackground(View... params) {
			Logger.LOGD(TAG + " ImageDownloader doInBackground "
					+ params[0].getTag());
			String filePath = (String) params[0].getTag();
			ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(
					ISARNetUtil.getUrlFromMD5(filePath));

			return params[0];
		}

		@Override
		protected void onPostExecute(View v) {
			Logger.LOGD(TAG + " ImageDownloader onPostExecute " + v.getTag());
			String filePath = (String) v.getTag();
			Bitmap bitmap = ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(
					ISARNetUtil.getUrlFromMD5(filePath));
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				if (width > height) {
					bitmap = Bitmap.createBitmap(bitmap,
							(width - height) / 2, 0, height, height);
				} else if (height > width) {
					bitmap = Bitmap.createBitmap(bitmap, 0,
							(height - width) / 2, width, width);
				}
				ImageView imageView = (ImageView) v;
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Lets the host start full-screen playback behind the leave-record confirmation.
	 */
	public void showLeaveRecordDialogForFullVideo(final String url) {
		showLeaveRecordDialog(new ActionCallback() {

			@Override
			public void onConfirmed() {
				((HomeActivity) getActivity()).playVideoByFullScreen(url);
			}
		});
	}

	/**
	 * Only one dialog at a time: a request made while one is showing is dropped along with its
	 * callback. Confirming cancels the recording, so the stop handler deletes the file, clears
	 * mIsRecording, stops the host's recording and then runs the callback. Both buttons close the
	 * dialog.
	 */
	private void showLeaveRecordDialog(final ActionCallback callback) {
		synchronized (this) {
			boolean isShow = mLeaveRecordDialog != null
					&& mLeaveRecordDialog.isShowing();
			Logger.LOGD(TAG + " showLeaveRecordDialog isShow=" + isShow);
			if (isShow) {
				return;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = View.inflate(getActivity(), R.layout.dlg_ar_leave_record,
				null);

		TextView okBtn = (TextView) view
				.findViewById(R.id.tv_dlg_leave_record_ok);
		TextView cancelBtn = (TextView) view
				.findViewById(R.id.tv_dlg_leave_record_cancel);
		builder.setView(view);

		mLeaveRecordDialog = builder.show();

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tv_dlg_leave_record_ok) {
					mRecordCancel = true;
					mIsRecording = false;
					((HomeActivity) getActivity()).doStopRecordVideo();

					callback.onConfirmed();
				}
				mLeaveRecordDialog.dismiss();
			}
		};

		okBtn.setOnClickListener(listener);
		cancelBtn.setOnClickListener(listener);
	}

	/**
	 * Text bubble for first-time tips, with fixed text size, colour and padding.
	 */
	private View createTipView(int text) {
		TextView view = new TextView(getActivity());
		view.setBackgroundResource(R.drawable.bg_radiu_toast);

		view.setText(text);
		view.setTextSize(18);
		view.setTextColor(Color.parseColor("#FA61A2"));
		int PADDING_HORIZONTAL = DensityUtil.dip2px(getActivity(), 20);
		int PADDING_VERTICAL = DensityUtil.dip2px(getActivity(), 4);
		view.setPadding(PADDING_HORIZONTAL, PADDING_VERTICAL, PADDING_HORIZONTAL, PADDING_VERTICAL);
		return view;
	}

	/**
	 * 
	 * a tips when first start AR.
	 * 
	 */
	private void showTipToast(View toastView, View parentView,
			boolean isAlignCenter) {
		Toast toast = new Toast(getActivity());

		// set diy view

		toast.setView(toastView);

		// set show duration
		toast.setDuration(Toast.LENGTH_SHORT);

		int xOffset = 0;

		toastView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		int width = toastView.getMeasuredWidth();
		int height = toastView.getMeasuredHeight();
		// set toast location, parent view's top
		int[] viewLocation = new int[2];
		parentView.getLocationOnScreen(viewLocation);
		if (isAlignCenter) {
			int viewWidth = parentView.getWidth();
			xOffset = width / 2 - viewWidth / 2;
		}
		int viewHeight = DensityUtil.dip2px(getActivity(), 30);
		int gravity = Gravity.TOP | Gravity.START;
		// Places the toast 30 dp above parentView's top edge and centred on it. With
		// isAlignCenter, the offset width/2 - parentWidth/2 moves the toast's left edge onto the
		// parent's. Example: a parent at x 100 and 80 wide with a 200-wide toast gives a centred x
		// of 140 - 100 = 40 and an aligned x of 60 + 40 = 100.
		toast.setGravity(gravity, xOffset + (viewLocation[0] + parentView.getWidth() / 2) - width / 2,
				viewLocation[1] - height - viewHeight);

		toast.show();
	}

	/**
	 * Action run once the user agrees to stop recording.
	 */
	private interface ActionCallback {

		public void onConfirmed();
	}

	/**
	 * Starts the comment loop with the first page.
	 */
	public void doGetComments() {
		Logger.LOGD(TAG + "do get comments");
		requestComments();

	}

	/**
	 * maxId is optional. A non-empty first value asks for the page after that id, and
	 * WHAT_UPDATE_COMMENT appends the result; without it, WHAT_GET_COMMENTS replaces the list. A
	 * null package or an empty comment string posts nothing.
	 */
	private void requestComments(final String... maxId) {
		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {
				CommentQueryInfo cqi = new CommentQueryInfo();
				cqi.setResourceId(mRandomInfo.resourceId);
				if ((maxId.length > 0) && !TextUtils.isEmpty(maxId[0])) {
					cqi.setMaxId(maxId[0]);
				}
				CommentPackage cp = getApp().getApi().getCommentPackage(cqi);
				if (cp == null) {
					Logger.LOGD(TAG + " comment data is null");
					return;
				}
				String commentStr = cp.commentString;
				if (!TextUtils.isEmpty(commentStr)) {
					Logger.LOGD(TAG + "send update message : " + commentStr);
					if ((maxId.length > 0) && !TextUtils.isEmpty(maxId[0])) {
						mHandler.obtainMessage(WHAT_UPDATE_COMMENT,
								commentStr).sendToTarget();
					} else {
						mHandler.obtainMessage(WHAT_GET_COMMENTS,
								commentStr).sendToTarget();
					}
				} else {
					Logger.LOGD(TAG + " comment data is null");
				}
			}
		});
	}

	/**
	 * Sends comment mCommentIndex to the 3D layer; an index past the end is logged and skipped.
	 * LoadUserAvatar gets the comment's logo and content and returns a bitmap, which is sent as
	 * JSON with its width, height and a Base64 PNG under icon.
	 */
	private void sendCommentBubble() {
		if ((mCommentInfos.size() - 1) < mCommentIndex) {
			Logger.LOGW(TAG + " sendShowCommentMessage error. commentInfos size "
					+ mCommentInfos.size() + ",mCurrentCommentIndex="
					+ mCommentIndex);
			return;
		}

		CommentInfo commentInfo = mCommentInfos.get(mCommentIndex);
		LoadUserAvatar loadUserAvatar = new LoadUserAvatar(getActivity(),
				HXConstant.getFileCachePath(getActivity()));
		loadUserAvatar.loadImage(getActivity(), commentInfo.logo,
				commentInfo.content, new LoadUserAvatar.IconFactoryCallback() {

					@Override
					public void getIcon(Bitmap bitmap) {
						JSONObject json = new JSONObject();
						try {
							json.put("width",
									bitmap.getWidth());
							json.put("height",
									bitmap.getHeight());

							ByteArrayOutputStream out = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
							String imageBase64 = Base64.encodeToString(
									out.toByteArray(), Base64.DEFAULT);
							json.put("icon", imageBase64);
							UnityMessageManager.showCommentImages(json
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Posted, so the dialog opens on the handler's thread, after a recording confirmation when one
	 * is needed.
	 */
	public void onThemeCommentClick() {
		mHandler.sendEmptyMessage(WHAT_SHOW_COMMENT_MODE);
	}

	/**
	 * Choice dialog for comment, map and cancel. Comment and map both need a login by preference
	 * and by HuanshiHXSDKHelper; when either is missing, the host's login dialog runs first and
	 * the choice continues on success. The dialog closes after any choice.
	 */
	public void showCommentDialog() {
		View view = View.inflate(getActivity(), R.layout.dlg_comment_way, null);
		TextView commentView = (TextView) view
				.findViewById(R.id.tv_dlg_comment_way_comment);
		TextView homeView = (TextView) view
				.findViewById(R.id.tv_dlg_comment_way_home);
		TextView cancelView = (TextView) view
				.findViewById(R.id.tv_dlg_comment_way_cancel);

		final EyegicNewDialog dlg = new EyegicNewDialog(getActivity(), 0, 0,
				view, R.style.style_alert_dialog);
		dlg.show();

		View.OnClickListener dlgCommentClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isLogin = mPrefs.getBoolean(
						"user_login_is_login", false);
				boolean isEmmLogin = HuanshiHXSDKHelper.getInstance()
						.isLogined();

				switch (v.getId()) {
				case R.id.tv_dlg_comment_way_comment:
					if (!isLogin || !isEmmLogin) {
						((HomeActivity) getActivity())
								.showUserCommentLoginDialog(new HomeActivity.CommentLoginCallBack() {

									@Override
									public void onLoginSuccess() {
										ARFragment.this.showCommentInputDialog();
									}
								});
					} else {
						showCommentInputDialog();
					}
					break;

				case R.id.tv_dlg_comment_way_home:
					if (!isLogin || !isEmmLogin) {
						((HomeActivity) getActivity())
								.showUserCommentLoginDialog(new HomeActivity.CommentLoginCallBack() {

									@Override
									public void onLoginSuccess() {
										ARFragment.this.openCommentMap();
									}
								});
					} else {
						openCommentMap();
					}

					break;

				default:
					break;
				}

				dlg.dismiss();
			}
		};

		commentView.setOnClickListener(dlgCommentClickListener);
		homeView.setOnClickListener(dlgCommentClickListener);
		cancelView.setOnClickListener(dlgCommentClickListener);
	}

	/**
	 * Creates a new input dialog each time and rebinds mCommentEditText and mCommentSendText, so
	 * the send click and WHAT_SHOW_COMMENT_DIALOG read the current ones.
	 */
	private void showCommentInputDialog() {
		View view = View.inflate(getActivity(), R.layout.dlg_comment_input,
				null);
		mCommentDialog = new Dialog(getActivity(),
				R.style.translateFullScreenDialog);
		mCommentDialog.setContentView(view);
		mCommentDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mCommentEditText = (EditText) view
				.findViewById(R.id.et_comment_input);
		mCommentSendText = (TextView) view
				.findViewById(R.id.tv_comment_send);
		mCommentEmptyView = view.findViewById(R.id.vv_comment_empty_view);

		mCommentSendText.setOnClickListener(this);
		mCommentEmptyView.setOnClickListener(this);
		mCommentDialog.show();

		// Focus and the soft keyboard are requested in a posted runnable, so the request comes
		// after show() has been processed.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mCommentEditText.setFocusable(true);
				mCommentEditText.requestFocus();
				EditTextUtil.showSoftInput(getActivity(), mCommentEditText);
			}
		});
	}

	/**
	 * Counts a look in the background, then opens the comment map with the resource's id, md5,
	 * icon, name, share URL and a title picked by language.
	 */
	private void openCommentMap() {
		postThemeLookTimes2();

		Intent intent = new Intent(getActivity(),
				ThemeCommentMapActivity.class);
		intent.putExtra("resource_id", mRandomInfo.resourceId);
		intent.putExtra("resource_md5", mRandomInfo.themePicMd5);
		intent.putExtra("theme_icon", mRandomInfo.mediaSrc);
		intent.putExtra("theme_name", mRandomInfo.resourceTagTitle);
		intent.putExtra("theme_share", mRandomInfo.mLookStatsShareUrl);
		intent.putExtra("theme_title", pickThemeTitle(mRandomInfo.mLookShareTitle));
		startActivity(intent);
	}

	private void postThemeLookTimes2() {
		ISARThreadPool.INSTANCE.execute(new Runnable() {

			@Override
			public void run() {
				String userId = ((HomeActivity) getActivity()).getSp()
						.getString("user_login_id", "");
				getApp().getApi().postThemeLookTimes(mRandomInfo.resourceId,
						userId);
			}
		});
	}

	/**
	 * The list is indexed by language only when it has at least three entries: 1 for Japanese, 2
	 * for English, otherwise 0, by mLocale's language. A single entry is used as it is; no entries
	 * or two entries fall back to the default string.
	 */
	private String pickThemeTitle(List<String> titles) {
		if ((titles == null) || (titles.size() == 0)) {
			return getString(R.string.view_share_email_text);
		}
		if (titles.size() == 1) {
			return titles.get(0);
		}
		if (titles.size() < 3) {
			return getString(R.string.view_share_email_text);
		}
		if (mLocale.getLanguage().equals(Locale.JAPAN.getLanguage())) {
			return titles.get(1);
		}
		if (mLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			return titles.get(2);
		}
		return titles.get(0);
	}

	/**
	 * Shows the two-page tip overlay, with images picked by the language preference: 0 is the
	 * system default, 1 China, 2 Japan, 3 English. Japanese and English get their own images;
	 * every other language gets the _cn pair.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initTipSwitcher() {
		mTipIndex = 0;
		Configuration config = getResources().getConfiguration();
		int localeType = getApp().getSp().getInt("app_state_switch_language",
                0);

		switch (localeType) {
		case 0:
			config.locale = Locale.getDefault();
			break;

		case 1:
			config.locale = Locale.CHINA;
			break;

		case 2:
			config.locale = Locale.JAPAN;
			break;

		case 3:
			config.locale = Locale.ENGLISH;
			break;

		default:
			break;
		}

		final int[] tipImages;
		if (config.locale.getLanguage().equals(Locale.JAPAN.getLanguage())) {
			tipImages = new int[] { R.drawable.icon_ar_tip_ja_1,
					R.drawable.icon_ar_tip_ja_2 };
		} else if (config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			tipImages = new int[] { R.drawable.icon_ar_tip_en_1,
					R.drawable.icon_ar_tip_en_2 };
		} else {
			tipImages = new int[] { R.drawable.icon_ar_tip_cn_1,
					R.drawable.icon_ar_tip_cn_2 };
		}

		// A ViewSwitcher holds only two children, so the factory is set only when none exist yet
		// from an earlier call.
		if (mTipSwitcher.getChildCount() == 0) {
			mTipSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

				@Override
				public View makeView() {
					ImageView view = new ImageView(getActivity());
					view.setBackgroundColor(0);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					view.setLayoutParams(params);
					return view;
				}
			});
		}

		mTipSwitcher.setImageResource(tipImages[mTipIndex]);
		mTipIndicatorLayout.getChildAt(mTipIndex).setAlpha(1);

		// A swipe right goes back and a swipe left goes forward, within indexes 0 and 1 only. The
		// current page's indicator is opaque and the one just left drops to 0.3 alpha. Returning
		// true consumes every touch on the switcher.
		mTipSwitcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchDownX = event.getX();
					break;

				case MotionEvent.ACTION_UP:
					float upX = event.getX();
					if ((upX > mTouchDownX) && (mTipIndex > 0)) {
						mTipSwitcher.setInAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.left_in));
						mTipSwitcher.setOutAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.right_out));
						mTipIndicatorLayout.getChildAt(mTipIndex).setAlpha(
								0.3f);
						mTipIndex--;

						mTipSwitcher.setImageResource(tipImages[mTipIndex]);
						mTipIndicatorLayout.getChildAt(mTipIndex).setAlpha(1);
					} else if ((upX < mTouchDownX) && (mTipIndex < 1)) {
						mTipSwitcher.setInAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.right_in));
						mTipSwitcher.setOutAnimation(AnimationUtils
								.loadAnimation(getActivity(),
										R.anim.left_out));

						mTipIndicatorLayout.getChildAt(mTipIndex).setAlpha(
								0.3f);
						mTipIndex++;

						mTipSwitcher.setImageResource(tipImages[mTipIndex]);
						mTipIndicatorLayout.getChildAt(mTipIndex).setAlpha(1);
					}
					break;

				default:
					break;
				}
				return true;
			}
		});

		mTipOkText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTipLayout.setVisibility(View.GONE);
			}
		});

		// An empty click listener makes the overlay consume taps, so they do not reach the
		// controls beneath.
		mTipLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mTipLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the title views and routes their clicks to onClick.
	 */
	private void initTitleViews() {
		mBackButton = (ImageButton) mRootView
				.findViewById(R.id.iv_frag_ar_title_back);
		mTitleLayout = (RelativeLayout) mRootView
				.findViewById(R.id.rl_frag_ar_title_content);
		mTitleCameraLayout = (RelativeLayout) mRootView
				.findViewById(R.id.rl_frag_ar_title_camera_action);
		mAuthorIconView = (RoundImageView) mRootView
				.findViewById(R.id.iv_frag_ar_title_author_icon);
		mThemeText = (TextView) mRootView
				.findViewById(R.id.tv_frag_ar_title_theme);
		mTipText = (TextView) mRootView.findViewById(R.id.tv_frag_ar_title_tip);
		mSwitchButton = (ImageButton) mRootView
				.findViewById(R.id.iv_frag_ar_title_switch);
		mFlashlightButton = (ImageButton) mRootView
				.findViewById(R.id.iv_frag_ar_title_flashlight);

		mBackButton.setOnClickListener(this);
		mAuthorIconView.setOnClickListener(this);
		mThemeText.setOnClickListener(this);
		mSwitchButton.setOnClickListener(this);
		mFlashlightButton.setOnClickListener(this);
	}

	/**
	 * Binds the bottom bar and routes each button to onClick.
	 */
	private void initBottomViews() {
		mBottomLayout = (RelativeLayout) mRootView
				.findViewById(R.id.rl_frag_ar_bottom_rl);
		mRecordTimeText = (TextView) mRootView
				.findViewById(R.id.tv_frag_ar_record_time);
		mScanView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_scan);
		mDefaultShareView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_default_share);
		mShowCaptureView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_show_capture);
		mShareView = (OvalImageView) mRootView
				.findViewById(R.id.oiv_frag_ar_bottom_share);
		mCaptureView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_capscreen);
		mFavorView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_favor);
		mRecordView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_record);
		mRecordProgressView = (RecodingProgressView) mRootView
				.findViewById(R.id.rpv_frag_ar_bottom_record_progress);
		mFavorNumText = (TextView) mRootView
				.findViewById(R.id.tv_frag_ar_bottom_favor_num);
		mErrorRecordView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_error_record);

		mScanView.setOnClickListener(this);
		mDefaultShareView.setOnClickListener(this);
		mShareView.setOnClickListener(this);
		mCaptureView.setOnClickListener(this);
		mFavorView.setOnClickListener(this);
		mRecordView.setOnClickListener(this);
		mRecordProgressView.setOnClickListener(this);
		mErrorRecordView.setOnClickListener(this);

		mFullscreenView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_bottom_fullscreen);
		mFullscreenView.setOnClickListener(this);
	}

	/**
	 * Binds the failure panel, float areas, image viewer and tip overlay, routing their clicks to
	 * onClick.
	 */
	private void initOtherViews() {
		mFloatScreenView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_float_screen);
		mScanFailedLayout = (RelativeLayout) mRootView
				.findViewById(R.id.inc_frag_ar_scan_failed);
		mResultText = (TextView) mRootView
				.findViewById(R.id.iv_frag_tip_top_text_result);
		mMoreText = (TextView) mRootView
				.findViewById(R.id.iv_frag_tip_top_text_more);
		mCloseText = (TextView) mRootView
				.findViewById(R.id.btn_frag_tip_top_text_close);
		mRescanText = (TextView) mRootView
				.findViewById(R.id.btn_frag_tip_top_text_rescan);

		mFloatButtonsLayout = (RelativeLayout) mRootView
				.findViewById(R.id.rl_frag_ar_float_buttons);
		mScaningView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_content_scaning);
		mRescanView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_content_rescan);
		mPageChangeTipView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_page_change_tip);
		mH5Text = (TextView) mRootView.findViewById(R.id.tv_frag_ar_content_h5);
		mPageMenu = (CharSlideMenu) mRootView
				.findViewById(R.id.csm_frag_ar_page_number);

		mRescanText.setOnClickListener(this);
		mCloseText.setOnClickListener(this);
		mRescanView.setOnClickListener(this);
		mH5Text.setOnClickListener(this);

		mFullScreenImageView = (ScaleImageView) mRootView
				.findViewById(R.id.iv_frag_ar_image_content);
		mImageViewLayout = (LinearLayout) mRootView
				.findViewById(R.id.inc_frag_ar_image_view);
		mImageCloseView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_image_close);
		mImageSaveView = (ImageView) mRootView
				.findViewById(R.id.iv_frag_ar_image_save);

		mFullScreenImageView.setOnClickListener(this);
		mImageCloseView.setOnClickListener(this);
		mImageSaveView.setOnClickListener(this);

		mWebViewLayout = (RelativeLayout) mRootView.findViewById(R.id.inc_frag_ar_web_view);
		mWebTitleLayout = (RelativeLayout) mRootView.findViewById(R.id.rl_web_title);
		mWebTitleLayout.setOnClickListener(this);

		mTipLayout = (RelativeLayout) mRootView.findViewById(R.id.inc_frag_ar_tip);
		mTipSwitcher = (ImageSwitcher) mRootView.findViewById(R.id.is_ar_tip_content);
		mTipIndicatorLayout = (LinearLayout) mRootView.findViewById(R.id.ll_ar_tip_indicator);
		mTipOkText = (TextView) mRootView.findViewById(R.id.tv_ar_tip_ok);

		mRootView.findViewById(R.id.tv_frag_ar_use_another).setOnClickListener(this);
	}

	/**
	 * 初始化定位组件
	 */
	private void initLocation() {
		// Each startLocation yields a single high-accuracy result.
		mLocationClient = new AMapLocationClient(getApp());
		mLocationOption = new AMapLocationClientOption();
		// 设置为高精度定位模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置单次定位
		mLocationOption.setOnceLocation(true);

		// 设置定位回调监听
		mLocationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation location) {
				// The client is stopped on each result, so every comment needs a fresh
				// startLocation.
				mLocationClient.stopLocation();
				if (location != null) {
					if (location.getErrorCode() == 0) {
						// Only a result with error code 0 is stored: country, latitude and
						// longitude as given, and province and city with one fixed character
						// removed.
						getApp().getSp().edit()
								.putString("user_comment_country", location.getCountry())
								.putString("user_comment_province", location.getProvince().replace("省", ""))
								.putString("user_comment_city", location.getCity().replace("市", ""))
								.putString("user_comment_lat", location.getLatitude()+"")
								.putString("user_comment_lon", location.getLongitude()+"").apply();
					}
				}
				// Posted even for a null or failed result, so the comment is always attempted.
				mHandler.obtainMessage(WHAT_SHOW_COMMENT_DIALOG, location)
						.sendToTarget();
			}
		};
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.setLocationListener(mLocationListener);
	}

	/**
	 * Applies a state to the views on the handler's thread. SCANNING, PREPARE_DISCOVER and
	 * SCANNING_FILE start from resetViews. The download and failure states change a few views on
	 * top of what is already showing, and the two visible states fill the title and bottom bars
	 * from mRandomInfo and queue first-time tips.
	 */
	private void updateStateView(final ARFragmentState mode) {
		Logger.LOGD(TAG + "arfragment state = " + mode + " & randomInfo is null = "
				+ (mRandomInfo == null));
		switch (mode) {
		case SCANNING:
			resetViews();
			mScaningView.setVisibility(View.GONE);
			mTitleCameraLayout.setVisibility(View.VISIBLE);
			mTipText.setVisibility(View.VISIBLE);
			mTipText.setText(R.string.ar_title_scaning);
			break;

		// Camera download: shows the rescan icon and, the first time, a tip pointing at it.
		case SCAN_DOWNLOAD:
			mScaningView.setVisibility(View.GONE);
			mRescanView.setVisibility(View.VISIBLE);
			mTipText.setText(R.string.ar_title_downloading);
			if (mPrefs.getBoolean("pre_show_rescan", true)) {
				Message message = mHandler.obtainMessage(WHAT_SHOW_FIRST_TIP,
						R.string.ar_tip_rescan, 0, mRescanView);
				mHandler.sendMessage(message);
				mPrefs.edit().putBoolean("pre_show_rescan", false)
						.apply();
			}
			break;

		// The failure panel text comes from the resources stored while WHAT_UPDATE_LAYOUT was
		// handled.
		case SCAN_FAILED:
			mScaningView.setVisibility(View.GONE);
			mRescanView.setVisibility(View.GONE);
			mResultText.setText(mFailedTitleRes);
			mMoreText.setText(mFailedTipRes);
			mScanFailedLayout.setVisibility(View.VISIBLE);
			mTipText.setText("");
			break;

		// Camera result: shows the scan button, while the fullscreen button stays hidden.
		case SCAN_VISIBLE:
			mTipText.setVisibility(View.GONE);
			mTitleCameraLayout.setVisibility(View.GONE);

			mThemeText.setText(mRandomInfo.resourceTagTitle);
			mTitleLayout.setVisibility(View.VISIBLE);
			mRescanView.setVisibility(View.GONE);
			mScanView.setVisibility(View.VISIBLE);

			mBottomLayout.setVisibility(View.VISIBLE);
			mFavorNumText.setText("" + mRandomInfo.collectionCount);
			if (mRandomInfo.isPraise) {
				mFavorView.setImageResource(R.drawable.btn_ar_favor_pressed);
			} else {
				mFavorView.setImageResource(R.drawable.btn_ar_favor_normal);
			}
			if (mPrefs.getBoolean("pre_show_record", true)) {
				mHandler.sendEmptyMessage(WHAT_SHOW_FIRST_RECORD);
				mPrefs.edit().putBoolean("pre_show_record", false).apply();
			}
			break;

		case PREPARE_DISCOVER:
			resetViews();
			break;

		case DISCOVER_DOWNLOAD:
			mTipText.setVisibility(View.VISIBLE);
			mTipText.setText(R.string.ar_title_downloading);
			break;

		// Discovery result: shows the fullscreen button instead of the scan button and, the first
		// time, also the swipe tip overlay.
		case DISCOVER_VISIBLE:
			mTipText.setVisibility(View.GONE);
			mTitleLayout.setVisibility(View.VISIBLE);
			mFullscreenView.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
			mThemeText.setText(mRandomInfo.resourceTagTitle);
			mFavorNumText.setText("" + mRandomInfo.collectionCount);
			if (mRandomInfo.isPraise) {
				mFavorView.setImageResource(R.drawable.btn_ar_favor_pressed);
			} else {
				mFavorView.setImageResource(R.drawable.btn_ar_favor_normal);
			}
			if (mPrefs.getBoolean("pre_show_record", true)) {
				mHandler.sendEmptyMessage(WHAT_SHOW_FIRST_RECORD);
				mPrefs.edit().putBoolean("pre_show_record", false).apply();
			}
			if (mPrefs.getBoolean("pre_show_virtual_action", true)) {
				mHandler.sendEmptyMessage(WHAT_SHOW_FIRST_VIRTUAL_ACTION);
				mPrefs.edit().putBoolean("pre_show_virtual_action", false).apply();
			}
			break;

		case SCANNING_FILE:
			resetViews();
			mTipText.setVisibility(View.VISIBLE);
			mTipText.setText(R.string.ar_title_scaning);
			break;

		default:

			break;
		}
	}

}
