/*
 * Runs the home screen of an AR app on top of ISARSDKActivity. It builds its own layout over the
 * SDK view through a two-step Handler chain (message 1005, then 1006) and switches pages through
 * HistoryController. SDK callbacks (the onIdeal* and ISAR* methods) may arrive off the main
 * thread, so most of them post Handler messages or runOnUiThread work. Scan state is held in
 * mIsScanning, mARState and mRetryCount, and an unmatched frame is retried up to ten times before
 * a failure page shows. It also reads the app-init info to offer an APK update or an activity
 * image, records screen videos and renames them by theme MD5, fills share requests, and signs
 * users in to the chat service, reacting when that account conflicts or is removed.
 */
package com.albeno.ar.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zallatia.yixun.redpacketgame.RedpacketGameManager;
import zallatia.yixun.redpacketgame.doGameShareListener;
import zallatia.yixun.redpacketgame.model.ShareInfo;
import zallatia.yixun.redpacketgame.onGameShareCallBack;
import zallatia.yixun.weather.WeatherManager;

import com.baidu.android.pushservice.PushManager;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.mitazo.ar.R;
import com.mitazo.ar.wxapi.TecentActivity;
import com.mitazo.ar.wxapi.WBAuthActivity;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.frag.ARFragment;
import com.albeno.ar.frag.ARFragment.ARFragmentState;
import com.albeno.ar.frag.ARWeatherFragment;
import com.albeno.ar.frag.ActivityImgDialogFragment;
import com.albeno.ar.frag.DiscoverFragment;
import com.albeno.ar.frag.HistoryFragment;
import com.albeno.ar.frag.OverlayFragment;
import com.albeno.ar.frag.PersonalFragment;
import com.albeno.ar.frag.PraisedFragment;
import com.albeno.ar.huanxinchat.HXInitHelper;
import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.receiver.NetworkBroadCastReceiver;
import com.albeno.ar.unity.ISARUnityMessageManager;
import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DBUtils;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.util.HistoryController;
import com.albeno.ar.util.NetworkUtil;
import com.albeno.ar.util.PermissionsChecker;
import com.albeno.ar.util.SystemUtils;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.ar.widget.EyegicLoadImageView;
import com.albeno.ar.widget.EyegicNewDialog;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.activity.ISARSDKActivity;
import com.albeno.sdk.activity.ISARVideoPlayerActivity;
import com.albeno.sdk.media.ISARAudioRecorder;
import com.albeno.sdk.model.ISARAppInitInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.ISARUnityTool;
import com.albeno.sdk.util.Logger;
import com.albeno.share.ShareApi;
import com.albeno.share.ShareError;
import com.albeno.share.ShareListener;
import com.albeno.share.SharePlatform;
import com.albeno.share.ShareType;
import com.albeno.share.WXAuthListener;
import com.albeno.share.content.BaseShareContent;
import com.albeno.share.platform.WeixinShareApi;
import com.unity3d.player.UnityPlayer;
import com.yixun.chat.utils.LocalUserInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Home Activity. It's main activity controller the ar, overlay page, and they both are fragment.
 */
public class HomeActivity extends ISARSDKActivity {

    /**
     * Prefix for every log line written by this activity.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Set by startScanning, startScanFromAlbum and startScanFromRandom. Cleared by stopScan,
     * handleSearchFailed and showScanFailed. The delayed starts and the 1008 retry check it, so a
     * stop made during their delay drops the pending search.
     */
    private boolean mIsScanning = false;
    /**
     * Null until onIdealKeyAuth or a background retry in checkAppInitInfo fills it.
     * checkAppUpdate, checkActivityImage, showUpdateDialog and initActivityWebView dereference it
     * unchecked, so they must run only after it is set. getWeatherU3DUrl and doShareActivity do
     * check for null.
     */
    private ISARAppInitInfo mAppInitInfo;
    /**
     * Counts init retries in checkAppInitInfo. It is reset to 0 on key-auth success and when a
     * network returns. Once it reaches 3 with the network up, the "init error" toast shows instead
     * of another retry.
     */
    private int mInitRetryCount;
    /**
     * Captured while the two loading dialogs are built. Each view is shown and hidden together
     * with its own dialog in Handler cases 1001 to 1004.
     */
    private EyegicLoadImageView mLoadingProgressView, mLoginProgressView;
    /**
     * Both dialogs are created in onCreate before message 1005 is sent, because Handler cases 1001
     * to 1004 use them without a null check.
     */
    private Dialog mLoadingDialog, mLoginLoadingDialog;
    /**
     * True between onPause and onResume. Message 1012 releases the wake lock only if the activity
     * is still paused when it runs.
     */
    private boolean mIsActivityPaused = false;
    /**
     * Read by onResume and onBackPressed. When it is set, they re-send message 1006, which pushes
     * the overlay page again, and then clear it.
     */
    private boolean mPendingHistoryPush = false;
    /**
     * Taken from the "add_tip_fragment_first" extra in onNewIntent, default true. When true, a
     * pending overlay push is handled in onResume; when false, it is handled on the next back
     * press instead.
     */
    private boolean mIsAddTipFragmentFirst = true;
    /**
     * Set by doStopRecordVideo and cleared by doStartRecordVideo. If it is still set when
     * ISARVideoRecordStarted arrives, the recording is stopped at once.
     */
    private boolean mStopRecordRequested = false;
    /**
     * False from doStartRecordVideo until ISARVideoRecordComplete. Its only use is to log a stop
     * that repeats an earlier one.
     */
    private boolean mIsRecordStoped = true;
    /**
     * True between ISARVideoRecordStarted and ISARVideoRecordComplete. While set, onPause keeps
     * the wake lock, and on completion the recorded file is handed to the AR or weather fragment.
     */
    private boolean mIsNeedCombineRecordingFile = false;
    /**
     * One-shot switch: isNeedPauseUnityPlayer skips a single pause when it is true, then resets it
     * to false.
     */
    private boolean mSkipPauseUnity = false; // Default false.
    /**
     * Page index last reported by the SDK. stopScan resets it to 0.
     */
    private int mPageIndex = 0;
    /**
     * Number of 1008 retries in the current scan. startScanning resets it; on reaching 10 it
     * resets to 0 and the scan fails with code 2002.
     */
    private int mRetryCount = 0;
    /**
     * Title lists taken from the matched theme. getShareTitle picks index 0, 1 or 2 by locale once
     * a list has at least three entries.
     */
    private List<String> mPictureShareTitle, mVideoShareTitle, mH5ShareTitle;
    /**
     * 0 means the AR fragment records, 1 means the weather fragment records. The start and
     * complete callbacks route by this value.
     */
    private int mRecordType = 0;
    /**
     * Set in ISARVideoRecordComplete to the renamed file. Share modes 4 and 9 attach it.
     */
    private String mRecordedVideoPath = "";
    /**
     * The three H5 fields are filled in onIdealGetAnimation only for themes shared as H5 with a
     * non-empty image URL. mAuthorId is also set by onAuthorClicked, and mResourceId feeds
     * doShareActivity.
     */
    private String mH5ShareImgPath = "", mH5ShareTargetUrl = "", mAuthorId = "", mResourceId = "";
    /**
     * Last album image path scanned, so reUploadFromAlbum can start the same file again.
     */
    private String mAlbumPicPath = "";

    /**
     * Application instance, cast in onCreate and exposed through getApp for the login API.
     */
    private IdseeARApplication mApp;
    /**
     * Set when the SDK hands over its player view in onIdealAddCustomView.
     */
    private UnityPlayer mUnityPlayer;
    /**
     * The fragment fields are created in Handler case 1005. Many methods below use mARFragment
     * without a null check, so they assume that message has already run.
     */
    private ARFragment mARFragment;
    private OverlayFragment mOverlayFragment;
    private PersonalFragment mPersionalFragment;
    private WeatherManager mWeatherManager;
    /**
     * FULL_WAKE_LOCK created in onCreate. acquireWakeLock and releaseWakeLock test isHeld, so
     * repeated calls do nothing.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms
     * finishes the activity.
     */
    private long mBackKeyDownTime;
    /**
     * Becomes true once the SDK supplies the Unity player. isUnityReady exposes it.
     */
    private boolean mIsUnityReady = false;

    /**
     * Kept in a field so the 2-second delayed stop in checkRecordPermission can reach the same
     * recorder.
     */
    private ISARAudioRecorder mAudioRecorder = null;//增加录音，使录音权限不用关闭
    /**
     * Non-null only while registered. unregisterNetworkReceiver nulls it, so a second unregister
     * is skipped.
     */
    private BroadcastReceiver networkStateReceiver;

    /** 版本更新提示 */
    private Dialog mUpdateDialog;
    /**
     * Views of the update dialog, looked up in showUpdateDialog and reused by the download task to
     * show progress or restore the buttons.
     */
    private LinearLayout mUpdateYesNoLayout;
    private LinearLayout mUpdateForceLayout;
    private RelativeLayout mUpdateProgressLayout;
    private TextView mUpdateProgressText;
    private ProgressBar mUpdateProgressBar;
    /**
     * An AsyncTask can execute only once, so a failed download replaces this task with a new
     * instance before the user retries.
     */
    private ApkDownloadTask mApkDownload;

    /**
     * Stored by showUserCommentLoginDialog and invoked from Handler case 1015 after the chat login
     * succeeds.
     */
    private CommentLoginCallBack mLoginCallBack;
    //当前语言，用作主题分享语言的匹配
    private Locale mCurLocale;

    // when begin to scan,mark it
    private ARFragment.ARFragmentState mARState;
    // when download theme ok,mark it
    private long mRecordStartTime;
    /**
     * Seconds since the epoch. doShareActivity subtracts mRecordStartTime (set on theme status 5);
     * for example, a start of 1000 and an end of 1042 give a duration of 42.
     */
    private long mRecordEndTime;

    /**
     * user account was removed
     **/
    private AlertDialog.Builder userRemovedBuilder;
    /**
     * show the dialog when user connect to server from another device
     **/
    private AlertDialog.Builder conflictBuilder;
    /**
     * account conflict
     **/
    public boolean isConflict = false;
    /**
     * whether the account removed / conflict dialogs were already shown
     **/
    private boolean isAccountRemovedDialogShow = false;
    /**
     * Stops checkAccountStatus from showing the conflict dialog a second time for the same intent
     * extra.
     */
    private boolean isConflictDialogShow = false;
    /**
     * Set once the removed-account dialog is built. It is saved in onSaveInstanceState and
     * returned by getCurrentAccountRemoved.
     */
    private boolean mIsCurrentAccountRemoved = false;

    /**
     * The handler is created during activity construction, so it binds to the main looper. Every
     * case below therefore runs on the UI thread, whichever thread sent the message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1007 and 1014 carry an Integer in obj; 1011 and 1013 use arg1; the others
            // carry no data.
            switch (msg.what) {
                case 1001: // show loading dialog
                    // The isShowing checks make show and hide idempotent, so repeated messages
                    // neither re-show nor double-dismiss a dialog.
                    if (!mLoadingDialog.isShowing()) {
                        mLoadingDialog.show();
                        mLoadingProgressView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1002: // hide loading dialog
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                        mLoadingProgressView.setVisibility(View.GONE);
                    }
                    break;
                case 1003: // show login loading dialog
                    if (!mLoginLoadingDialog.isShowing()) {
                        mLoginLoadingDialog.show();
                        mLoginProgressView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1004: // hide login loading dialog
                    if (mLoginLoadingDialog.isShowing()) {
                        mLoginLoadingDialog.dismiss();
                        mLoginProgressView.setVisibility(View.GONE);
                    }
                    break;
                case 1005: // init custom view
                    Logger.LOGD(TAG + " on add custom view");
                    // Undoes the flag that onResume adds.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                    ViewGroup content = ((ViewGroup) findViewById(android.R.id.content));
                    // act_home is added after the children already in the content frame, so it
                    // draws over the view the SDK placed there.
                    View view = getLayoutInflater().inflate(R.layout.act_home, null);
                    ViewGroup.LayoutParams params =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    content.addView(view, params);

                    // The fragments are created only here, after the layout exists. Any code that
                    // uses them must run after this message.
                    mOverlayFragment = new OverlayFragment();
                    mARFragment = new ARFragment();
                    mPersionalFragment = new PersonalFragment();

                    // initSDKConfig needs the Unity player from ISARUnityTool, which the SDK has
                    // set up by this point.
                    initSDKConfig();

                    // Chains straight to 1006 so the overlay page is pushed right after the layout
                    // is added.
                    mHandler.sendEmptyMessage(1006);
                    break;
                case 1006: // show custom view
                    Logger.LOGD(TAG + " MSG_SHOW_CUSTOM_VIEW");
                    (HistoryController.getInstance()).addToHistory(HomeActivity.this,
                        mOverlayFragment);
                    // A launch intent asking for weather mode opens the weather page on top of the
                    // overlay.
                    if (getIntent().getBooleanExtra("do_weather_mode", false)) {
                        doWeatherMode();
                    }
                    break;
                case 1007: // AR destroyed
                    // The type comes from onIdealARDestroyOk, or is 0 from startScanning when the
                    // scan was stopped before its delayed start.
                    handleDestroyResult((Integer) msg.obj);
                    break;
                case 1008: // retry search
                    // Each unmatched frame during a normal scan lands here. Retries 1 to 9 restart
                    // the search; the 10th resets the count and fails with 2002, the "search
                    // failed" tip.
                    mRetryCount++;
                    if (mRetryCount >= 10) {
                        mRetryCount = 0;
                        handleSearchFailed(2002);
                    } else if (mIsScanning) {
                        Logger.LOGD(TAG + " doScan mode restart search");
                        startScanARTheme();
                    }
                    break;
                case 1009: // start download
                    // Sent on theme status 2. Message 1010 is sent on theme status 5.
                    mARFragment.doStartDownloadAR();
                    break;
                case 1010: // start AR
                    mARFragment.doStartAR();
                    break;
                case 1011: // load AR time out
                    // arg1 0 shows the load-timeout tip (2016); any other value shows the
                    // download-error tip (2017). Both offer a retry.
                    if (msg.arg1 == 0) {
                        showScanFailed(2016);
                    } else {
                        showScanFailed(2017);
                    }
                    break;
                case 1012: // pause unity
                    // Sent 600 ms after a recording completes. onPause keeps the wake lock while a
                    // recording is being combined, so this releases it only if the activity is
                    // still paused.
                    if (mIsActivityPaused) {
                        Logger.LOGD(TAG + " MSG ON PAUSE UNITY");
                        releaseWakeLock();
                    }
                    break;
                case 1013: // search notice
                    if (msg.arg1 == 0) {
                    }
                    if (mOverlayFragment != null && mOverlayFragment.isVisible()) {
                    }

                    break;
                case 1014: // search failed
                    // The code comes from onIdealImageMatched or onIdealGetAnimation;
                    // showScanFailed maps it to a tip text.
                    int errorType = (Integer) msg.obj;
                    handleSearchFailed(errorType);
                    break;
                case 1015: // login info loaded
                    // Sent from the chat login success callback, which runs off the UI thread. The
                    // dialog is hidden only while the activity is not finishing; the stored
                    // callback runs either way.
                    SystemUtils.showStatusToast(HomeActivity.this, R.drawable.icon_success,
                        R.string.msg_login_success);
                    if (!isFinishing()) {
                        hideLoginLoadingDialog();
                    }

                    if (mLoginCallBack != null)
                        mLoginCallBack.onLoginSuccess();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.LOGD(TAG + " onCreate");

        // Drops saved fragment state under this key so the framework does not rebuild fragments;
        // fresh ones are made in message 1005.
        if (null != savedInstanceState) {
            savedInstanceState.remove("android:support:fragments");
        }

        // Uses the launch intent's account_conflict or account_removed extras to show the matching
        // dialog.
        checkAccountStatus();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on while scanning or loading a theme. It is taken and released only
        // through the guarded helpers below.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Unity-WakeLock");
        mApp = (IdseeARApplication) getApplication();
        mWeatherManager = new WeatherManager(this);
        // Location is started here and released in onDestroy.
        mWeatherManager.initLocation();

        // start Baidu push
        PushManager.startWork(getApplicationContext(), 0, "");

        // 0 uses the device default, 1 Chinese, 2 Japanese, 3 English. Any other value leaves the
        // current locale in place.
        int languageSetting = mSp.getInt("app_state_switch_language", 0);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (languageSetting) {
            case 0:
                config.locale = Locale.getDefault();
                break;
            case 1:
                // Chinese
                config.locale = Locale.CHINA;
                break;
            case 2:
                // Japan
                config.locale = Locale.JAPAN;
                break;
            case 3:
                // English
                config.locale = Locale.ENGLISH;
                break;
        }
        // Applied before any dialog is inflated, so the loading texts and later views use the
        // chosen language.
        resources.updateConfiguration(config, dm);
        // Kept so getShareTitle can choose the title entry that matches this language.
        mCurLocale = config.locale;

        /** 创建loading窗口 **/
        mLoadingDialog = createLoadingDialog(this, R.string.phone_regist_loading);
        // Both dialogs are built here because Handler cases 1001 to 1004 use them without a null
        // check.
        mLoginLoadingDialog = createLoginLoadingDialog(this, R.string.msg_is_logining);
        // The receiver and listener are unregistered in onDestroy.
        HXInitHelper.getInstance().registerHuanxinReceiver(this, new HomeMessageReceiver(),
                new HomeConnectionListener());
        // The layout is built from a queued message, so it runs after onCreate, including the
        // superclass setup, has returned.
        mHandler.sendEmptyMessage(1005);

    }

    /**
     * Inflates the shared loading layout, sets the status text from the string id, and returns a
     * 120 dp square dialog that a touch outside cannot dismiss. As a side effect it stores the
     * progress view in mLoadingProgressView.
     */
    private Dialog createLoadingDialog(Context context, int msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dlg_loading_nomal, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        TextView tv = (TextView) v.findViewById(R.id.tv_dlg_staus);
        Resources res = getResources();
        String dialog_staus_string = res.getString(msg);
        tv.setText(dialog_staus_string);
        mLoadingProgressView = (EyegicLoadImageView) v.findViewById(R.id.iv_progress_loading);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = DensityUtil.dip2px(120.0F);
        lp.height = DensityUtil.dip2px(120.0F);
        dialog.setContentView(layout, lp);
        return dialog;
    }

    /**
     * Same build as createLoadingDialog, except that the progress view goes into
     * mLoginProgressView.
     */
    private Dialog createLoginLoadingDialog(Context context, int id) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dlg_loading_nomal, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        TextView tv = (TextView) v.findViewById(R.id.tv_dlg_staus);
        Resources res = getResources();
        String dialog_staus_string = res.getString(id);
        tv.setText(dialog_staus_string);
        mLoginProgressView = (EyegicLoadImageView) v.findViewById(R.id.iv_progress_loading);
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = DensityUtil.dip2px(120.0F);
        lp.height = DensityUtil.dip2px(120.0F);
        dialog.setContentView(layout, lp);
        return dialog;
    }

    @Override
    public void onIdealKeyAuth(int code) {
        // Only code 0 starts the init check; any other code is ignored here.
        if (code == 0) {
            mInitRetryCount = 0;
            Logger.LOGD(TAG + " onIdealKeyAuth====== mAppInitInfo = getAppInitInfo()");
            mAppInitInfo = getAppInitInfo();
            Logger.LOGD(TAG + " onIdealKeyAuth====== mAppInitInfo:" + mAppInitInfo);
            checkAppInitInfo();
        }
    }

    /**
     * Decides the next step from the init info: if present, check for an update; if missing with
     * the network up and fewer than 3 retries, call init again on the thread pool and recurse; if
     * offline, wait for connectivity; otherwise show an error. For example, three failed inits
     * with the network up raise the count to 1, 2 and 3, and the fourth check shows "init error".
     * The recursion runs on a pool thread.
     */
    private void checkAppInitInfo() {
        Logger.LOGD(TAG + " checkAppInitInfo ==== mAppInitInfo:" + mAppInitInfo);
        boolean isNetworkConnected = NetworkUtil.isNetWorkAvaliable(this);

        if (null != mAppInitInfo) {
            checkAppUpdate();
        } else if (isNetworkConnected && mInitRetryCount < 3) {
            // 如果网络是好的，则重试init接口
            ISARThreadPool.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    mInitRetryCount++;
                    mAppInitInfo = doAppInit();
                    checkAppInitInfo();
                }
            });
        } else if (!isNetworkConnected) {
            // 注册BroadcastReceiver监听网络状态变化
            registerNetworkReceiver();
        } else {
            // Posted to the UI thread because this branch can be reached from a pool thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ISARTipsUtil.makeToast(HomeActivity.this, "init error", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    private void unregisterNetworkReceiver() {
        if (null != networkStateReceiver) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
    }


    private void registerNetworkReceiver() {
        networkStateReceiver =
            new NetworkBroadCastReceiver(this, new NetworkBroadCastReceiver.MyNetworkCallback() {

                @Override
                public void onSuccess(Context context, NetworkInfo info) {
                    // Only Wi-Fi or mobile connections restart init. The receiver removes itself
                    // afterwards, so it handles a single reconnection.
                    int networkType = info.getType();
                    if (networkType == ConnectivityManager.TYPE_WIFI
                        || networkType == ConnectivityManager.TYPE_MOBILE) {
                        mInitRetryCount = 0;
                        mAppInitInfo = getAppInitInfo();
                        checkAppInitInfo();
                        if (null != mOverlayFragment) {
                        }
                        unregisterNetworkReceiver();
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, intentFilter);
    }

    /**
     * Resets the mobile-data consent on every init, so showConnectionDialog asks again. A
     * non-empty APK URL with mForceUpdate other than "0" shows the update dialog after 5 s; only
     * otherwise is the activity image checked.
     */
    private void checkAppUpdate() {
        mSp.edit().putBoolean("app_state_use_rate_download", false).apply();
        if (!TextUtils.isEmpty(mAppInitInfo.mApkUrl) && !mAppInitInfo.mForceUpdate.equals("0")) {
            // 延迟5秒显示版本更新提示
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog();
                }
            }, 5000);
        } else {
            checkActivityImage();
        }
    }

    private void checkActivityImage() {
        // The stored value is the update time of the last activity image shown, so each image
        // appears once per update time.
        final String prefActivityImg =
            mSp.getString("pre_show_activity_img", "");
        Logger.LOGD(TAG + " checkActivityImageShow prefActivityImg:" + prefActivityImg);
        if (!prefActivityImg.equals(mAppInitInfo.mActivityUpdateTime)
            && !TextUtils.isEmpty(mAppInitInfo.mActivityUrl)) {
            // When the loader returns null, nothing is stored, so a later init tries again.
            if (null == ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(mAppInitInfo.mActivityImg)) {
                Logger.LOGD(TAG + " checkActivityImageShow can not download image.");
            } else {
                mSp.edit().putString("pre_show_activity_img",
                    mAppInitInfo.mActivityUpdateTime).apply();
                // 延迟1秒显示弹窗
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showActivityImgDialog();
                    }
                }, 1000);
            }
        }
    }

    public void showActivityImgDialog() {
        // Passes the image URL string, not a bitmap, under "activity_img_bmp". The dialog opens
        // only when mActivityUrl is non-null and mActivityImg is not empty.
        if (null != mAppInitInfo.mActivityUrl
            && !"".equals(mAppInitInfo.mActivityImg)) {
            Logger.LOGD(TAG + " showActivityImgDialog");
            FragmentManager fm = getFragmentManager();
            ActivityImgDialogFragment newFragment = new ActivityImgDialogFragment();
            Bundle args = new Bundle();
            args.putString("activity_img_bmp", mAppInitInfo.mActivityImg);
            newFragment.setArguments(args);
            // Show the dialog.
            newFragment.show(fm.beginTransaction(),
                "ActivityImgDialogFragment");
        }
    }

    private void showUpdateDialog() {
        // Builds the update dialog from mAppInitInfo. mForceUpdate "1" shows only the
        // non-cancelable force button; "2" shows cancel and update buttons; other values show
        // neither button group.
        mUpdateDialog = new Dialog(this, R.style.translateFullScreenDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dlg_version_update, null);
        mUpdateYesNoLayout = (LinearLayout) dialogView.findViewById(R.id.ll_version_update_yes_no);
        mUpdateForceLayout = (LinearLayout) dialogView.findViewById(R.id.ll_version_update_should);
        mUpdateProgressLayout =
            (RelativeLayout) dialogView.findViewById(R.id.ll_version_update_progress);
        TextView updateContent = (TextView) dialogView.findViewById(R.id.tv_version_update_content);
        mUpdateProgressText = (TextView) dialogView.findViewById(R.id.tv_version_update_progress);
        mUpdateProgressBar = (ProgressBar) dialogView.findViewById(R.id.pb_version_update_progress);
        updateContent.setText(((mAppInitInfo.mUpdateContent)));

        // A new task is made for each dialog because an AsyncTask can execute only once.
        mApkDownload = new ApkDownloadTask();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_update_cancel://取消
                        mUpdateDialog.dismiss();
                        break;
                    case R.id.btn_update_update://是否更新
                        // Without a network the click only toasts, and the dialog stays as it is.
                        if (!ISARNetUtil.isNetworkConnected(mContext)) {
                            ISARTipsUtil.showShortToast(mContext, R.string.connect_failuer_toast);
                            return;
                        }
                        // Once the optional download starts, the dialog can no longer be
                        // cancelled.
                        mUpdateDialog.setCancelable(false);
                        mUpdateYesNoLayout.setVisibility(View.GONE);
                        mUpdateProgressLayout.setVisibility(View.VISIBLE);
                        // Parameters are the download URL and then the target path; downloadApk
                        // reads them in that order.
                        mApkDownload.execute(
                            new String[] {
                                    mAppInitInfo.mApkUrl, HanXiangConstants.APP_UPDATE_APK
                            });
                        break;
                    case R.id.btn_update_should_update://强制更新
                        if (!ISARNetUtil.isNetworkConnected(mContext)) {
                            ISARTipsUtil.showShortToast(mContext, R.string.connect_failuer_toast);
                            return;
                        }
                        mUpdateForceLayout.setVisibility(View.GONE);
                        mUpdateProgressLayout.setVisibility(View.VISIBLE);
                        mApkDownload.execute(
                            new String[] {
                                    mAppInitInfo.mApkUrl, HanXiangConstants.APP_UPDATE_APK});
                        break;
                    default:
                        break;
                }
            }
        };

        switch (Integer.parseInt(mAppInitInfo.mForceUpdate)) {
            case 1:
                mUpdateDialog.setCancelable(false);
                mUpdateForceLayout.setVisibility(View.VISIBLE);
                TextView shouldUpdate =
                    (TextView) dialogView.findViewById(R.id.btn_update_should_update);
                shouldUpdate.setOnClickListener(onClickListener);
                break;
            case 2:
                mUpdateYesNoLayout.setVisibility(View.VISIBLE);
                // 取消
                TextView cancl = (TextView) dialogView.findViewById(R.id.btn_update_cancel);
                // 即刻下载
                TextView update = (TextView) dialogView.findViewById(R.id.btn_update_update);

                cancl.setOnClickListener(onClickListener);
                update.setOnClickListener(onClickListener);
                break;
            default:
                break;
        }

        mUpdateDialog.setContentView(dialogView);
        mUpdateDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so checkAccountStatus and message 1006 read the new extras.
        setIntent(intent);
        boolean isAlbum = intent.getBooleanExtra("album_is_album", false);
        if (isAlbum) {
            // A missing "album_canceled" extra counts as cancelled, so only an explicit false
            // starts a scan.
            boolean isCanceld = intent.getBooleanExtra("album_canceled", true);
            if (!isCanceld) {
                String albumPath = intent.getStringExtra("album_pic_path");
                if (new File(albumPath).exists()) {
                    Logger.LOGD(TAG + " onNewIntent file exist=" + albumPath);
                    startScanFromAlbum(albumPath);
                } else {
                    Logger.LOGW(TAG + " onNewIntent file not exist=" + albumPath);
                    // A path to a missing file shows the search-failed tip instead of scanning.
                    showScanFailed(2002);
                }
            }
        }

        if (intent.getBooleanExtra("do_weather_mode", false)) {
            doWeatherMode();
        }

        Logger.LOGD(TAG + " onNewIntent-----------------");
        // Reset from each new intent; a missing extra means true.
        mIsAddTipFragmentFirst =
            intent.getBooleanExtra("add_tip_fragment_first", true);

        Logger.LOGD(TAG + " onNewIntent() isConflict: "
            + getIntent().getBooleanExtra("account_conflict", false)
            + " isConflictDialogShow: " + isConflictDialogShow);
        checkAccountStatus();
    }

    private void checkAccountStatus() {
        // A conflict takes precedence over a removal, and each dialog shows at most once per flag.
        if (getIntent().getBooleanExtra("account_conflict", false)
            && !isConflictDialogShow) {
            showAccountConflictDialog();
        } else if (getIntent().getBooleanExtra("account_removed", false)
            && !isAccountRemovedDialogShow) {
            showAccountRemovedDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.LOGD(TAG + " curTagName : "
            + HistoryController.getInstance().getCurFragmentTagName());
        // Re-adds the flag that message 1005 cleared when the layout was built.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        UnityMessageManager.checkCameraCanOpen();
        // Runs only when mIsAddTipFragmentFirst is true; otherwise the pending push waits for
        // onBackPressed. The record-permission probe runs with it, and any exception from the
        // probe is only printed.
        if (mPendingHistoryPush && mIsAddTipFragmentFirst) {
            mHandler.sendEmptyMessage(1006);
            mPendingHistoryPush = false;
            try {
                checkRecordPermission();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mIsActivityPaused = false;
        // onPause may have released the lock, so a scan still in progress takes it again.
        if (mIsScanning) {
            acquireWakeLock();
        }
        checkLoginStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityPaused = true;
        // A recording still being combined keeps the screen lock. Message 1012 releases it later
        // if the activity is still paused.
        if (!mIsNeedCombineRecordingFile) {
            releaseWakeLock();
        }
        Logger.LOGD(TAG + " onPause mIsNeedCombineRecordingFile=" + mIsNeedCombineRecordingFile);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.LOGD(TAG + " onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.LOGD(TAG + " onDestroy");
        // Releases the wake lock, history and chat receiver, and location, which were set up in
        // onCreate.
        releaseWakeLock();
        (HistoryController.getInstance()).onDestroy(this);
        HXInitHelper.getInstance().unregisterHuanXinReceiver(this);
        mWeatherManager.destroyLocation();
    }

    @Override
    public void onBackPressed() {
        // When the overlay push was deferred to the back key, this press only performs it.
        if (!mIsAddTipFragmentFirst && mPendingHistoryPush) {
            mHandler.sendEmptyMessage(1006);
            mPendingHistoryPush = false;
            return;
        }
        int count = (HistoryController.getInstance()).getHistoryCount();
        Logger.LOGD(TAG + " onKeyDown count----------------:" + count);
        String backStackEntry =
            HistoryController.getInstance().getCurFragmentTagName();
        Logger.LOGD(TAG + " backstackEntry=" + backStackEntry);

        FragmentManager fm = getFragmentManager();

        // More than one history entry means a page sits above the base. With the AR page on top,
        // the press first closes an open image, then stops a recording, and otherwise stops the
        // scan and shows the loading dialog. That dialog is hidden, and the page removed, when the
        // destroy result arrives in handleDestroyResult.
        if (count > 1) {
            if (mARFragment.getFragmentTagName().equals(backStackEntry)) {
                if (mARFragment.isImageViewVisible()) {
                    mARFragment.hideImageView();
                } else if (mARFragment.mIsRecording) {
                    doStopRecordVideo();
                    Logger.LOGD(TAG + " onkeydown checkARFragment");
                } else {
                    mARFragment.resetViews();
                    stopScan(1);
                    showLoadingDialog();
                    Logger.LOGD(TAG + " mARFragment.isHidden()----------------:"
                        + mARFragment.isHidden());
                }
            } else {
                Object top = fm.findFragmentByTag(backStackEntry);
                // A discover page with a search to cancel consumes the press without leaving.
                if (top instanceof DiscoverFragment && ((DiscoverFragment) top).isNeedCancelSearch()) {
                    return;
                }
                (HistoryController.getInstance()).removeTop(fm);
            }
        } else if (mOverlayFragment == null
            || !mOverlayFragment.getFragmentTagName().equals(backStackEntry)
            || !mOverlayFragment.checkARPage()) {
            // Reached at the base page unless the overlay's checkARPage handles the press.
            long curTime = System.currentTimeMillis();
            // For example, a first press at 10000 ms shows the toast; a press at 11500 ms (1500 ms
            // later) exits; a press at 12500 ms (2500 ms later) only shows the toast again and
            // restarts the window.
            if (curTime - mBackKeyDownTime > 2 * 1000) {
                ISARTipsUtil.showShortToast(mContext, R.string.view_home_back_click);
                mBackKeyDownTime = curTime;
            } else {
                HistoryController.getInstance().onDestroy();
                finish();
            }
        }
    }

    private void checkRecordPermission() {
        Logger.LOGD(TAG + " checkRecordPermission ");
        // If RECORD_AUDIO does not read as granted, a short recording to a.aac is started and
        // stopped 2 s later. Any exception is caught by the caller in onResume.
        int perm = mContext.checkCallingPermission(Manifest.permission.RECORD_AUDIO);
        boolean recordGranted = (perm == PackageManager.PERMISSION_GRANTED);
        Logger.LOGD(TAG + " checkRecordPermission perm=" + perm + "," + recordGranted);
        if (!recordGranted) {
            mAudioRecorder = new ISARAudioRecorder();
            mAudioRecorder.startAudioRecorder(HDARConstants.APP_VIDEO_DIRECTORY + "/a.aac");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mAudioRecorder) {
                        mAudioRecorder.stopAudioRecoder();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onIdealAddCustomView(UnityPlayer view) {
        Logger.LOGD(TAG + " addCustomView " + view);
        // The player reference and ready flag are the only state this callback sets.
        mUnityPlayer = view;
        mIsUnityReady = true;
        if ((HistoryController.getInstance()).getHistoryCount() > 1) {
        }
    }

    public boolean isUnityReady() {
        return mIsUnityReady;
    }

    private void initSDKConfig() {
        // The matched-sound switch defaults to on. Local recognition, free mode and paging are
        // turned on; moving objects is turned off.
        setPlayARMatchedSound(mSp.getBoolean("app_state_use_ar_audio_effect", true));
        setARLocalRecognition(true);
        setARObjectSupportFreeMode(true);
        setARObjectSupportPaging(true);
        setARObjectSupportMove(false);

        Logger.LOGD("initSDKConfig=====>>" + (ISARUnityTool.getInstance().getUnityPlayer()));
        RedpacketGameManager manager =
            new RedpacketGameManager(this, ISARUnityTool.getInstance().getUnityPlayer(),
                WeixinShareApi.WEIXIN_APP_ID);

        // The manager's share callback receives the auth and share results that the listener below
        // gets back from ShareApi.
        final onGameShareCallBack callBack = manager.getOnGameShareCallBack();
        manager.setDoShareListener(new doGameShareListener() {

            @Override
            public void getGameAuthor() {
                ShareApi.wxAuth(HomeActivity.this, new WXAuthListener() {

                    @Override
                    public void setAuthorWxCode(String wxCode) {
                        // The auth code or a cancel is passed straight back to the game.
                        callBack.onGetAuthorCode(wxCode);
                    }

                    @Override
                    public void onAuthorCancel() {
                        callBack.onAuthorCancel();
                    }
                });

            }

            @Override
            public void doShare(ShareInfo shareInfo) {
                BaseShareContent shareContent =
                    new BaseShareContent(shareInfo.getShareText(), "", shareInfo
                        .getShareImagePath(), shareInfo.getShareUrl(), null, null, "");

                // isAllFriends picks SharePlatform.WEIXIN_PYQ; otherwise the share goes to
                // SharePlatform.WEIXIN, always as a link.
                SharePlatform platform =
                    shareInfo.isAllFriends() ? SharePlatform.WEIXIN_PYQ : SharePlatform.WEIXIN;
                ShareApi.share(HomeActivity.this, platform, shareContent, new ShareListener() {

                    @Override
                    public void onComplete() {
                        callBack.onShareSuccess();
                    }

                    @Override
                    public void onCancel() {
                        callBack.onShareCancel();
                    }

                    @Override
                    public void onError(ShareError error) {
                        callBack.onShareError(error.errorCode, error.errorMessage);
                    }
                }, ShareType.SHARE_LINK);
            }
        });

        setRedpacketGameListener(manager);
    }

    @Override
    public void onIdealThemeStatus(int type) {
        // Status 0 releases the screen lock. Status 2 takes it and starts the download. Status 5
        // stamps the start time in seconds, logs the download, then starts AR. Other statuses do
        // nothing.
        switch (type) {
            case 0:
                releaseWakeLock();
                break;
            case 2:
                acquireWakeLock();
                mHandler.sendEmptyMessage(1009);
                break;
            case 5:
                mRecordStartTime = System.currentTimeMillis() / 1000;
                synchronized (this) {
                    // The MD5 is copied under the lock so the background log uses the value
                    // current now; stopScan later sets the field to null.
                    final String md5 = mThemePicMD5;
                    ISARThreadPool.INSTANCE.execute(new Runnable() {
                        @Override
                        public void run() {
                            (EyegicUserLog.getInstance()).saveActionDownloadTpl(
                                System.currentTimeMillis() - mAppStartedTime, md5);
                        }
                    });
                }
                mHandler.sendEmptyMessage(1010);
                break;
            default:
                break;
        }
    }

    @Override
    public void onIdealImageMatched(int status) {
        Logger.LOGD(TAG + " onIdealImageMatched " + status);
        // 1 shows a cancel toast. 3 fails with 2004 (out of area). -1 retries through 1008, except
        // when scanning a file or preparing a discover scan, which fail at once with 2002.
        // Unlisted statuses fail with 2003 when offline, else 2016. Status 0 does nothing.
        switch (status) {
            case 0:
                break;
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ISARTipsUtil.makeToast(HomeActivity.this, "scan cancel", Toast.LENGTH_SHORT);
                    }
                });
                break;
            case 3:
                mHandler.obtainMessage(1014, 2004).sendToTarget();
                break;
            case -1:
                switch (mARState) {
                    case SCANNING:
                        mHandler.sendEmptyMessage(1008);
                        break;
                    case SCANNING_FILE:
                    case PREPARE_DISCOVER:
                        mHandler.obtainMessage(1014, 2002).sendToTarget();
                        break;
                    default:
                        mHandler.sendEmptyMessage(1008);
                        break;
                }
                break;
            default:
                if (!NetworkUtil.isNetWorkAvaliable(this)) {
                    mHandler.obtainMessage(1014, 2003).sendToTarget();
                } else {
                    mHandler.obtainMessage(1014, 2016).sendToTarget();
                }
                break;
        }
    }

    @Override
    public void onIdealGetRecogniseWays(final String way, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the "isar_sdk_web" way is handled: the URL opens in a web page and AR
                // recognition is closed.
                if (way.equals("isar_sdk_web")) {
                    WebViewActivity.loadUrl(HomeActivity.this, url, getResources().getString(R.string.ar_title_loading), null);
                    mARFragment.setARRecogniseClose();
                }
            }
        });
    }

    @Override
    public void onIdealUnityPlayerPaused(int status) {
        Logger.LOGD(TAG + " onIdealUnityPlayerPaused " + status);
        // Status 0 schedules message 1013 after 2 s; any other status cancels a pending one.
        if (status == 0) {
            final Message msg = mHandler.obtainMessage(1013, 0, 0);
            mHandler.sendMessageDelayed(msg, 2000);
        } else {
            mHandler.removeMessages(1013);
        }
    }

    @Override
    public void onIdealARPageCount(final int count) {
        Logger.LOGD(TAG + " idealARPageCount=" + count);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because the SDK may call back from another thread.
                mARFragment.setPagesCount(count);
            }
        });
    }

    @Override
    public void onIdealARShowPageIndex(int index) {
        Logger.LOGD(TAG + " idealARShowPageIndex=" + index);
        // Stored before posting; the runnable reads the field when it runs, so it shows the latest
        // index.
        mPageIndex = index;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mARFragment.showPageIndex(mPageIndex);
            }
        });
    }

    @Override
    public void onIdealGetAnimation(boolean state, ISARRandomInfo randomInfo, int msg) {
        // On success, stores the matched theme's MD5, author, resource and share titles, and
        // records the scan in history. For H5 shares, the image is fetched on the pool, and
        // mH5ShareImgPath is set to the cache directory plus the MD5 of the image URL.
        if (state) {
            mARFragment.setARRandomInfo(randomInfo);
            mARFragment.setSimilarMd5(getSimilarMD5());
            Logger.LOGD("HomeActivity onIdealGetAnimation info=" + randomInfo.toString());
            DBUtils.updateScanHistory(mContext, randomInfo);
            mThemePicMD5 = randomInfo.themePicMd5;
            mAuthorId = randomInfo.mEditorId;
            mResourceId = randomInfo.resourceId;
            mPictureShareTitle = randomInfo.getmPictureShareTitle();
            mVideoShareTitle = randomInfo.getmVideoShareTitle();
            mARFragment.setArFullScreenImagePath(mBackgroundImgPath);
            Logger.LOGD(TAG + " doGetAnimation randomInfo:" + randomInfo.toString());
            if (randomInfo.isShareAsH5) {
                if (!TextUtils.isEmpty(randomInfo.getmH5ShareImgUrl())) {
                    final String shareImgUrl = randomInfo.getmH5ShareImgUrl();
                    ISARThreadPool.INSTANCE.execute(new Runnable() {
                        @Override
                        public void run() {
                            ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(shareImgUrl);
                        }
                    });

                    String shareImgKey = HDARStringUtil.getMD5(shareImgUrl);
                    mH5ShareImgPath = HDARConstants.APP_CACHE_DIRECTORY + File.separator + shareImgKey;
                    mH5ShareTargetUrl = randomInfo.getmH5ShareTargetUrl();
                    mH5ShareTitle = randomInfo.getmH5ShareTitle();
                }
            }

        } else {
            // On failure, msg 4 maps to 2005 (no content), msg 5 to 2006 (bad request), and
            // anything else to 2003 (network).
            switch (msg) {
                case 4:
                    mHandler.obtainMessage(1014, 2005).sendToTarget();
                    break;
                case 5:
                    mHandler.obtainMessage(1014, 2006).sendToTarget();
                    break;
                default:
                    mHandler.obtainMessage(1014, 2003).sendToTarget();
                    break;
            }
        }
    }

    @Override
    public boolean onIdealARTouchAction(String action) {
        // Touches reach the fragment only while it is visible, but the action is reported as
        // handled either way.
        if (mARFragment.isVisible()) {
            mARFragment.doARTouchEvent(action);
        }
        return true;
    }

    @Override
    public void onIdealARDestroyOk(int type) {
        // Moved to the UI thread through message 1007.
        mHandler.obtainMessage(1007, type).sendToTarget();
    }

    @Override
    public void onIdealLoadTimeOut(int type) {
        Logger.LOGD("onIdealLoadTimeOut ======>>status:" + type);
        // The type becomes arg1, which picks the timeout or download-error tip.
        mHandler.obtainMessage(1011, type, 0).sendToTarget();
    }

    @Override
    public void pauseUnityPlayer() {
        super.pauseUnityPlayer();
    }

    @Override
    public void resumeUnitPlayer() {
        super.resumeUnitPlayer();
    }

    public IdseeARApplication getApp() {
        return mApp;
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    @Override
    public String getArCameraImagePath() {
        return super.getArCameraImagePath();
    }

    @Override
    public UnityPlayer findUnityView(View view) {
        return super.findUnityView(view);
    }

    /**
     * Both coordinates stay 0.0 until setLocationArea receives two non-empty strings.
     */
    private double mLongitude;
    private double mLatitude;

    public void setLocationArea(String longitude, String latitude) {
        // An empty value on either side keeps the previous pair; a non-numeric string makes
        // parseDouble throw.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            mLongitude = Double.parseDouble(longitude);
            mLatitude = Double.parseDouble(latitude);
        }
    }

    public void removeTopFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        (HistoryController.getInstance()).removeTop(fragmentManager);
    }

    public void PlayFloatMovie(String path) {
        if (!path.startsWith("http://")) {
            path = ISARNetUtil.getResourceUrlFromMD5(path);
        }
        Logger.LOGD(TAG + "  PlayFullScreenMovie:" + path);

        Intent i = new Intent(this, ISARVideoPlayerActivity.class);
        i.putExtra("ideal_video_path", path);
        i.putExtra("ideal_video_float", true);
        startActivity(i);
    }


    /**
     * Synchronized with the stop and complete handlers. Clearing the stop request lets
     * ISARVideoRecordStarted go ahead unless a stop comes first.
     */
    public synchronized void doStartRecordVideo(int type) {
        Logger.LOGD(TAG + " start record-------- start " + type);
        mRecordType = type;
        //调用unity中start录屏
        ISARUnityMessageManager.startScreenRecording();
        mStopRecordRequested = false;
        mIsRecordStoped = false;
    }

    public synchronized void doStopRecordVideo() {
        Logger.LOGD(TAG + " stop record");
        // A repeated stop is only logged and is still sent to Unity.
        if (mIsRecordStoped) {
            Logger.LOGW(TAG + " doStopRecordVideo stopped already.");
        }
        ISARUnityMessageManager.stopScreenRecording();
        // Marks the stop so a started callback that arrives afterwards stops the recording at
        // once.
        mStopRecordRequested = true;
    }


    public void doShareActivity(SharedInfo sharedInfo) {
        mRecordEndTime = System.currentTimeMillis() / 1000;
        // The duration in seconds covers the span from theme status 5 to this share.
        long recordedDuration = mRecordEndTime - mRecordStartTime;
        sharedInfo.setmActivityResourceId(mResourceId);
        sharedInfo.setmActivityARDuratoin(recordedDuration);
        Logger.LOGD(" doShareActivity ====== >> mResourceId:" + mResourceId + ", mAppInitInfo:"
            + mAppInitInfo);
        // Themes whose resource id appears in the init info's activity list are flagged as
        // activity-push themes.
        if (null != mAppInitInfo && null != mAppInitInfo.mActivityResourceIds
            && mAppInitInfo.mActivityResourceIds.contains(mResourceId)) {
            sharedInfo.setmActivityARPushTheme(true);
        }
        Intent i = new Intent(this, ShareActivity.class);
        //当前资源md5
        sharedInfo.setmThemePicMD5(mThemePicMD5);
        //相似资源md5
        String sharePicMd5 = "";
        if (null != getRandomInfo()){
            sharePicMd5 = getRandomInfo().sharePicMd5;
        }
        // The similar-resource MD5 from the random info is used when present; otherwise the
        // current theme's MD5 is used.
        sharedInfo.setmSharePicMD5(
                TextUtils.isEmpty(sharePicMd5) ? mThemePicMD5 : sharePicMd5);
        Logger.LOGD(TAG + " doShareActivity() mThemePicMD5:"+ mThemePicMD5 +" mSharePicMd5: " + sharePicMd5);
        // Mode 1 sets a picture title. Mode 2 sets the same title plus the share background,
        // falling back to the plain background. Mode 3 is filled only when an H5 image path
        // exists. Modes 4 and 9 attach the recorded video. Mode 6 uses the fixed weather text.
        // Other modes get no title.
        if (1 == sharedInfo.getmCurrentMode()) {
            String title = getShareTitle(mPictureShareTitle);
            sharedInfo.setmShareTitle(title);
        } else if (2 == sharedInfo.getmCurrentMode()) {
            String title = getShareTitle(mPictureShareTitle);
            Logger.LOGD(TAG + " mPictureShareTitle:" + mPictureShareTitle);
            sharedInfo.setmShareTitle(title);
            sharedInfo.setmResourceItemPath(TextUtils.isEmpty(mShareBackgroundImgPath)
                    ? mBackgroundImgPath : mShareBackgroundImgPath);
        } else if (3 == sharedInfo.getmCurrentMode()) {
            if (!TextUtils.isEmpty(mH5ShareImgPath)) {
                sharedInfo.setmShareTitle(getShareTitle(mH5ShareTitle));
                sharedInfo.setmResourceItemPath(mH5ShareImgPath);
                sharedInfo.setmHtml5TargetUrl(mH5ShareTargetUrl);
            }
        } else if (4 == sharedInfo.getmCurrentMode()) {
            sharedInfo.setmShareTitle(getShareTitle(mVideoShareTitle));
            sharedInfo.setmResourceItemPath(mRecordedVideoPath);
        } else if (6 == sharedInfo.getmCurrentMode()) {
            sharedInfo.setmShareTitle(mContext.getResources().getString(
                R.string.view_share_weather_txt));
        } else if (9 == sharedInfo.getmCurrentMode()) {
            sharedInfo.setmShareTitle(getShareTitle(mVideoShareTitle));
            sharedInfo.setmResourceItemPath(mRecordedVideoPath);
        }
        Logger.LOGD(TAG + " mode=" + sharedInfo.getmCurrentMode());
        // The Bundle is sized for its single entry, the serialized share info read by
        // ShareActivity.
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("app_shared_info_haunshi", sharedInfo);
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Null, empty or two-element lists give the default text, and a single entry is used as is.
     * With three or more entries, a Japanese locale picks index 1, English index 2, and any other
     * language index 0. For example, ["A","B","C"] gives "B" in Japanese, "C" in English and "A"
     * otherwise.
     */
    private String getShareTitle(List<String> titles) {
        String title;
        if (titles == null || titles.size() == 0) {
            title = getString(R.string.view_share_email_text);
        } else if (titles.size() == 1) {
            title = titles.get(0);
        } else if (titles.size() < 3) {
            title = getString(R.string.view_share_email_text);
        } else {
            if (mCurLocale.getLanguage().equals(Locale.JAPAN.getLanguage())) {
                title = titles.get(1);
            } else if (mCurLocale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                title = titles.get(2);
            } else {
                title = titles.get(0);
            }
        }
        return title;
    }

    public void doWeiChatRegister() {
        ShareApi.wxAuth(this, new WXAuthListener() {

            @Override
            public void setAuthorWxCode(final String wxCode) {
                Logger.LOGD("setAuthorWxCode======>>wxCode:" + wxCode);
                // Registration is a network call, so it runs on the pool. handleLoginResult then
                // continues to the chat login from that thread.
                ISARThreadPool.INSTANCE.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(wxCode) && !TextUtils.isEmpty(wxCode)) {
                            UserInfo userInfo =
                                getApp().getApi().postUserRegist(1, wxCode, wxCode);
                            handleLoginResult(userInfo);
                        }
                    }
                });
            }

            @Override
            public void onAuthorCancel() {
            }
        });
    }

    public void doSaveActionRecord(final int actionId) {
        // Nothing is logged when no theme is active. The MD5 is copied under the lock so the task
        // keeps today's value, and the time is elapsed milliseconds since app start.
        if (mThemePicMD5 != null) {
            synchronized (this) {
                final String md5 = mThemePicMD5;
                ISARThreadPool.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {

                        (EyegicUserLog.getInstance()).saveActionRecord(
                            System.currentTimeMillis() - mAppStartedTime, actionId, md5);

                    }
                });
            }
        }

    }

    public void doSaveActionShare(final String channel, final String id, final String name,
        final boolean isSuccess) {
        if (mThemePicMD5 != null) {
            synchronized (this) {
                final String md5 = mThemePicMD5;
                ISARThreadPool.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only successful shares are logged.
                        if (isSuccess) {
                            (EyegicUserLog.getInstance()).saveActionShare(
                                System.currentTimeMillis() - mAppStartedTime, channel, id, name,
                                md5);
                        }
                    }
                });
            }
        }
    }

    public int[] getScreenPicSize() {
        return mScreenPicSize;
    }

    public void doWeatherMode() {
        Logger.LOGD(TAG + " doWeatherMode");
        // The Unity player is resumed before the weather page is pushed.
        resumeUnitPlayer();
        (HistoryController.getInstance()).addToHistory(HomeActivity.this, new ARWeatherFragment());
    }

    public void doScanMode() {
        Logger.LOGD(TAG + " doScanMode");
        // The AR page is pushed first; the actual search starts 1 s later in startScanning.
        resumeUnitPlayer();
        (HistoryController.getInstance()).addToHistory(HomeActivity.this, mARFragment);
        startScanning();
    }

    public void doDiscoverMode() {
        Logger.LOGD(TAG + " doDiscoverMode");
        (HistoryController.getInstance()).addToHistory(HomeActivity.this, new DiscoverFragment());
    }


    public void doSetMode() {
        startActivity(new Intent(this, SetActivity.class));
        overridePendingTransition(R.anim.tran_activity_switch, 0);
    }


    public void showLoginLoadingDialog() {
        // Sent through the Handler so this can be called from any thread.
        mHandler.sendEmptyMessage(1003);
    }

    public void hideLoginLoadingDialog() {
        mHandler.sendEmptyMessage(1004);
    }

    public WeatherManager getWeatherManager() {
        return mWeatherManager;
    }



    public String getWeatherU3DUrl() {
        // Null until the init info has loaded.
        return null == mAppInitInfo ? null : mAppInitInfo.mWeatherUrl;
    }

    /**
     * Returns whether a dialog or tip is shown. Offline, the network-failed page appears after 500
     * ms and true is returned. On Wi-Fi, false. On mobile data, the result of
     * showConnectionDialog, where "continue" runs doReScan on the UI thread.
     */
    public boolean onIdealARNetWorkError() {
        boolean showDialog = true;
        if (!ISARNetUtil.isNetworkConnected(mContext)) {//开始启动没网
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNetFailedAlertDialog();
                }
            }, 500);
        } else {
            ConnectionDialogCallBack callBack = new ConnectionDialogCallBack() {
                @Override
                public void onConnectionContinue() {
                    Logger.LOGD(TAG + " doScanCallBack");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mARFragment.doReScan();
                        }
                    });
                }
            };
            if (ISARNetUtil.isWifiConnected(mContext) || !showConnectionDialog(callBack)) {
                showDialog = false;
            }
        }
        return showDialog;

    }

    public void isNeedPauseUnityPlayer() {
        Logger.LOGD(TAG + "isNeedPauseUnityPlayer");
        // Pausing also stops all audio. The skip flag is cleared afterwards, so it covers one call
        // only.
        if (!mSkipPauseUnity) {
            pauseUnityPlayer();
            doStopAllAudio("true");
        }
        mSkipPauseUnity = false;
    }

    private void handleSearchFailed(int msg) {
        Logger.LOGD(TAG + " doSearchFailed mIsSearching=" + mIsScanning + ",flag=" + msg);
        // Acts only while the AR page is visible and a scan is running. Clearing the flag first
        // stops the failure from being handled twice.
        if (mARFragment.isVisible()) {
            if (mIsScanning) {
                mIsScanning = false;
                mARFragment.doStopAR();
                stopScanARTheme(0);
                showScanFailed(msg);
            }
        }
    }

    public void doStartARSearch() {
        Logger.LOGD(TAG + " doStartARSearch");
        // lacksPermission returns true when CAMERA is missing, and in that case no search starts.
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
        boolean isCameraPermission =
            mPermissionsChecker.lacksPermission(Manifest.permission.CAMERA);
        if (!isCameraPermission) {
            startScanARTheme();
        }
    }

    private void startScanning() {
        // Pending retries from an earlier scan are removed so they cannot count against this one.
        mHandler.removeMessages(1008);
        mIsScanning = true;
        mRetryCount = 0;
        mARState = ARFragmentState.SCANNING;
        mARFragment.fromScanMode(mARState);
        // The search starts 1 s later only if still scanning. Otherwise message 1007 with type 0
        // runs, which in handleDestroyResult only hides the loading dialog.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsScanning) {
                    Logger.LOGD(TAG + " doScan mode start search");
                    //startWithSearch を開始
                    doStartARSearch();
                } else {
                    Logger.LOGW(TAG + " doScan mode not start search");
                    mHandler.obtainMessage(1007, Integer.valueOf(0))
                        .sendToTarget();
                }
            }
        }, 1000);
    }

    public void doStopARThemeRescan() {
        Logger.LOGD(TAG + " doStopARTheme");
        // Type 2 here; handleDestroyResult treats destroy type 2 as a rescan of the visible AR
        // page.
        stopScanARTheme(2);
    }

    public void doStopARThemeDefault() {
        Logger.LOGD(TAG + " doStopARTheme");
        stopScanARTheme(0);
    }

    public void doStopAllAudio(String type) {
        UnityMessageManager.stopAllAudioRender(type);
    }

    /**
     * 停止扫描并记录主题关闭
     * 
     * @param type
     */
    private void stopScan(int type) {
        Logger.LOGD(TAG + " stopScan");
        // The flash is closed and the fragment stopped before the theme is destroyed. The
        // theme-close event is logged only if a theme was active, then the page index and MD5 are
        // cleared.
        doHomeCloseFlash();
        mARFragment.doStopAR();
        Logger.LOGD(TAG + " stopScan call DestroyARTheme");
        //stopWithSearch を開始
        stopScanARTheme(type);
        mIsScanning = false;
        if (mThemePicMD5 != null) {
            // 主题关闭记录
            synchronized (this) {
                final String md5 = mThemePicMD5;
                ISARThreadPool.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        (EyegicUserLog.getInstance()).saveActionClear(System.currentTimeMillis()
                                - mAppStartedTime);

                    }
                });
            }
        }
        mPageIndex = 0;
        mThemePicMD5 = null;
    }

    private void showScanFailed(int msg) {
        mIsScanning = false;
        Logger.LOGD(TAG + " doDefaultMode flag=" + msg);
        // 2002 search failed, with file wording when scanning from the album. 2003 network, 2004
        // out of area, 2005 no content, 2006 bad request. 2016 and 2017 are load timeout and
        // download error and pass true as the last argument, unlike the others. Unknown codes only
        // clear the scanning flag.
        switch (msg) {
            case 2002:
                if (mARState == ARFragmentState.SCANNING_FILE) {
                    mARFragment.doScanFailed(R.string.view_home_tip_search_failed,
                        R.string.view_home_tip_search_failed_more_file, false);
                } else {
                    mARFragment.doScanFailed(R.string.view_home_tip_search_failed,
                        R.string.view_home_tip_search_failed_more, false);
                }
                break;
            case 2003:
                mARFragment.doScanFailed(R.string.view_home_tip_network_failed,
                    R.string.view_home_tip_network_failed_more, false);
                break;
            case 2004:
                mARFragment.doScanFailed(R.string.view_home_tip_search_out_area_title,
                    R.string.view_home_tip_search_out_area_content, false);
                break;
            case 2005:
                mARFragment.doScanFailed(R.string.view_home_tip_no_content_failed,
                    R.string.view_home_tip_no_content_failed_more, false);
                break;
            case 2006:
                mARFragment.doScanFailed(R.string.view_home_tip_bad_request_failed,
                    R.string.view_home_tip_bad_request_failed_more, false);
                break;
            case 2016:
                mARFragment.doScanFailed(R.string.view_ar_load_timeout_title,
                    R.string.view_ar_load_timeout_content, true);
                break;
            case 2017:
                mARFragment.doScanFailed(R.string.view_home_ar_download_error,
                    R.string.view_ar_load_timeout_content, true);
                break;
            default:
                break;
        }
    }

    public void setIsScanning(boolean isScanning) {
        mIsScanning = isScanning;
    }

    public boolean ismIsScanning() {
        return mIsScanning;
    }

    public boolean isArFragmentOnTop() {
        int count = (HistoryController.getInstance()).getHistoryCount();
        String backStackEntry =
            HistoryController.getInstance().getCurFragmentTagName();

        // Uses the same test as onBackPressed: more than one entry, with the AR page's tag on top.
        return count > 1 && mARFragment.getFragmentTagName().equals(backStackEntry);
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void doRetryDownloadUnity() {
        UnityMessageManager.retryDownloadAR();
    }

    public void doHomeOpenFlash() {
        doOpenFlash();
        mARFragment.updateFlashLightState(true);
    }

    public void doHomeCloseFlash() {
        doCloseFlash();
        mARFragment.updateFlashLightState(false);
    }

    public void playVideoByFullScreen(String path) {
        Intent i = new Intent(this, ISARVideoPlayerActivity.class);
        i.putExtra("ideal_video_path", path);
        startActivity(i);
    }

    public void rescanFromAlbum() {
        doScanAlbum();
    }

    public void reUploadFromAlbum() {
        startScanFromAlbum(mAlbumPicPath);
    }

    private void handleDestroyResult(int status) {
        Logger.LOGI(TAG + " destroyType = " + status);
        // The loading dialog shown by onBackPressed is hidden for every type. Type 1 pops the AR
        // page when it is visible above the base; type 2 rescans; other types stop there.
        hideLoadingDialog();
        switch (status) {
            case 1:
                if (mARFragment.isVisible()) {
                    if ((HistoryController.getInstance()).getHistoryCount() > 1) {
                        FragmentManager fm = getFragmentManager();
                        Logger.LOGI(TAG + "ar_destory_ok remove top");
                        (HistoryController.getInstance()).removeTop(fm);
                    }
                }
                break;
            case 2:
                if (mARFragment.isVisible()) {
                    Logger.LOGI(TAG + " doReScanSearch ");
                    mARFragment.doReScanSearch();
                }
                break;
            default:
                break;
        }
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * 进入相册
     */
    public void doScanAlbum() {
        startActivity(new Intent(this, ViewAlbumActivity.class));
    }

    /**
     * 相册启动识别
     * 
     * @param albumPath
     */
    private void startScanFromAlbum(String albumPath) {
        Logger.LOGD(TAG + " onScanFromAlbum:" + albumPath);
        mIsScanning = true;
        // SCANNING_FILE makes an unmatched result fail at once with 2002 instead of retrying, and
        // selects the file wording for the tip.
        mARState = ARFragmentState.SCANNING_FILE;
        mAlbumPicPath = albumPath;
        this.resumeUnitPlayer();
        (HistoryController.getInstance()).addToHistory(HomeActivity.this, mARFragment);
        mARFragment.fromScanMode(mARState);
        startARThemeFromFilePath(albumPath);
    }

    public void initActivityWebView() {
        // Requires mAppInitInfo to be loaded.
        mOverlayFragment.initActivityWebView(mAppInitInfo.mActivityUrl);
    }

    public void scanFromWebView(final ISARRandomInfo info) {
        Logger.LOGD(TAG + " scanFromWebView info=" + info);
        // After 100 ms, a null info starts a full scan. Otherwise the random scan starts, and the
        // AR page is placed straight into fl_home_tip_page under the back-stack name "ar_mode",
        // without going through HistoryController.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // no ar random info, start a full scan
                if (info == null) {
                    doScanMode();
                } else {
                    // start from the given ar random info
                    startScanFromRandom(info);
                    // show mARFragment
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_home_tip_page, mARFragment);
                    transaction.addToBackStack("ar_mode");
                    transaction.commit();
                }
            }
        }, 100);
    }

    private void startScanFromRandom(ISARRandomInfo randomInfo) {
        mIsScanning = true;
        // PREPARE_DISCOVER also makes an unmatched result fail at once. The theme loads 1 s later,
        // only if the scan was not stopped in between.
        mARState = ARFragmentState.PREPARE_DISCOVER;
        mARFragment.fromScanMode(mARState);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mIsScanning) {
                    startARThemeFromRandom(randomInfo);
                }
            }
        }, 1000);
    }

    public static interface CommentLoginCallBack {
        public void onLoginSuccess();
    }

    public void onPraisedItemClicked(final ISARRandomInfo info, int type) {
        Logger.LOGD(TAG + " onPraisedItemClicked type=" + type);
        // 3002 opens the praised list, 3003 the history list; other types do nothing.
        if (3002 == type) {
            (HistoryController.getInstance()).addToHistory(HomeActivity.this, new PraisedFragment());
        } else if (3003 == type) {
            (HistoryController.getInstance()).addToHistory(HomeActivity.this, new HistoryFragment());
        }
    }

    public void onTargetFromRandom(final ISARRandomInfo info, int isMachingCategory) {
        Logger.LOGD(TAG + " onTargetFromRandom info=" + info.toString());
        // The current AR session and theme are stopped before the new one starts. Category 3001
        // waits 100 ms before re-entering the AR page; any other category re-enters at once.
        mARFragment.doStopAR();
        resumeUnitPlayer();
        stopScanARTheme(0);
        if (3001 == isMachingCategory) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    resumeUnitPlayer();
                    (HistoryController.getInstance()).addToHistory(HomeActivity.this, mARFragment);
                    startScanFromRandom(info);
                }
            }, 100);
        } else {
            resumeUnitPlayer();
            (HistoryController.getInstance()).addToHistory(HomeActivity.this, mARFragment);
            startScanFromRandom(info);
        }

    }

    public void onAuthorClicked(final ISARRandomInfo info) {
        Logger.LOGD(TAG + " onAuthorClicked info.mEditorId=" + info.mEditorId);
        // Opens the author page only if it is not already visible; getAuthorId then returns the
        // clicked author.
        if (!mPersionalFragment.isVisible()) {
            mAuthorId = info.mEditorId;
            (HistoryController.getInstance()).addToHistory(HomeActivity.this, mPersionalFragment);
        }
    }

    public void onUpdateDiscoverPraisedList(int size) {
        Logger.LOGD(TAG + " onUpdateDiscoverPraisedList mode=" + size);
        // Refreshes the praised list only when a DiscoverFragment with that tag exists.
        Object discover = getFragmentManager().findFragmentByTag("tag_discoverfragment");
        if (discover instanceof DiscoverFragment) {
            ((DiscoverFragment) discover).loadPraisedList();
        }
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    @Override
    public void ISARVideoRecordStarted() {
        Logger.LOGD(TAG + " ISARVideoRecordStarted " + mRecordType);
        // Covers a stop that came before Unity started recording: the recording is stopped at once
        // and its file is not handed on.
        if (mStopRecordRequested) {
            Logger.LOGW(TAG + " ISARVideoRecordStarted-------------stop called before started");
            mIsNeedCombineRecordingFile = false;
            doStopRecordVideo();
        } else {
            mIsNeedCombineRecordingFile = true;
            // Type 0 notifies the AR fragment; type 1 finds the weather page by its tag.
            if (mRecordType == 0) {
                if (null != mARFragment) {
                    mARFragment.videoRecordStarted();
                }
            } else if (mRecordType == 1) {
                ((ARWeatherFragment) getFragmentManager().findFragmentByTag("ARWeatherFragment")).videoRecordStarted();
            }
        }
    }

    @Override
    public synchronized void ISARVideoRecordComplete() {
        Logger.LOGD(TAG + " ISARVideoRecordComplete mIsActivityPaused=" + mIsActivityPaused);
        mIsRecordStoped = true;
        // Finds the recorded file in the SDK's temporary record directory, waits 200 ms, and moves
        // it into the AR or weather record directory. The new name is the old base name plus
        // "md5-", the theme MD5 and ".mp4"; for example rec_1.mp4 with MD5 abc becomes
        // rec_1md5-abc.mp4.
        String vPath = "";
        File tempDir = new File(HDARConstants.ISARSDK_RECORD_AR_DIRECTORY);
        FileUtil fileUitl = new FileUtil();
        vPath = fileUitl.getRecordedFilePath(tempDir);
        Logger.LOGD(TAG + " ISARVideoRecordComplete vPath=" + vPath);

        // 稍等片刻再处理录制文件
        try {
            // Synchronized, so doStartRecordVideo and doStopRecordVideo wait during this pause.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mRecordedVideoPath = vPath;
        File oldFile = new File(vPath);
        if (oldFile.exists()) {
            String newFileName =
                vPath.substring(vPath.lastIndexOf("/") + 1, vPath.indexOf(".mp4"));
            Logger.LOGD(TAG + " ISARVideoRecordComplete fileName=" + newFileName);
            if (1 == mRecordType) {
                String newFilePath =
                    HanXiangConstants.APP_RECORD_WEATHER_DIRECTORY  + File.separator
                        + newFileName + "md5-" + mThemePicMD5 + ".mp4";
                oldFile.renameTo(new File(newFilePath));
                mRecordedVideoPath = newFilePath;
            } else {
                String newFilePath =
                    HanXiangConstants.APP_RECORD_AR_DIRECTORY  + File.separator
                        + newFileName + "md5-" + mThemePicMD5 + ".mp4";
                oldFile.renameTo(new File(newFilePath));
                mRecordedVideoPath = newFilePath;
            }
        }
        Logger.LOGD(TAG + " ISARVideoRecordComplete vPath=" + vPath + ", newFile:"
            + mRecordedVideoPath + ", mRecordCancel=" + mARFragment.mRecordCancel);
        // A cancelled AR recording still reports its path to the fragment, then ends without the
        // normal hand-off or the 1012 message.
        if (mRecordType == 0) {
            if (null != mARFragment && mARFragment.mRecordCancel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mARFragment.videoRecordStoped(mRecordedVideoPath);
                    }
                });
                mIsNeedCombineRecordingFile = false;
                return;
            }
        }

        if (mIsNeedCombineRecordingFile && mRecordType == 0) {
            if (null != mARFragment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mARFragment.videoRecordStoped(mRecordedVideoPath);
                    }
                });
            }
        }
        if (mIsNeedCombineRecordingFile && mRecordType == 1) {
            final ARWeatherFragment weather = (ARWeatherFragment) getFragmentManager().findFragmentByTag("ARWeatherFragment");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    weather.videoRecordStopped(mRecordedVideoPath);
                }
            });
        }
        // Sent after 600 ms so a paused activity can release the screen lock kept while combining.
        mHandler.sendEmptyMessageDelayed(1012, 600);
        mIsNeedCombineRecordingFile = false;
    }

    public void ISARWeatherDataDownloadCompleted() {
    }

    public void ISARWeatherDeviceStatusUpdate(boolean canOpen) {
    }

    public void ISARWeatherMoveUI(boolean canOpen) {

    }

    @Override
    public void ISARVibrationHandler() {
        //振动500ms
        final Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * unityでカメラ切り替えた場合は処理
     */
    @Override
    public void ISARCameraIsChanged() {
        Logger.LOGD(TAG + "ISARCameraIsChanged on switch restart");
        // Restarting resets the retry count and sets the state back to SCANNING.
        startScanning();
    }

    public void ISARCameraCanOpen(boolean cameraCanOpen) {
        Logger.LOGD(TAG + "is cameraCanOpen" + cameraCanOpen);
    }

    public void ISARGetWatchComponentData() {
        Logger.LOGD("iconjson get watch componentData");
        mARFragment.doGetComments();
    }

    public void ISARClickWatchComponent() {
        // Taps are ignored when isClickValid rejects them as too soon.
        if (BtnUtil.isClickValid()) {
            mARFragment.onThemeCommentClick();
        }
    }

    @Override
    public void PlayFullScreenMovie(final String path) {
        Logger.LOGD(TAG + "  PlayFullScreenMovie:" + path);
        // During a recording the fragment asks the user before leaving; the dialog is posted to
        // the UI thread.
        if (mARFragment.mIsRecording) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mARFragment.showLeaveRecordDialogForFullVideo(path);
                }
            });
        } else {
            playVideoByFullScreen(path);
        }
    }

    public void showLoadingDialog() {
        mHandler.sendEmptyMessage(1001);
    }

    public void hideLoadingDialog() {
        mHandler.sendEmptyMessage(1002);
    }

    public void showNetFailedAlertDialog() {
        showScanFailed(2003);
    }

    public void showUserCommentLoginDialog(CommentLoginCallBack callBack) {
        // The callback is stored until the chat login finishes in Handler case 1015.
        mLoginCallBack = callBack;
        View v = LayoutInflater.from(this).inflate(R.layout.dlg_comment_login, null);

        TextView qq = (TextView) v.findViewById(R.id.tv_dlg_comment_login_qq);
        TextView weixin = (TextView) v.findViewById(R.id.tv_dlg_comment_login_weixin);
        TextView weibo = (TextView) v.findViewById(R.id.tv_dlg_comment_login_weibo);
        TextView phone = (TextView) v.findViewById(R.id.tv_dlg_comment_login_phone);
        TextView cancel = (TextView) v.findViewById(R.id.tv_dlg_comment_login_cancel);

        final EyegicNewDialog dialog =
            new EyegicNewDialog(this, 0, 0, v, R.style.style_alert_dialog);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = (int) getResources().getDimension(R.dimen.common_dialog_widge);
        params.height = (int) getResources().getDimension(R.dimen.common_dialog_height);
        dialog.getWindow().setAttributes(params);

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone, weibo and qq buttons open activities with request codes 10001, 10002
                // and 10003, handled in onActivityResult; weixin logs in directly. Every click,
                // including cancel, dismisses the dialog.
                switch (v.getId()) {
                    case R.id.tv_dlg_comment_login_qq:
                        Intent qqIntent = new Intent(HomeActivity.this, TecentActivity.class);
                        startActivityForResult(qqIntent, 10003);
                        break;
                    case R.id.tv_dlg_comment_login_weixin:
                        doWeiChatRegister();
                        break;
                    case R.id.tv_dlg_comment_login_weibo:
                        Intent weiboIntent = new Intent(HomeActivity.this, WBAuthActivity.class);
                        startActivityForResult(weiboIntent, 10002);
                        break;
                    case R.id.tv_dlg_comment_login_phone:
                        Intent phoneIntent =
                            new Intent(HomeActivity.this, PhoneRegistActivity.class);
                        startActivityForResult(phoneIntent, 10001);
                        break;
                }
                dialog.dismiss();
            }
        };

        qq.setOnClickListener(l);
        weixin.setOnClickListener(l);
        weibo.setOnClickListener(l);
        phone.setOnClickListener(l);
        cancel.setOnClickListener(l);

    }

    public interface ConnectionDialogCallBack {
        public void onConnectionContinue();
    }

    public boolean showConnectionDialog(final ConnectionDialogCallBack callBack) {
        // Returns true when a dialog is posted. With the Wi-Fi-only setting on, the Wi-Fi tip
        // shows. Without prior consent to mobile data, the consent dialog shows. When consent was
        // already given, false is returned and no dialog appears.
        boolean wifiSetIntent = true;
        if (mSp.getBoolean("app_state_use_wifi_download", false)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWifiTipDialog();
                }
            });
        } else if (!mSp.getBoolean("app_state_use_rate_download", false)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRateConnectionDialog(callBack);
                }
            });
        } else {
            wifiSetIntent = false;
        }
        return wifiSetIntent;
    }

    private void showRateConnectionDialog(final ConnectionDialogCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dlg_connection_alert, null);
        TextView connect = (TextView) v.findViewById(R.id.tv_dlg_connection_alert_ok);
        TextView cancel = (TextView) v.findViewById(R.id.tv_dlg_connection_alert_cancel);
        builder.setView(v);
        final AlertDialog dialog = builder.show();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int id = v.getId();
                // Consent is saved, so later calls return false until the next init resets it, and
                // then the callback continues the scan. Cancel leaves the AR page through
                // onBackPressed if it is visible.
                if (id == R.id.tv_dlg_connection_alert_ok) {
                    mSp.edit()
                        .putBoolean("app_state_use_rate_download", true)
                        .apply();
                    callBack.onConnectionContinue();
                } else {
                    if (mARFragment.isVisible())
                        onBackPressed();
                }
            }
        };
        connect.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }

    private void showWifiTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dlg_connection_tip, null);
        TextView wifi = (TextView) v.findViewById(R.id.tv_dlg_connection_tip_set);
        TextView cancel = (TextView) v.findViewById(R.id.tv_dlg_connection_tip_cancel);
        builder.setView(v);
        final AlertDialog dialog = builder.show();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int id = v.getId();
                // "Set" opens the settings screen; cancel leaves a visible AR page.
                if (id == R.id.tv_dlg_connection_tip_set) {
                    Intent intent = new Intent(HomeActivity.this, SetActivity.class);
                    startActivity(intent);
                } else {
                    if (mARFragment.isVisible())
                        onBackPressed();
                }
            }
        };
        wifi.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
    }

    // -------------环信登录--------

    /**
     * MessageReceiver
     */
    private class HomeMessageReceiver extends HXInitHelper.MessageBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // After the base handling, the unread label is refreshed.
            super.onReceive(context, intent);
            updateUnreadLabel();
        }
    }

    /**
     * 当前帐号是否已被移除
     */
    public boolean getCurrentAccountRemoved() {
        return mIsCurrentAccountRemoved;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.LOGD(TAG + "kemi onSaveInstanceState-------->isConflict: " + isConflict + " isCurrentAccountRemoved: " + mIsCurrentAccountRemoved);
        // Both account flags are saved with the state. Removing "android:fragments" after super
        // keeps the framework from recreating fragments.
        outState.putBoolean("account_conflict", isConflict);
        outState.putBoolean("account_removed", mIsCurrentAccountRemoved);
        super.onSaveInstanceState(outState);
        outState.remove("android:fragments");
    }

    public void updateUnreadLabel() {
    }

    /**
     * 连接监听listener
     */
    private class HomeConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.LOGD(TAG + "kemi MyConnectionListener onConnected-------->");
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.LOGD(TAG + "kemi MyConnectionListener onDisconnected-------->" + error);
                    // Any other error is only logged.
                    if (error == -1023) {
                        // 显示帐号已经被移除
                        showAccountRemovedDialog();
                    } else if (error == -1014) {
                        // 显示帐号在其他设备登录
                        showAccountConflictDialog();
                    } else {
                        Logger.LOGD(TAG + "kemi MyConnectionListener onDisconnected 网络连接错误-------->" + error);
                        if (HuanshiHXSDKHelper.getInstance().isLogined()) {
                        }
                    }
                }

            });
        }
    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showAccountConflictDialog() {
        // The flag is set and the user logged out before the dialog is built, so the dialog cannot
        // show twice even if building it fails. Any exception is logged.
        isConflictDialogShow = true;
        //清理用户信息
        IdseeARApplication.getInstance().logout(true, null);
        if (!isFinishing()) {
            try {
                if (conflictBuilder == null) {
                    conflictBuilder = new AlertDialog.Builder(this);
                }
                View rootView =
                    getLayoutInflater().inflate(R.layout.dlg_clear_cache_alert, null);
                TextView tv_content = (TextView) rootView.findViewById(R.id.tv_dlg_note_title);
                tv_content.setText(R.string.logoff_notification);
                TextView tv_content2 =
                    (TextView) rootView.findViewById(R.id.tv_dlg_note_content);
                tv_content2.setText(R.string.connect_conflict);
                TextView yesBtn =
                    (TextView) rootView.findViewById(R.id.tv_dlg_clear_cache_ok);
                TextView noBtn =
                    (TextView) rootView.findViewById(R.id.tv_dlg_clear_cache_cancel);
                yesBtn.setText(R.string.string_relogin);

                conflictBuilder.setView(rootView);

                final AlertDialog dialog = conflictBuilder.show();

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        int id = view.getId();
                        // Re-login reuses the stored id and password. Declining clears both login
                        // flags.
                        if (id == R.id.tv_dlg_clear_cache_ok) {// 重新登录
                            dialog.dismiss();
                            conflictBuilder = null;
                            showLoginLoadingDialog();
                            String mLoginId =
                                mSp.getString("user_login_id", "");
                            String mLoginPwd =
                                mSp.getString("user_login_pwd", "");
                            loginHuanXin(mLoginId, mLoginPwd);
                        } else {
                            mSp.edit()
                                .putBoolean("user_login_is_login", false)
                                .putBoolean("user_login_is_login_hx", false)
                                .apply();
                        }
                    }
                };
                yesBtn.setOnClickListener(onClickListener);
                noBtn.setOnClickListener(onClickListener);
                isConflict = true;
            } catch (Exception e) {
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }

        }

    }

    /**
     * 显示帐号被移除的dialog
     */
    private void showAccountRemovedDialog() {

        // The flag is set and the user logged out before the dialog is built, so it cannot show
        // twice. OK finishes the activity; cancel only dismisses.
        isAccountRemovedDialogShow = true;
        //清理用户信息
        IdseeARApplication.getInstance().logout(true, null);
        // show dialog
        if (!isFinishing()) {
            try {
                if (userRemovedBuilder == null) {
                    userRemovedBuilder = new AlertDialog.Builder(this);
                }
                View rootView =
                    getLayoutInflater().inflate(R.layout.dlg_clear_cache_alert, null);
                TextView tv_content = (TextView) rootView.findViewById(R.id.tv_dlg_note_title);
                tv_content.setText(R.string.remove_the_notification);
                TextView tv_content2 =
                    (TextView) rootView.findViewById(R.id.tv_dlg_note_content);
                tv_content2.setText(R.string.em_user_remove);
                TextView yesBtn =
                    (TextView) rootView.findViewById(R.id.tv_dlg_clear_cache_ok);
                TextView noBtn =
                    (TextView) rootView.findViewById(R.id.tv_dlg_clear_cache_cancel);

                userRemovedBuilder.setView(rootView);

                final AlertDialog dialog = userRemovedBuilder.show();

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        int id = view.getId();
                        if (id == R.id.tv_dlg_clear_cache_ok) {
                            dialog.dismiss();
                            userRemovedBuilder = null;
                            finish();
                        }
                    }
                };
                yesBtn.setOnClickListener(onClickListener);
                noBtn.setOnClickListener(onClickListener);
                mIsCurrentAccountRemoved = true;

            } catch (Exception e) {
                EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. 10001 logs in to chat with the stored credentials.
        // 10003 and 10002 register with type 4 or type 5 from the returned token and uid on the
        // pool, then continue to the chat login.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001://登录成功通过手机注册成功
                    showLoginLoadingDialog();

                    String phone = mSp.getString("user_login_id", "");
                    String pwd = mSp.getString("user_login_pwd", "");
                    loginHuanXin(phone, pwd);//环信登录

                    break;
                case 10003:
                    showLoginLoadingDialog();
                    final String namqq = data.getStringExtra("uid");
                    final String tokenqq = data.getStringExtra("token");
                    ISARThreadPool.INSTANCE.execute(new Runnable() {

                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(namqq) && !TextUtils.isEmpty(tokenqq)) {
                                UserInfo userInfo = getApp().getApi().postUserRegist(4, tokenqq, namqq);
                                handleLoginResult(userInfo);
                            }
                        }
                    });
                    break;

                case 10002:
                    showLoginLoadingDialog();
                    final String namwb = data.getStringExtra("uid");
                    final String tokenwb = data.getStringExtra("token");
                    ISARThreadPool.INSTANCE.execute(new Runnable() {

                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(namwb) && !TextUtils.isEmpty(tokenwb)) {
                                UserInfo userInfo = getApp().getApi().postUserRegist(5, tokenwb, namwb);
                                handleLoginResult(userInfo);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleLoginResult(UserInfo userInfo) {
        // On success the profile is saved before the chat login, which reads the name, logo and
        // sex back. A null result hides the loading dialog and shows the failure toast.
        if (null != userInfo) {
            mSp.edit()
                .putBoolean("user_login_is_login", true)
                .putString("user_login_id", userInfo.userId)
                .putString("user_login_logo", userInfo.logo)
                .putString("user_login_name", userInfo.name)
                .putString("user_login_pwd", userInfo.passwd)
                .putInt("user_login_sex", userInfo.sex)
                .apply();
            loginHuanXin(userInfo.userId, userInfo.passwd);
        } else {
            hideLoginLoadingDialog();
            ISARTipsUtil
                .showShortToast(mContext, R.string.login_failure_failed);
            Logger.LOGD(TAG + "userinfo == null");
        }
    }

    /**
     * 环信登陆，邦定账号密码等信息
     * 
     * @param loginId 登陆账号
     * @param loginPwd 登陆密码
     */
    public void loginHuanXin(final String loginId, final String loginPwd) {
        // Returns silently when either value is empty.
        if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(loginPwd))
            return;
        final String currentUsername = loginId;
        final String currentPassword = loginPwd;

        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // The login is saved, the nick updated and conversations loaded before message
                // 1015 reports success. An exception logs the user out and shows the error on the
                // UI thread.
                saveLoginInfo(loginId, loginPwd);
                try {
                    // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                    if (!EMChatManager.getInstance().updateCurrentUserNick(mSp.getString("user_login_name", "")))
                        Logger.LOGE("HomeActivityupdate current user nick fail");
                    EMChatManager.getInstance().loadAllConversations();
                    mHandler.sendEmptyMessage(1015);
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            hideLoginLoadingDialog();
                            IdseeARApplication.getARInstance().logout(true, null);
                            Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.Login_failed) + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(final int code, final String message) {
                // Failure hides the loading dialog and shows the error message on the UI thread.
                Logger.LOGD(TAG + "登录失败..." + message);
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoginLoadingDialog();
                        Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 保存登录后的用户信息
     * 
     * @param username
     * @param password
     */
    private void saveLoginInfo(String username, String password) {
        // The credentials are copied to the application and to LocalUserInfo. An unset sex is
        // stored as "-1".
        IdseeARApplication.getARInstance().setUserName(username);
        IdseeARApplication.getARInstance().setPassword(password);
        //保存用户信息
        LocalUserInfo.getInstance(this).setUserInfo("hxid", username);
        LocalUserInfo.getInstance(this).setUserInfo("password", password);
        LocalUserInfo.getInstance(this).setUserInfo("avatar", mSp.getString("user_login_logo", ""));
        LocalUserInfo.getInstance(this).setUserInfo("nick", mSp.getString("user_login_name", ""));
        LocalUserInfo.getInstance(this).setUserInfo("sex", String.valueOf(mSp.getInt("user_login_sex", -1)));
        //登录成功
        mSp.edit().putBoolean("user_login_is_login_hx", true).apply();
    }

    /**
     * get unread message count
     */
    public int getUnreadMsgCountTotal() {
        // Total unread message count from the chat manager.
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    /**
     * 判断环信是否登录
     */
    public void checkLoginStatus() {
        // Does anything only when the app login flag is set; while chat is logged in, it refreshes
        // the unread label and tells the chat manager the activity resumed.
        Logger.LOGD(TAG + "kemi checkLoginStatus-------->isLogin: " + HuanshiHXSDKHelper.getInstance().isLogined() + "  isLoginBoolean: " + mSp.getBoolean("user_login_is_login_hx", false));
        //自己登录过环信
        if (mSp.getBoolean("user_login_is_login", false)) {
            //环信未登录
            if (!HuanshiHXSDKHelper.getInstance().isLogined()) {
                String loginId = mSp.getString("user_login_id", "");
                String loginPwd = mSp.getString("user_login_pwd", "");
            } else {
                //环信已登陆
                if(!isConflict || !mIsCurrentAccountRemoved){
                    // 未读消息
                    updateUnreadLabel();
                    EMChatManager.getInstance().activityResumed();
                }

            }
        }
    }

    // PowerManager

    private synchronized void acquireWakeLock() {
        // Synchronized and guarded by isHeld because both the Handler and SDK callbacks call it.
        if (null != mWakeLock && !mWakeLock.isHeld()) {
            Logger.LOGD(TAG + " requireWakeLock");
            mWakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        if (null != mWakeLock && mWakeLock.isHeld()) {
            Logger.LOGD(TAG + " releaseWakeLock");
            mWakeLock.release();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * doInBackground downloads the file and returns its path, or null on failure; progress goes to
     * the dialog; onPostExecute starts the install.
     */
    private class ApkDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return downloadApk(params);
        }

        @Override
        protected void onPostExecute(String apkPath) {
            installApk(apkPath);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onDownloadProgress(values);
        }

        protected String downloadApk(String... params) {
            // 如果Apk已存在，删除
            File f = new File(params[1]);
            if(f.exists()){
                f.delete();
            }
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                InputStream stream = new BufferedInputStream(conn.getInputStream());
                int fileLength = conn.getContentLength();

                FileOutputStream fos = new FileOutputStream(params[1]);
                long total = 0;
                // The file is copied in 1 KB chunks.
                byte data[] = new byte[1024];
                int count;
                while ((count = stream.read(data)) != -1) {
                    total += count;

                    fos.write(data, 0, count);

                    // Percent is bytes so far times 100 over the content length; for example,
                    // 250000 of 1000000 bytes gives 25.
                    publishProgress((int) (total * 100 / fileLength));
                }

                // 100 is published after the loop, whatever the last computed percent was.
                publishProgress(100);

                fos.close();
                stream.close();

                return params[1];
            } catch (Exception e) {
                // On any failure the progress view is reset, a fresh task is made for the retry,
                // the button group for the update mode is shown again, and null is returned so no
                // install starts.
                ISARTipsUtil.showShortToast(mContext, R.string.tip_download_failed);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUpdateProgressText.setText("0%");
                        mUpdateProgressBar.setProgress(0);
                        mApkDownload = new ApkDownloadTask();
                        mUpdateProgressLayout.setVisibility(View.GONE);
                        switch (Integer.parseInt(mAppInitInfo.mForceUpdate)) {
                            case 1:
                                mUpdateForceLayout.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                mUpdateYesNoLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }

                    }
                });
                return null;
            }
        }

        protected void onDownloadProgress(Integer... values) {
            // values[0] is the percent from publishProgress.
            mUpdateProgressText.setText(values[0] + "%");
            mUpdateProgressBar.setProgress(values[0]);
        }

        protected void installApk(String apkPath) {
            // The file is passed to the system with the package-archive MIME type. The dialog is
            // dismissed only when a path came back.
            if (!TextUtils.isEmpty(apkPath)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(apkPath)),
                        "application/vnd.android.package-archive");
                HomeActivity.this.startActivity(intent);
                mUpdateDialog.dismiss();
            }
        }
    }

}
