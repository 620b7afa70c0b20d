/*
 * Shows weather for a list of cities over a Unity weather scene, with a swipeable city-name pager,
 * a brief summary and a scrollable detail panel of hourly and daily forecasts. Selecting a page
 * loads that city's WeatherInfo on a pool thread and posts it to weatherHandler, which binds the
 * summary and details on the main thread and switches the Unity effect. Vertical drags move the
 * summary between expandedY and collapsedY while fading the detail panel, and horizontal drags
 * change the city page. Photo capture merges a Unity screenshot with the drawn UI on two pool
 * threads. Video recording is driven through HomeActivity with a 100 ms handler tick.
 * refreshOnShow and releaseOnHide must run on every show and hide, because they toggle the
 * fullscreen flag and the effect.
 */
package com.albeno.ar.frag;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import zallatia.yixun.weather.WeatherManager;
import zallatia.yixun.weather.model.DailyForecastInfo;
import zallatia.yixun.weather.model.HourlyForecastInfo;
import zallatia.yixun.weather.model.WeatherInfo;

import com.mitazo.ar.R;
import com.albeno.ar.activity.CityManagerActivity;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.unity.UnityMessageManager;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.DensityUtil;
import com.albeno.ar.util.FileUtil;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.ar.util.ImageUtil;
import com.albeno.ar.util.PermissionUtils;
import com.albeno.ar.util.PermissionsChecker;
import com.albeno.ar.util.WeatherImageUtil;
import com.albeno.ar.vo.SharedInfo;
import com.albeno.ar.widget.CircleIndicator;
import com.albeno.ar.widget.CircleProgressView;
import com.albeno.ar.widget.OvalImageView;
import com.albeno.ar.widget.RecodingProgressView;
import com.albeno.ar.widget.TmpGraphicView;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.ISARBitmapUtil;
import com.albeno.sdk.util.ISARNativePicUtil;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 有滑动效果的天气页面fragment，依赖unity启动天气效果，
 * 只能在Unity启动的home页面加载，并且home页面的隐藏显示，启动暂停时要调用相应的释放和刷新函数
 * 天气数据通过WeatherManager的getWeatherInfo获得
 */
public class ARWeatherFragment
    extends BaseFragment
    implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {
    /**
     * 日志标志
     */
    private static final String logTag = ARWeatherFragment.class.getSimpleName();
    /**
     * 根布局
     */
    private View rootView;

    /**
     * 天气简略信息布局，是一个LinearLayout，其中包括温度、文字和天气图标
     */
    private LinearLayout briefContent;
    /**
     * 天气背景
     */
    private View backgroundView;
    /**
     * 详细信息的背景
     */
    private View detailBackgroundView;
    /**
     * 详细信息的滚动布局
     */
    private ScrollView detailScrollView;


    /**
     * 详细信息的布局，其中包括逐小时预报、逐天预报
     */
    private LinearLayout detailContent;
    /**
     * 显示未来几个小时天气信息的布局
     */
    private LinearLayout hourlyLayout;
    /**
     * 显示未来几天天气信息的布局
     */
    private LinearLayout dailyWeatherLayout;
    /**
     * 显示逐天预报中温度线条的view
     */
    private TmpGraphicView dailyDayGraphic, dailyNightGraphic;
    /**
     * 一个循环小圆点表示当前城市的页数
     */
    private CircleIndicator pageIndicator;
    /**
     * 城市名滑动
     */
    private ViewPager cityPager;
    /**
     * 城市名滑动页的适配器
     */
    private WeatherPagerAdapter pagerAdapter;
    /**
     * 跟随城市名滑动页的天气描述和天气icon
     */
    private TextView condText;

    /**
     * Icon beside condText; bindBriefWeather sets it from the info's condImageCode.
     */
    private ImageView weatherIcon;
    /**
     * 简略信息中显示温度的布局
     */
    private LinearLayout tmpLayout;
    /**
     * 简略信息的天气描述布局
     */
    private LinearLayout describeLayout;
    /**
     * 简略信息的温度文本
     */
    private TextView tmpText;
    /**
     * 简略信息的空气质量布局
     */
    private LinearLayout pmLayout;
    /**
     * 简略信息的空气质量文本
     */
    private TextView pmText;
    /**
     * 底部操作栏
     */
    private RelativeLayout bottomActionBar;
    /**
     * 天气编号，控制按天气按钮时切换的天气
     */
    private int weatherCode = 0;
    /**
     * 没有获取到天气数据时显示的信息
     */
    private TextView emptyText;

    /**
     * 悬浮按钮，分享天气按钮
     */
    private OvalImageView shareButton;
    /**
     * 从分享页面返回时不刷新天气
     */
    private boolean returningFromShare;
    /**
     * 切换天气按钮
     */
    private ImageView switchButton;
    /**
     * 连续点击简略信息的次数，达到10次时切换天气按钮的显示
     */
    private int cityClickCount = 1;
    /**
     * 上次点击的时间，3秒内连续计数
     */
    private long lastTapTime;
    /**
     * 拍照按钮
     */
    private ImageView photoButton;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 天气增加城市按钮
     */
    private ImageView addButton;
    /**
     * 录制按钮
     */
    private ImageView recordButton;
    /**
     * 录制圆弧进度条
     */
    private RecodingProgressView recordProgressView;
    /**
     * 录制进度条上显示的录制时间文本
     */
    private TextView recordTimeText;
    /**
     * 录制时间，毫秒
     */
    private int recordedMillis = -500;
    /**
     * 录制的视频路径
     */
    private String videoPath;
    /**
     * 是否正在录制
     */
    public boolean mIsRecording;
    /**
     * 录制取消
     */
    public boolean mRecordCancel;
    /**
     * 滑动时跟手滑动部分的计算
     */
    private int startTranslationY;
    /**
     * Raw X of the last handled event. onTouch resets it on every move, so each deltaX is only the
     * step since the previous event.
     */
    private int touchDownX;
    /**
     * Raw Y of the last handled event, shared by onTouch and detailTouchListener in the same
     * per-event way as touchDownX.
     */
    private int touchDownY;
    /**
     * detailTouchListener has no ACTION_DOWN case, so the first ACTION_MOVE it sees takes the
     * gesture's starting values; ACTION_UP sets this back to true.
     */
    private boolean isTouchStartFlag = true;
    /**
     * Horizontal movement summed over the whole gesture. Unlike the Y sum it is never reset
     * mid-gesture, so ACTION_UP can compare it to the touch slop to decide on a page change.
     */
    private int swipeDeltaX;
    /**
     * Vertical movement still waiting to be applied. It grows while under the slop threshold and
     * is zeroed each time a step is applied to the summary.
     */
    private int swipeDeltaY;
    /**
     * True until a gesture's direction is decided. In detailTouchListener it also marks the move
     * on which detailScrollBlocked is chosen.
     */
    private boolean firstMove;
    /**
     * Set once per gesture when horizontal movement beats vertical; ACTION_UP then treats the
     * gesture as a city-page swipe and clears it.
     */
    private boolean horizontalSwipe;
    /**
     * Detail alpha at gesture start. A value of 0 means the detail panels are hidden, so the first
     * applied step makes them visible before fading them.
     */
    private float startAlpha;
    /**
     * Running alpha, lowered three times per applied step so the scroll view, background and
     * detail background fade at increasing rates.
     */
    private float detailAlpha;
    /**
     * 简略天气信息和对应天气背景静止时的横纵坐标
     */
    private int briefOffsetX;
    /**
     * collapsedY is the summary's translation captured on the first page refresh, the detail-shown
     * position. expandedY = collapsedY + screenHeight / 2 is the detail-hidden position; e.g. a
     * 1920 px screen with collapsedY 0 gives 960. Their difference is the full travel that alpha
     * steps and animation durations are divided by.
     */
    private int collapsedY, expandedY;
    /**
     * Height of detailScrollView measured once by showDetail; 0 means it has not been measured
     * yet.
     */
    private int detailHeight;
    /**
     * Keeps refreshWeatherPages from capturing collapsedY more than once per view; onCreateView
     * clears it.
     */
    private boolean translationInitialized;
    /**
     * 上滑时保持在顶部时不跟手滑动详细信息
     */
    private boolean detailScrollBlocked;
    /**
     * Drag handler for the open detail panel. showDetail attaches it only when its fade-in ends
     * and detaches it at the start.
     */
    private View.OnTouchListener detailTouchListener;
    /**
     * Side margin of 10 dp used in forecast item widths.
     */
    private int margin;
    /**
     * Width of one forecast column when at least five items exist, a fifth of the width inside the
     * margins; e.g. 1080 px with a 30 px margin gives (1080 - 60) / 5 = 204.
     */
    private int itemWidth;
    private int screenHeight;
    private int screenWidth;
    /**
     * true表示没有获取到天气数据
     */
    private boolean emptyState;

    /**
     * Pixels moved per left or right nudge in onWeatherGetLeftRight; onCreate sets it to 1 dp.
     */
    private int scrollStep = 2;
    /**
     * Lower bound applied as -overscrollLimit to the summary's translation while dragging;
     * onCreate sets it to 0 dp.
     */
    private int overscrollLimit = 0;
    /**
     * 用于截屏的变量
     */
    private boolean captureReady;
    /**
     * capturePath is the file the Unity screenshot is expected at, viewPath the PNG of the drawn
     * UI, and combinedPath the merged image, which is cleared on each photo and set only by
     * combineWeatherImage.
     */
    private String capturePath, viewPath, combinedPath;
    /**
     * captureDrawable feeds the shrink animation; combinedDrawable becomes the share button's
     * image.
     */
    private Drawable captureDrawable, combinedDrawable;
    /**
     * Overlay that shows the Unity capture while captureAnimation shrinks it; the animation end
     * hides it again.
     */
    private ImageView captureView;
    /**
     * Built lazily by initCaptureAnimation on the first photo, since it needs the photo button's
     * on-screen position.
     */
    private ScaleAnimation captureAnimation;

    /**
     * Whether Unity has the weather scene initialized. bindBriefWeather uses it to choose between
     * initWeatherEffect and a plain effect switch; destroyWeatherEffect clears it.
     */
    private boolean weatherEffectLoaded;
    /**
     * 存放所有的城市名
     */
    private List<String> cityNames;


    /**
     * 没有获取到天气数据
     */
    private static final int MSG_REFRESH_WEATHER_ERROR = 3;
    /**
     * Carries the result of loadWeatherAsync in obj; a null result leads to the error state.
     */
    private static final int MSG_REFRESH_VIEWPAGER_WEATHER = 2;
    /**
     * Rebuilds the city pages and reloads the selected city.
     */
    private static final int MSG_REFRESH_WEATHER = 6;
    /**
     * Shows the tip toast above the photo button.
     */
    private static final int MSG_SHOW_ALERT_TIP = 7;
    /**
     * Cancels the tip toast if it was ever built.
     */
    private static final int MSG_DISSMISS_ALERT_TIP = 8;
    /**
     * Refreshes ISARTipsUtil's toast; onClick schedules it 3 s after the latest summary tap.
     */
    private static final int MSG_REFRESH_ALERT_LOCATION_TIP = 9;
    /**
     * Switches the Unity effect to the WeatherInfo in obj. With a null obj, as sent by
     * onWeatherU3DDownloadComplete, the case does nothing.
     */
    private static final int MSG_WEATHER_GOT_U3D = 5;
    /**
     * Plays the shrink animation of the Unity capture toward the photo button.
     */
    private static final int MSG_PLAY_PHOTO_ANIMATE = 275;
    /**
     * Puts the combined capture on the share button once the merged file exists.
     */
    private static final int MSG_PLAY_CIRCLE_CAPTURE_ANIMATE = 276;
    /**
     * Re-enables the capture buttons after a capture that produced no image.
     */
    private static final int MSG_CIRCLE_SHARE_DATA_CLEAN = 277;
    /**
     * home页面开始录像
     */
    private static final int MSG_WEATHER_RECORD_START = 16;
    /**
     * 录像计时刷新
     */
    private static final int MSG_WEATHER_RECORD_STOPPED = 17;
    /**
     * 无论是否正常结束录像都调用该函数
     */
    private static final int MSG_WEATHER_DELETE_RECORDED_FILE = 18;

    /**
     * Built on the first tip message and reused afterwards, so its position is computed only once.
     */
    private Toast toast;

    /**
     * 启动天气时要检查权限
     */
    private PermissionsChecker permissionsChecker;

    /**
     * Progress dialog shown while WeatherDownloadTask fetches the weather package;
     * onDownloadFinished dismisses it.
     */
    private Dialog downloadDialog;
    /**
     * Progress ring inside downloadDialog; each call to createDownloadDialog replaces it, and
     * updateProgress writes to it.
     */
    private CircleProgressView downloadProgressView;

    // 界面消息处理
    @SuppressLint("HandlerLeak") private Handler weatherHandler = new Handler() {
        // Runs on the Looper of the thread that creates the fragment. All view changes requested
        // by pool threads, download callbacks and recording callbacks are funnelled through here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error state. Hides every weather panel and shows the empty text. emptyState
                // makes onTouch's ACTION_UP use the page-swipe branch, and the root view keeps its
                // touch listener so the user can still swipe to another city.
                case MSG_REFRESH_WEATHER_ERROR:
                    briefContent.setVisibility(View.GONE);
                    detailScrollView.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    detailBackgroundView.setVisibility(View.GONE);
                    restoreSwitchButton();
                    emptyText.setVisibility(View.VISIBLE);
                    emptyState = true;
                    rootView.setOnTouchListener(ARWeatherFragment.this);
                    break;
                case MSG_REFRESH_VIEWPAGER_WEATHER:
                    // A null info means the lookup for that city failed, so a toast is shown and
                    // the error state is entered.
                    WeatherInfo w = (WeatherInfo) msg.obj;
                    if (w != null) {
                        refreshViews(w);
                    } else {
                        ISARTipsUtil.showShortToast(mContext, R.string.weather_error_weather);
                        weatherHandler.sendEmptyMessage(MSG_REFRESH_WEATHER_ERROR);
                    }
                    break;
                case MSG_REFRESH_WEATHER:
                    refreshWeatherPages();
                    break;
                case MSG_SHOW_ALERT_TIP:
                    // Measures the toast view with unspecified specs to learn its natural height
                    // before it is shown. offset = button top - button height - half the toast
                    // height - 4 dp; e.g. top 1700, height 150, toast 80, 4 dp = 12 gives 1700 -
                    // 150 - 40 - 12 = 1498.
                    if (toast == null) {
                        toast = new Toast(getApp());
                        View toastView = View.inflate(getApp(), R.layout.toast_weather, null);
                        int[] pos = new int[2];
                        photoButton.getLocationOnScreen(pos);
                        toastView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int offset =
                            pos[1] - photoButton.getHeight() - toastView.getMeasuredHeight() / 2 - DensityUtil.dip2px(4);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    break;
                case MSG_DISSMISS_ALERT_TIP:
                    if (toast != null) {
                        toast.cancel();
                    }
                    break;
                case MSG_REFRESH_ALERT_LOCATION_TIP:
                    ISARTipsUtil.refreshToast();
                    break;
                case MSG_WEATHER_GOT_U3D:
                    WeatherInfo wea = (WeatherInfo) msg.obj;
                    // The effect is switched only when the Unity package file exists and info is
                    // present.
                    if (new File(HanXiangConstants.APP_U3D_DIRECTORY + File.separator + "weather.unity3d")
                        .exists() && wea != null) {
                        // An empty id hides the effect. Otherwise the effect, haze level from pm25
                        // and weatherCode are all set, so the switch button cycles on from the
                        // real condition.
                        String id = WeatherImageUtil.getU3DId(wea.condCode);
                        if (!TextUtils.isEmpty(id)) {
                            UnityMessageManager.switchWeather(id);
                            UnityMessageManager.showHazeEffect(WeatherImageUtil.getHazeId(wea.pm25));
                            weatherCode = Integer.parseInt(id);
                            switchButton.setImageResource(WeatherImageUtil.getWeatherImageId(weatherCode));
                        } else {
                            UnityMessageManager.showWeatherEffect(false);
                        }
                    }
                    break;
                case MSG_PLAY_PHOTO_ANIMATE:
                    // The overlay becomes visible here, and captureAnimation's end listener hides
                    // it after 800 ms.
                    captureView.setImageDrawable(captureDrawable);
                    captureView.setVisibility(View.VISIBLE);
                    captureView.setAnimation(captureAnimation);
                    captureAnimation.startNow();
                    break;
                case MSG_PLAY_CIRCLE_CAPTURE_ANIMATE:
                    Logger.LOGD(logTag + " MSG_PLAY_CIRCLE_CAPTURE_ANIMATE");
                    // Buttons are re-enabled before the checks, so they are usable even when the
                    // early returns below skip showing the image.
                    setCaptureButtonsEnabled(true);
                    if (TextUtils.isEmpty(combinedPath)) {
                        Logger.LOGD(logTag + "circlecapture path is empty");
                        return;
                    } else if (!new File(combinedPath).exists()) {
                        Logger.LOGD(logTag + "circlecapture file is not exist");
                        return;
                    }
                    shareButton.setImageDrawable(combinedDrawable);
                    shareButton.setVisibility(View.VISIBLE);
                    break;
                case MSG_CIRCLE_SHARE_DATA_CLEAN:
                    setCaptureButtonsEnabled(true);
                    break;
                case MSG_WEATHER_RECORD_START:
                    // Recording start: controls that must not be touched while recording are
                    // hidden, and the progress ring and time label are reset.
                    mIsRecording = true;
                    setRecordButtonsEnabled(true);
                    closeButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.GONE);
                    bottomActionBar.setVisibility(View.GONE);
                    recordProgressView.setProgress(0);
                    recordProgressView.setVisibility(View.VISIBLE);
                    recordTimeText.setText("0.0 s");
                    recordTimeText.setVisibility(View.VISIBLE);
                    // Starting at -500 makes the first five 100 ms ticks a preparation phase that
                    // shows no progress.
                    recordedMillis = -500;
                    weatherHandler.sendEmptyMessageDelayed(MSG_WEATHER_RECORD_STOPPED, 100);
                    break;
                case MSG_WEATHER_RECORD_STOPPED:
                    if (mIsRecording) {
                        // 开始的500毫秒为录制准备时间
                        recordedMillis += 100;
                        // Trace: -500 becomes -400, -300 ... 0 across five ticks, then progress
                        // shows 100, 200 and so on. At 15000 no tick is posted and HomeActivity is
                        // asked to stop, which later comes back through videoRecordStopped.
                        if (recordedMillis < 0) {
                            Logger.LOGD(logTag + "prepare record");
                            weatherHandler.sendEmptyMessageDelayed(MSG_WEATHER_RECORD_STOPPED, 100);
                            return;
                        }
                        recordProgressView.setProgress(recordedMillis);
                        // e.g. 2300 ms gives the float 2.3 and the label "2.3 s".
                        float sec = (float) recordedMillis / 1000;
                        recordTimeText.setText(sec + " s");
                        if (recordedMillis < 15000) {
                            weatherHandler.sendEmptyMessageDelayed(MSG_WEATHER_RECORD_STOPPED, 100);
                        } else {
                            ((HomeActivity) getActivity()).doStopRecordVideo();
                        }
                    }
                    break;
                case MSG_WEATHER_DELETE_RECORDED_FILE:
                    // Drops any pending tick so the timer stops however the recording ended.
                    weatherHandler.removeMessages(MSG_WEATHER_RECORD_STOPPED);
                    mIsRecording = false;
                    recordProgressView.setVisibility(View.GONE);
                    recordTimeText.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.VISIBLE);
                    bottomActionBar.setVisibility(View.VISIBLE);
                    // A cancelled recording only deletes the file. An uncancelled one under 3000
                    // ms shows a too-short toast, deletes the file and reports 0 to
                    // doSaveActionRecord. A longer one opens sharing after 500 ms and reports 1.
                    if (mRecordCancel) {
                        if (!TextUtils.isEmpty(videoPath)) {
                            FileUtil.deleteFile(new File(videoPath));
                        }
                    } else {
                        if (recordedMillis < 3000) {
                            Logger.LOGD(logTag + " action_up mRecordedTime=" + recordedMillis);
                            Logger.LOGD(logTag + " show 3s tip--------");
                            ISARTipsUtil.showShortToast(mContext, R.string.toast_share_record_time_short);
                            if (!TextUtils.isEmpty(videoPath)) {
                                FileUtil.deleteFile(new File(videoPath));
                            }
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).doSaveActionRecord(0);
                            }
                        } else {
                            if (getActivity() != null) {
                                Logger.LOGD(logTag + " mRecordCancel=" + mRecordCancel);
                                // 延迟获取视频缩略图
                                weatherHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Builds the thumbnail under the external files directory
                                        // and passes its absolute path to the share screen; file
                                        // is dereferenced without a check.
                                        File file = FileUtil.getVideoThumb(getActivity(), videoPath,
                                            getActivity().getExternalFilesDir(null) + File.separator + "ARWThumb");
                                        // 跳转到分享界面
                                        SharedInfo sharedInfo = new SharedInfo();
                                        sharedInfo.setmCurrentMode(9);
                                        sharedInfo.setThumbPath(file.getAbsolutePath());
                                        ((HomeActivity) getActivity()).doShareActivity(sharedInfo);
                                        ((HomeActivity) getActivity()).doSaveActionRecord(1);
                                    }
                                }, 500);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Pager adapter over views built beforehand, where each page object is the view itself.
     * refreshCount makes getItemPosition return POSITION_NONE for the next getCount calls after
     * setPageViews, so ViewPager drops its old pages and instantiates the new ones.
     */
    class WeatherPagerAdapter extends PagerAdapter {
        List<View> pageViews;
        private int refreshCount;

        WeatherPagerAdapter() {
            pageViews = new ArrayList<>();
            refreshCount = 0;
        }

        /**
         * e.g. three new pages set refreshCount to 3, so the next three getItemPosition calls
         * report POSITION_NONE and later ones fall back to the default.
         */
        public void setPageViews(List<View> pageViews) {
            this.pageViews = pageViews;
            refreshCount = this.getCount();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the list is replaced by a shorter one, ViewPager can still destroy a position
            // from the old list, so positions past the end are ignored.
            if (position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            viewGroup.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call spends one unit of the refresh budget set by setPageViews.
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * Grants need no action. A denied request code 0 (audio) shows a toast, and code 1 (camera)
     * shows the missing-permission dialog.
     */
    private PermissionUtils.PermissionGrant permissionGrantCallback = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                default:
                    break;
            }
        }

        @Override
        public void onPermissionDenied(int requestCode) {
            switch (requestCode) {
                case 0: // 录音权限
                    ISARTipsUtil.showShortToast(mContext, R.string.toast_miss_audio_primission_tip);
                    break;
                case 1: // 相机权限
                    PermissionUtils.showMissingPermissionDialog(getActivity(),
                        getResources().getString(R.string.view_home_camera_dialog_title),
                        getResources().getString(R.string.view_home_camera_dialog_content));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Needs the photo button laid out, which is why onClick calls it rather than setup code. The
     * pivot is absolute: x = screenWidth - button left - half the button width, y = button top +
     * half its height; e.g. 1080 - 900 - 60 = 120.
     */
    private void initCaptureAnimation() {
        if (captureAnimation == null) {
            int[] shareIvPos = new int[2];
            photoButton.getLocationOnScreen(shareIvPos);
            Logger.LOGD(logTag + "share iv location = " + shareIvPos[0] + ":" + shareIvPos[1]);
            captureAnimation =
                new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, screenWidth - shareIvPos[0] - photoButton.getWidth() / 2, Animation.ABSOLUTE, shareIvPos[1] + photoButton.getHeight() / 2);
            captureAnimation.setDuration(800);
            captureAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    captureView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Called from the handler with non-null info. While expanded the panels are bound directly;
     * otherwise the summary scales out, is bound, then scales back in. An exception while building
     * or starting the animation is only logged, so that refresh binds nothing.
     */
    public void refreshViews(final WeatherInfo w) {
        emptyState = false;
        ISARTipsUtil.clearToast();
        emptyText.setVisibility(View.GONE);
        if (detailScrollView.getVisibility() == View.VISIBLE) { // 展开状态直接刷新
            bindBriefWeather(w);
            bindDetailWeather(w);
        } else {
            try {
                AnimatorSet scaleSet = createRefreshAnimator(w);
                scaleSet.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both sets pivot on the summary's horizontal centre shifted by briefOffsetX, and each lasts
     * 300 ms. Binding happens when the shrink ends, so the content changes while the summary is at
     * scale 0 and the grow set starts from there.
     */
    private AnimatorSet createRefreshAnimator(final WeatherInfo w) {
        AnimatorSet zeroScaleSet =
            createScaleAnimator(briefOffsetX + briefContent.getWidth() / 2, briefContent.getHeight() / 2, 1f, 0f);
        zeroScaleSet.setInterpolator(new LinearInterpolator());
        final AnimatorSet oneScaleSet =
            createScaleAnimator(briefOffsetX + briefContent.getWidth() / 2, briefContent.getHeight() / 2, 0f, 1f);
        oneScaleSet.setInterpolator(new LinearInterpolator());
        zeroScaleSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bindBriefWeather(w);
                bindDetailWeather(w);
                oneScaleSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return zeroScaleSet;
    }

    /**
     * Posts a switch request with no WeatherInfo, so the handler case does nothing.
     */
    public void onWeatherU3DDownloadComplete() {
        weatherHandler.sendEmptyMessage(MSG_WEATHER_GOT_U3D);
    }

    /**
     * Only while the detail panel is gone: false shows the tip above the photo button, true
     * cancels it.
     */
    public void onWeatherGetUpDown(boolean upOrdown) {
        // 详细信息隐藏时才显示提示
        if (detailScrollView.getVisibility() == View.GONE) {
            if (!upOrdown) {
                weatherHandler.sendEmptyMessage(MSG_SHOW_ALERT_TIP);
            } else {
                weatherHandler.sendEmptyMessage(MSG_DISSMISS_ALERT_TIP);
            }
        }
    }

    /**
     * Nudges the summary one scrollStep; briefOffsetX tracks the total shift, and scrollBy with a
     * positive x moves its contents left. Left stops before the offset reaches 0. Right stops
     * below screenWidth - temperature width - description width - 30 dp; e.g. 1080 - 300 - 400 -
     * 90 = 290.
     */
    public void onWeatherGetLeftRight(boolean left) {
        if (detailScrollView.getVisibility() == View.VISIBLE || briefContent.getVisibility() == View.GONE) {
            return;
        }
        if (left) {
            if (briefOffsetX - scrollStep > 0) {
                briefOffsetX -= scrollStep;
                briefContent.scrollBy(scrollStep, 0);
            }
        } else {
            if (briefOffsetX + scrollStep < screenWidth - tmpLayout.getWidth() - describeLayout.getWidth()
                - DensityUtil.dip2px(30)) {
                briefOffsetX += scrollStep;
                briefContent.scrollBy(-scrollStep, 0);
            }
        }
    }

    /**
     * Reads screen metrics before any view exists, because item widths and the expand distance
     * depend on them. The host must be a HomeActivity, whose WeatherManager refreshes city data on
     * a pool thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.LOGD(logTag + " onCreate");
        // 获取屏幕宽高
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        margin = DensityUtil.dip2px(getActivity(), 10);
        itemWidth = (outMetrics.widthPixels - margin * 2) / 5;
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;

        scrollStep = DensityUtil.dip2px(getActivity(), 1f);
        overscrollLimit = DensityUtil.dip2px(getActivity(), 0f);
        permissionsChecker = new PermissionsChecker(getActivity());
        final WeatherManager weatherManager = ((HomeActivity) getActivity()).getWeatherManager();
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                weatherManager.refreshCitiesInfo();
            }
        });
    }

    /**
     * Clears the forced non-fullscreen flag that releaseOnHide sets. Resetting briefOffsetX and
     * translationInitialized makes the next refreshWeatherPages recapture collapsedY for the new
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.LOGD(logTag + " onCreateView");
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        rootView = inflater.inflate(R.layout.frag_home_weather, null);
        capturePath = HDARConstants.APP_PARENT_PATH + File.separator + "capture.jpg";
        viewPath = HDARConstants.APP_PARENT_PATH + File.separator + "view.png";
        findBriefViews();
        findDetailViews();
        findBottomViews();
        briefOffsetX = 0;
        translationInitialized = false;
        checkCameraPermission();
        return rootView;
    }

    /**
     * Only ever shows the hidden switch button when the stored preference says so; it never hides
     * it.
     */
    private void restoreSwitchButton() {
        boolean needShowSwitch = getApp().getSp().getBoolean("weather_show_surprise_ib", false);
        if (needShowSwitch) {
            switchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both OnTouchListener and OnClickListener go to this fragment. onTouch's tap branch calls
     * performClick, which reaches the summary case of onClick.
     */
    private void findBriefViews() {
        briefContent = (LinearLayout) rootView.findViewById(R.id.inc_weather_content_brief);
        tmpLayout = (LinearLayout) rootView.findViewById(R.id.ll_weather_brief_tmp);
        describeLayout = (LinearLayout) rootView.findViewById(R.id.ll_weather_brief_describe);
        tmpText = (TextView) rootView.findViewById(R.id.tv_weather_tmp);
        pmLayout = (LinearLayout) rootView.findViewById(R.id.ll_weather_brief_pm);
        pmText = (TextView) rootView.findViewById(R.id.tv_weather_pm);
        condText = (TextView) rootView.findViewById(R.id.tv_weather_txt);
        weatherIcon = (ImageView) rootView.findViewById(R.id.iv_weather_icon);
        cityPager = (ViewPager) rootView.findViewById(R.id.vp_weather_city_name);
        pageIndicator = (CircleIndicator) rootView.findViewById(R.id.ci_weather_page_indicator);
        closeButton = (ImageView) rootView.findViewById(R.id.btn_weather_close);
        addButton = (ImageView) rootView.findViewById(R.id.btn_weather_add);
        briefContent.setOnTouchListener(this);
        briefContent.setOnClickListener(this);
    }

    /**
     * Builds detailTouchListener here but does not attach it; showDetail does that when its
     * fade-in finishes.
     */
    private void findDetailViews() {
        backgroundView = rootView.findViewById(R.id.vv_weather_background);
        detailBackgroundView = rootView.findViewById(R.id.vv_weather_detail_background);
        detailScrollView = (ScrollView) rootView.findViewById(R.id.sv_weather_detail);
        detailContent = (LinearLayout) rootView.findViewById(R.id.inc_weather_content_detail);
        hourlyLayout = (LinearLayout) rootView.findViewById(R.id.ll_hourly_weather);
        dailyWeatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_daily_weather);
        dailyDayGraphic = (TmpGraphicView) rootView.findViewById(R.id.tgv_daily_day);
        dailyNightGraphic = (TmpGraphicView) rootView.findViewById(R.id.tgv_daily_night);
        detailTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isUsed = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // The gesture's first move only records the starting translation, Y, and
                        // alpha.
                        if (isTouchStartFlag) {
                            startTranslationY = (int) briefContent.getTranslationY();
                            touchDownY = (int) event.getRawY();
                            startAlpha = detailScrollView.getAlpha();
                            detailAlpha = startAlpha;
                            isTouchStartFlag = false;
                            swipeDeltaY = 0;
                        } else {
                            int dy = (int) event.getRawY() - touchDownY;
                            if (firstMove) {
                                // 首次移动时判断是否阻止跟手滑动
                                detailScrollBlocked =
                                    !(detailScrollView.getScrollY() == 0 && dy > 0);
                                firstMove = false;
                            }
                            // 阻止非跟手下拉，也阻止上拉拖动到一半置顶
                            if (!detailScrollBlocked) {
                                // Movements whose running sum is under twice the touch slop are
                                // consumed without moving anything, which filters out jitter.
                                swipeDeltaY += dy;
                                if (Math.abs(swipeDeltaY) < ViewConfiguration.get(getActivity()).getScaledTouchSlop()
                                    * 2) {
                                    touchDownY = (int) event.getRawY();
                                    isUsed = true;
                                    break;
                                }
                                // dAlpha is the step as a share of the full travel; e.g. 48 px
                                // down over a 960 px travel is 0.05. Starting at alpha 1, the
                                // three views get 0.95, 0.90 and 0.85, and 0.85 carries over as
                                // the next start. Scale is capped at 1, but only after the alphas
                                // are set.
                                float dAlpha = (float) swipeDeltaY / (expandedY - collapsedY);
                                if (startAlpha == 0) {
                                    detailScrollView.setVisibility(View.VISIBLE);
                                    backgroundView.setVisibility(View.VISIBLE);
                                    detailBackgroundView.setVisibility(View.VISIBLE);
                                    switchButton.setVisibility(View.GONE);
                                }
                                detailAlpha -= dAlpha;
                                detailScrollView.setAlpha(detailAlpha);
                                detailAlpha -= dAlpha;
                                backgroundView.setAlpha(detailAlpha);
                                detailAlpha -= dAlpha;
                                detailBackgroundView.setAlpha(detailAlpha);
                                if (detailAlpha > 1) {
                                    detailAlpha = 1;
                                }
                                detailScrollView.setScaleX(detailAlpha);
                                detailScrollView.setScaleY(detailAlpha);
                                // Adds the step to the summary's translation, clamped to no less
                                // than -overscrollLimit, then rebases touchDownY so the next step
                                // is measured from here.
                                float targetY = briefContent.getTranslationY() + swipeDeltaY;
                                if (targetY < -overscrollLimit) {
                                    targetY = -overscrollLimit;
                                }
                                briefContent.setTranslationY(targetY);
                                touchDownY = (int) event.getRawY();
                                swipeDeltaY = 0;
                                isUsed = true;
                            } else {
                                touchDownY = (int) event.getRawY();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!detailScrollBlocked) {
                            // Decides on release from the net translation since the gesture began.
                            // More than the slop downward slides to expandedY and hides the
                            // detail; more than the slop upward slides to collapsedY and shows it.
                            // Otherwise nothing animates and the partial drag stays. Duration
                            // scales to the remaining distance, 500 ms for the full travel; e.g.
                            // 240 px left of 960 gives 125 ms.
                            int upDeltaY = (int) (briefContent.getTranslationY() - startTranslationY);
                            if (upDeltaY > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                                int duration =
                                    (int) Math.abs(expandedY - briefContent.getTranslationY()) * 500 / (expandedY
                                        - collapsedY);
                                slideBriefDown(duration);
                                hideDetail(duration);
                            } else if (upDeltaY < -ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                                int duration =
                                    (int) Math.abs(briefContent.getTranslationY() - collapsedY) * 500 / (expandedY
                                        - collapsedY);
                                slideBriefUp(duration);
                                showDetail(duration);
                            }
                        }
                        // Rearms the start-of-gesture capture and direction check for the next
                        // drag.
                        firstMove = true;
                        isTouchStartFlag = true;
                        break;
                    default:
                        break;
                }
                return isUsed;
            }
        };
    }

    /**
     * Also creates the pager adapter and binds it to the city pager. An offscreen limit of 5 keeps
     * up to five pages on each side attached.
     */
    private void findBottomViews() {
        bottomActionBar = (RelativeLayout) rootView.findViewById(R.id.rl_weather_bottom_action_bar);
        emptyText = (TextView) rootView.findViewById(R.id.tv_weather_empty);
        shareButton = (OvalImageView) rootView.findViewById(R.id.btn_frag_weather_share);
        switchButton = (ImageView) rootView.findViewById(R.id.btn_frag_weather_switch);
        photoButton = (ImageView) rootView.findViewById(R.id.btn_frag_weather_photo);
        captureView = (ImageView) rootView.findViewById(R.id.iv_weather_capture);
        recordButton = (ImageView) rootView.findViewById(R.id.iv_frag_weather_record);
        recordProgressView = (RecodingProgressView) rootView.findViewById(R.id.rpv_frag_weather_record_progress);
        recordTimeText = (TextView) rootView.findViewById(R.id.tv_frag_weather_record_time);

        pagerAdapter = new WeatherPagerAdapter();
        emptyText.setOnTouchListener(this);
        shareButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        recordProgressView.setOnClickListener(this);
        cityPager.setAdapter(pagerAdapter);
        cityPager.setOffscreenPageLimit(5);
        cityPager.addOnPageChangeListener(this);
        restoreSwitchButton();
    }

    /**
     * A pm25 of 0 hides the air-quality line. The first bind after the effect was destroyed
     * initializes Unity; later binds post MSG_WEATHER_GOT_U3D to switch the effect.
     */
    private void bindBriefWeather(WeatherInfo w) {
        // 默认简略天气信息绑定
        tmpText.setText(w.temperature + "℃");
        condText.setText(w.condTXT);
        weatherIcon.setImageResource(WeatherImageUtil.getImageId(w.condImageCode));
        if (w.pm25 == 0) {
            pmLayout.setVisibility(View.GONE);
        } else {
            pmLayout.setVisibility(View.VISIBLE);
            pmText.setText(w.pm25 + " " + w.airQlty);
        }

        // 当无网络时显示空信息提示，再联网后需要显示briefContent
        briefContent.setVisibility(View.VISIBLE);
        // Reinstalls the root touch listener, since the error state may have been shown before
        // this bind.
        rootView.setOnTouchListener(this);

        if (!weatherEffectLoaded) {
            initWeatherEffect(w);
        } else {
            // 天气效果已加载，发送消息切换天气
            weatherHandler.obtainMessage(MSG_WEATHER_GOT_U3D, w).sendToTarget();
        }
    }

    /**
     * Shows the detail panels when the summary already sits at collapsedY. Hourly items get equal
     * shares of the width when there are fewer than five, e.g. 1020 / 3 = 340 for three items, and
     * itemWidth otherwise. An empty hourly list returns before the daily section is touched.
     */
    private void bindDetailWeather(WeatherInfo w) {

        if (briefContent.getTranslationY() == collapsedY) {
            detailScrollView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            detailBackgroundView.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        }

        // 动态添加每小时天气
        List<HourlyForecastInfo> hourlyForecastInfos = w.hourlyList;
        hourlyLayout.removeAllViews();
        if (hourlyForecastInfos == null || hourlyForecastInfos.size() == 0) {
            return;
        }
        int width;
        if (hourlyForecastInfos.size() < 5) {
            width = (screenWidth - margin * 2) / hourlyForecastInfos.size();
        } else {
            width = itemWidth;
        }
        // Runs one pass more than the list size: index 0 is a "now" item built from the current
        // temperature and condition code, and index i shows hourly entry i - 1. A null item means
        // the fragment is detached, so the loop stops.
        for (int i = 0; i < hourlyForecastInfos.size() + 1; i++) {
            LinearLayout item;
            if (i == 0) {
                HourlyForecastInfo info = new HourlyForecastInfo(w.temperature);
                info.iconCode = w.condCode;
                item = createHourlyItem(info);
                if (item == null) {
                    break;
                }
                TextView timeText = (TextView) item.getChildAt(0);
                timeText.setText(getApp().getString(R.string.weather_ui_now));
            } else {
                item = createHourlyItem(hourlyForecastInfos.get(i - 1));
                if (item == null) {
                    break;
                }
            }
            hourlyLayout.addView(item, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // 动态添加每天天气
        List<DailyForecastInfo> dailyForecastInfos = w.dailyList;
        dailyWeatherLayout.removeAllViews();
        if (dailyForecastInfos == null || dailyForecastInfos.size() == 0) {
            dailyDayGraphic.setVisibility(View.GONE);
            dailyNightGraphic.setVisibility(View.GONE);
            return;
        }
        int dailyWidth;
        if (dailyForecastInfos.size() < 5) {
            dailyWidth = (screenWidth - margin * 2) / dailyForecastInfos.size();
        } else {
            dailyWidth = itemWidth;
        }
        // Day maxima and night minima are collected in page order to feed the two temperature
        // lines.
        List<Integer> tmpDayList = new ArrayList<>();
        List<Integer> tmpNightList = new ArrayList<>();
        for (int i = 0; i < dailyForecastInfos.size(); i++) {
            tmpDayList.add(dailyForecastInfos.get(i).temperatureMax);
            tmpNightList.add(dailyForecastInfos.get(i).temperatureMin);

            RelativeLayout item = createDailyItem(dailyForecastInfos.get(i));
            if (item == null) {
                break;
            } else if (i == 0) {
                TextView day = (TextView) item.getChildAt(0);
                day.setText(getApp().getString(R.string.weather_ui_today));
            } else if (i == 1) {
                TextView day = (TextView) item.getChildAt(0);
                day.setText(getApp().getString(R.string.weather_ui_tomorrow));
            }

            dailyWeatherLayout.addView(item, new LinearLayout.LayoutParams(dailyWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dailyDayGraphic.setVisibility(View.VISIBLE);
        dailyNightGraphic.setVisibility(View.VISIBLE);
        // Each line gets half an item width and a full item width as spacing values, so both lines
        // share the columns of the daily row.
        dailyDayGraphic.setArgs(dailyWidth / 2,
            dailyWidth,
            tmpDayList,
            Color.parseColor("#FA61A2"),
            Color.parseColor("#F76B1C"),
            1);
        dailyDayGraphic.startAnimator();
        dailyNightGraphic.setArgs(dailyWidth / 2,
            dailyWidth,
            tmpNightList,
            Color.parseColor("#06F6FF"),
            Color.parseColor("#1096FF"),
            -1);
        dailyNightGraphic.startAnimator();
    }


    /**
     * Returns null when the fragment has no activity, which makes bindDetailWeather stop adding
     * items. The time label keeps the date text from its first space onward, space included, so a
     * value of the form date-space-time shows only the time part.
     */
    private LinearLayout createHourlyItem(HourlyForecastInfo weather) {
        LinearLayout hourlyItem = null;
        if (getActivity() != null) {
            hourlyItem = (LinearLayout) View.inflate(getActivity(), R.layout.item_weather_hourly, null);
            TextView time = (TextView) hourlyItem.findViewById(R.id.tv_hourly_time);
            time.setShadowLayer(10,
                1,
                1,
                R.color.color_shadow_black);
            TextView temperature = (TextView) hourlyItem.findViewById(R.id.tv_hourly_tmp);
            temperature.setShadowLayer(10,
                1,
                1,
                R.color.color_shadow_black);
            ImageView condImage = (ImageView) hourlyItem.findViewById(R.id.iv_hourly_icon);
            condImage.setImageResource(WeatherImageUtil.getImageId(weather.iconCode));
            String timeStr = weather.date;
            if (!TextUtils.isEmpty(timeStr)) {
                timeStr = timeStr.substring(timeStr.indexOf(" "), timeStr.length());
                time.setText(timeStr);
            }
            temperature.setText(weather.temperature + "\u00B0");
        }
        return hourlyItem;
    }

    /**
     * Also returns null when detached. formatWeekDate gives weekday, newline, month-day. A parse
     * failure gives an empty string, which is replaced by a lone newline so both labels end up
     * empty.
     */
    private RelativeLayout createDailyItem(DailyForecastInfo weather) {
        RelativeLayout dailyItem = null;
        if (getActivity() != null) {
            dailyItem = (RelativeLayout) View.inflate(getActivity(), R.layout.item_weather_daily, null);
            TextView week =
                (TextView) dailyItem.findViewById(R.id.tv_daily_time_week);
            week.setShadowLayer(10,
                1,
                1,
                R.color.color_shadow_black);
            TextView day =
                (TextView) dailyItem.findViewById(R.id.tv_daily_time_day);
            ImageView condImage = (ImageView) dailyItem.findViewById(R.id.iv_daily_icon);
            TextView weatherText =
                (TextView) dailyItem.findViewById(R.id.tv_daily_weather);
            weatherText.setShadowLayer(10,
                1,
                1,
                R.color.color_shadow_black);

            String weekday = formatWeekDate(weather.date);
            if (weekday.indexOf("\n") < 0) {
                weekday = "\n";
            }
            String str1 = weekday.substring(0, weekday.indexOf("\n"));
            String str2 = weekday.substring(weekday.indexOf("\n") + 1, weekday.length());
            day.setText(str2);
            week.setText(str1);
            weatherText.setText(weather.condTxtDay);
            condImage.setImageResource(WeatherImageUtil.getImageId(weather.condImageCodeDay));
        }
        return dailyItem;
    }

    /**
     * Parses with mLocale and formats the day as the full weekday name, a newline, then MM-dd. A
     * parse failure is logged and leaves the empty result.
     */
    private String formatWeekDate(String before) {
        String after = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", mLocale);
        try {
            Date date = format.parse(before);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            after = (new SimpleDateFormat("EEEE\nMM-dd", mLocale)).format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return after;
    }

    /**
     * Shown again after the activity resumes, so pages reload unless returning from the share
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshOnShow();
    }

    /**
     * Hiding and showing mirror onPause and onResume, because the fragment can stay resumed while
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.LOGD(logTag + " onHiddenChanged " + hidden);
        if (this.isHidden()) {
            releaseOnHide();
        } else {
            refreshOnShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseOnHide();
    }

    /**
     * On return from the share screen the pages are not rebuilt. The share button is re-enabled
     * and the Unity effect shown again, keeping the current city and capture. Every other show
     * rebuilds all pages and reloads the selected city.
     */
    private void refreshOnShow() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        if (returningFromShare) {
            returningFromShare = false;
            shareButton.setEnabled(true);
            UnityMessageManager.showWeatherEffect(true);
        } else {
            refreshWeatherPages(); // 进入该页面刷新页面，耗时
        }
    }

    /**
     * Restores the forced non-fullscreen flag and hides the Unity effect. Storing -1 as the
     * selected page makes the next refresh start at page 0 unless a page is stored in between. An
     * active recording is flagged as cancelled, so the stop callback deletes its file.
     */
    private void releaseOnHide() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        UnityMessageManager.showWeatherEffect(false);
        ISARTipsUtil.clearToast();
        ISARTipsUtil.refreshToast();
        getApp().getSp().edit().putInt("selectpage", -1).apply();
        // 退出该页面首先停止录制
        if (mIsRecording) {
            mRecordCancel = true;
            ((HomeActivity) getActivity()).doStopRecordVideo();
        }
    }

    /**
     * A stored page index excludes the location page, so it shifts by one when that page is
     * prepended; e.g. stored 2 becomes page 3. The first call of each view captures collapsedY and
     * moves the summary down to expandedY, so the detail starts hidden.
     */
    private void refreshWeatherPages() {
        final boolean isLocationPermited =
            ((HomeActivity) getActivity()).getWeatherManager().getLocationPermission();
        loadCityNames(isLocationPermited);
        setupCityPager(isLocationPermited);
        int temp = getApp().getSp().getInt("selectpage", -1);
        if (temp != -1) {
            selectCityPage(isLocationPermited ? temp + 1 : temp);
        } else {
            selectCityPage(0);
        }
        if (translationInitialized) {
            return;
        }
        collapsedY = (int) briefContent.getTranslationY();
        expandedY = collapsedY + screenHeight / 2; //由中间展开到底部。
        briefContent.setTranslationY(expandedY);
        translationInitialized = true;
    }

    /**
     * Puts the current location area first when location is permitted, then the favourite cities
     * in their returned order. Page indexes match this list.
     */
    private void loadCityNames(boolean isLocationPermited) {
        String[] temp = ((HomeActivity) getActivity()).getWeatherManager().getFavorCities();
        cityNames = new ArrayList<>();
        if (isLocationPermited) {
            String location = ((HomeActivity) getActivity()).getWeatherManager().getLocationArea();
            cityNames.add(location);
        }
        Collections.addAll(cityNames, temp);
    }

    /**
     * The location page uses its own layout; every other page is a plain text view. The pager's
     * views are removed before the adapter's list is swapped.
     */
    private void setupCityPager(boolean isLocationPermited) {
        List<View> pageViews = new ArrayList<>(cityNames.size());
        for (int i = 0; i < cityNames.size(); i++) {
            if (i == 0 && isLocationPermited) {
                View view = View.inflate(getActivity(), R.layout.item_weather_viewpager_location, null);
                TextView text = (TextView) view.findViewById(R.id.tv_weather_page_location);
                text.setShadowLayer(10,
                    1,
                    1,
                    R.color.color_shadow_black);
                text.setText(cityNames.get(i));
                pageViews.add(view);
            } else {
                TextView text =
                    (TextView) View.inflate(getActivity(), R.layout.item_weather_viewpager_text, null);
                text.setText(cityNames.get(i));
                text.setShadowLayer(10,
                    1,
                    1,
                    R.color.color_shadow_black);
                pageViews.add(text);
            }
        }
        cityPager.removeAllViews();
        pagerAdapter.setPageViews(pageViews);
        pageIndicator.setViewPager(cityPager);
    }

    /**
     * ViewPager does not report a page change when asked for the page it already shows, so
     * onPageSelected is called directly to still load that city.
     */
    private void selectCityPage(int i) {
        if (i == cityPager.getCurrentItem()) {
            onPageSelected(i);
        } else {
            cityPager.setCurrentItem(i, false);
        }
    }

    /**
     * The Unity effect is torn down with the views, so the next bind initializes it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.LOGD(logTag + " onDestroyView");
        destroyWeatherEffect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.LOGD(logTag + " onDestroy");
    }

    // 为Unity加载天气效果
    private void initWeatherEffect(WeatherInfo weatherInfo) {
        if (getActivity() == null) {
            return;
        }
        String path = HanXiangConstants.APP_U3D_DIRECTORY + File.separator + "weather.unity3d";
        File targetFile = new File(path);

        String pathInData = ((HomeActivity) getActivity()).getWeatherU3DUrl();
        if (!TextUtils.isEmpty(pathInData)) {
            if (isWeatherUrlInitialized(pathInData) && targetFile.exists()) {
                UnityMessageManager.initWeather(path + "*" + WeatherImageUtil.getU3DId(weatherInfo.condCode));
                // The audio preference defaults to true, so the sound is muted only when it was
                // explicitly turned off.
                boolean forbiddenWeatherSound = !getApp().getSp().getBoolean("app_state_use_weather_audio_effect", true);
                Logger.LOGD(logTag + " initWeatherEffect forbiddenWeatherSound " + forbiddenWeatherSound);
                UnityMessageManager.openWeatherSound(true, forbiddenWeatherSound);
                weatherEffectLoaded = true;
            } else {
                ISARTipsUtil.showShortToast(mContext, R.string.weather_effect_init);
                WeatherDownloadTask downloader = new WeatherDownloadTask();
                downloadDialog = createDownloadDialog(getActivity());
                downloadDialog.show();
                downloader.execute(pathInData, path, WeatherImageUtil.getU3DId(weatherInfo.condCode));
            }
        }
    }

    /**
     * True only when the stored URL is non-empty and equal to the given one; downloadPackage
     * stores it after a complete copy.
     */
    private boolean isWeatherUrlInitialized(String url) {
        String weatherUrl = getApp().getSp().getString("app_init_weather_url", "");
        if (!TextUtils.isEmpty(weatherUrl) && weatherUrl.equals(url)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // BtnUtil.isClickValid rejects some clicks before any button logic runs.
        if (!BtnUtil.isClickValid()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_frag_weather_share:
                // Marks the next show as a return from sharing, so refreshOnShow keeps the current
                // state instead of reloading.
                returningFromShare = true;
                SharedInfo sharedInfo = new SharedInfo();
                sharedInfo.setmResourceItemPath(combinedPath);
                sharedInfo.setmCurrentMode(6);
                ((HomeActivity) getActivity()).doShareActivity(sharedInfo);
                break;
            case R.id.btn_frag_weather_switch:
                // Cycles the forced effect code, skipping 12 and wrapping after 14: 11 goes to 14,
                // and 14 goes to 0.
                weatherCode++;
                if (weatherCode == 12) {
                    weatherCode = 14;
                }
                if (weatherCode > 14) {
                    weatherCode = 0;
                }
                switchButton.setImageResource(WeatherImageUtil.getWeatherImageId(weatherCode));
                UnityMessageManager.switchWeather(weatherCode + "");
                break;
            case R.id.btn_frag_weather_photo:
                // Old capture files are deleted first, because both worker threads detect a new
                // capture by the file existing.
                initCaptureAnimation();
                captureReady = false;
                combinedPath = "";
                File capture = new File(capturePath);
                if (capture.exists()) {
                    capture.delete();
                }
                File view = new File(viewPath);
                if (view.exists()) {
                    view.delete();
                }
                setCaptureButtonsEnabled(false);
                captureScreen(v);
                break;
            case R.id.inc_weather_content_brief:
                // Toast一直显示
                weatherHandler.removeMessages(MSG_REFRESH_ALERT_LOCATION_TIP);
                weatherHandler.sendEmptyMessageDelayed(MSG_REFRESH_ALERT_LOCATION_TIP, 3000);
                // 连续点击切换天气按钮显示按钮
                long tapTime = System.currentTimeMillis();
                // Taps less than 3 s apart count up, and a longer gap restarts at 1. Taps 3 to 9
                // show how many remain, e.g. count 7 shows 3. The 10th tap toggles the switch
                // button and stores the choice. Later quick taps keep counting with no effect
                // until a gap resets the count.
                if (tapTime - lastTapTime < 3000) {
                    cityClickCount++;
                } else {
                    cityClickCount = 1;
                }
                lastTapTime = tapTime;
                if (cityClickCount > 2 && cityClickCount < 10) {
                    if (switchButton.getVisibility() == View.GONE) {
                        String coverStr =
                            getString(R.string.weather_switch_show_times, (10 - cityClickCount) + "");
                        ISARTipsUtil.showShortToast(mContext, coverStr, Gravity.CENTER);
                    } else {
                        String coverStr =
                            getString(R.string.weather_switch_hide_times, (10 - cityClickCount) + "");
                        ISARTipsUtil.showShortToast(mContext, coverStr, Gravity.CENTER);
                    }
                }
                if (cityClickCount == 10) {
                    if (switchButton.getVisibility() == View.GONE) {
                        ISARTipsUtil.showShortToast(mContext,
                            getString(R.string.weather_switch_show_tip), Gravity.TOP);
                        switchButton.setVisibility(View.VISIBLE);
                        animateSwitchButton();
                        getApp().getSp().edit().
                            putBoolean("weather_show_surprise_ib", true).apply();
                    } else {
                        ISARTipsUtil.showShortToast(mContext,
                            getString(R.string.weather_switch_hide_tip), Gravity.TOP);
                        switchButton.setVisibility(View.GONE);
                        getApp().getSp().edit().
                            putBoolean("weather_show_surprise_ib", false).apply();
                    }
                }
                break;
            case R.id.btn_weather_close:
                destroyWeatherEffect();
                getActivity().onBackPressed();
                break;
            case R.id.btn_weather_add:
                startActivity(new Intent(getActivity(), CityManagerActivity.class));
                break;
            case R.id.iv_frag_weather_record:
                //启动录像
                checkRecordAudioPermission();
                // checkRecordAudioPermission only shows a toast and does not stop this start. Both
                // record controls stay disabled until MSG_WEATHER_RECORD_START enables them.
                if (!mIsRecording) {
                    mRecordCancel = false;
                    setRecordButtonsEnabled(false);
                    ((HomeActivity) getActivity()).doStartRecordVideo(1);
                }
                break;
            case R.id.rpv_frag_weather_record_progress:
                // Tapping the progress ring while recording asks HomeActivity to stop, which leads
                // to videoRecordStopped.
                if (mIsRecording) {
                    ((HomeActivity) getActivity()).doStopRecordVideo();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only warns with a toast when audio permission is missing and requests nothing.
     */
    private void checkRecordAudioPermission() {
        if (permissionsChecker.lacksPermissions(Manifest.permission.RECORD_AUDIO)) {
            ISARTipsUtil.showShortToast(mContext, R.string.toast_miss_audio_primission_tip);
        }
    }

    /**
     * Shows the missing-permission dialog when the camera permission is lacking.
     */
    private void checkCameraPermission() {
        if (permissionsChecker.lacksPermissions(Manifest.permission.CAMERA)) {
            PermissionUtils.showMissingPermissionDialog(getActivity(),
                getResources().getString(R.string.view_home_camera_dialog_title),
                getResources().getString(R.string.view_home_camera_dialog_content));
        }
    }
    // 点击拍照按钮

    private void captureScreen(View view) {
        // 截屏：分别截取天气效果和界面，去除周边区域后拼接

        UnityMessageManager.makeScreenCapture();
        // The UI bitmap is taken from the root view's drawing cache on the main thread, before the
        // worker threads start.
        View v = view.getRootView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        final Bitmap screenBitmap = v.getDrawingCache();
        screenBitmap.setHasAlpha(true);
        // 等待Unity截图完成
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Polls every 20 ms for the Unity capture file, giving up after about 2 s (101
                // sleeps at most).
                int timeOut = 2000;
                File temp = new File(capturePath);
                while ((!temp.exists()) && timeOut >= 0) {
                    Logger.LOGD(logTag + " wait mU3DCapturePath name " + temp.getAbsolutePath());
                    try {
                        int timeSlice = 20;
                        Thread.sleep(timeSlice);
                        timeOut -= timeSlice;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (temp.exists()) {
                    // Setting captureReady releases the second thread's wait. The preview is
                    // decoded with a 200 x 200 bound.
                    captureReady = true;
                    captureDrawable =
                        new BitmapDrawable(mResources, ISARBitmapUtil.decodeFile(capturePath, 200,
                            200));
                    // 按钮分享动画
                    weatherHandler.sendEmptyMessage(MSG_PLAY_PHOTO_ANIMATE);
                } else {
                    captureReady = false;
                    Logger.LOGW(logTag + " unity capture screen weather time out.");
                }
            }
        });

        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // The kept region is the summary box extended up to the screen top, plus the city
                // pager, minus the page indicator and the close and add buttons. Only that region
                // of the UI bitmap is drawn, and the rest of the new bitmap stays transparent.
                Rect top = getViewScreenRect(briefContent);
                top.top = 0;
                Rect middle = getViewScreenRect(cityPager);
                Rect page = getViewScreenRect(pageIndicator);
                Rect close = getViewScreenRect(closeButton);
                Rect add = getViewScreenRect(addButton);

                int width = screenBitmap.getWidth();
                int height = screenBitmap.getHeight();
                Bitmap captureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(captureBitmap);

                canvas.clipRect(top); // 简略天气部分
                canvas.clipRect(middle, Region.Op.UNION); // 城市名部分
                canvas.clipRect(page, Region.Op.DIFFERENCE); // 滑动页数部分
                canvas.clipRect(close, Region.Op.DIFFERENCE); // 关闭部分
                canvas.clipRect(add, Region.Op.DIFFERENCE); // 添加部分
                canvas.drawBitmap(screenBitmap, 0, 0, null);

                // Scales the UI layer to HomeActivity's picture size and writes it to viewPath as
                // PNG, so combineWeatherBitmap can merge it with the Unity capture.
                int[] screenSize = ((HomeActivity) getActivity()).getScreenPicSize();
                Bitmap resized =
                    Bitmap.createScaledBitmap(captureBitmap, screenSize[0], screenSize[1], false);
                if (resized != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(viewPath);
                        resized.compress(Bitmap.CompressFormat.PNG, 100, out);
                        resized.recycle();
                        int timeOut = 2000;
                        // Waits up to about 2 s more for the first thread to see the Unity file.
                        // On timeout the buttons are re-enabled without a combined image.
                        while ((!captureReady) && timeOut >= 0) {
                            Logger.LOGD(logTag + " wait mGotU3DScreenCapture " + captureReady);
                            try {
                                int timeSlice = 20;
                                Thread.sleep(timeSlice);
                                timeOut -= timeSlice;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (captureReady) {
                            combineWeatherImage();
                        } else {
                            Logger.LOGW(logTag
                                + " unity capture screen weather time out, not combine weather.");
                            weatherHandler.sendEmptyMessage(MSG_CIRCLE_SHARE_DATA_CLEAN);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        weatherHandler.sendEmptyMessage(MSG_CIRCLE_SHARE_DATA_CLEAN);
                    }
                }
            }
        });
    }

    /**
     * The view's on-screen bounds, used as clip rectangles against the full-screen bitmap.
     */
    private Rect getViewScreenRect(View v) {
        int[] topPos = new int[2];
        v.getLocationOnScreen(topPos);
        return new Rect(topPos[0], topPos[1], topPos[0] + v.getWidth(), topPos[1] + v.getHeight());
    }

    /**
     * Clearing the flag makes the next bindBriefWeather run initWeatherEffect again.
     */
    public void destroyWeatherEffect() {
        UnityMessageManager.destroyWeather();
        weatherEffectLoaded = false;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageScrolled(int i, float v, int pix) {

    }

    /**
     * Loads the weather of the city at index i in cityNames, which setupCityPager built pages
     * from.
     */
    @Override
    public void onPageSelected(int i) {
        loadWeatherAsync(cityNames.get(i));
    }

    /**
     * The lookup runs on a pool thread, and its result, possibly null, goes to the handler for
     * binding or the error state.
     */
    private void loadWeatherAsync(final String name) {
        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                WeatherInfo info =
                    ((HomeActivity) getActivity()).getWeatherManager().getWeatherInfo(name);
                weatherHandler.obtainMessage(MSG_REFRESH_VIEWPAGER_WEATHER, info).sendToTarget();
            }
        });
    }

    /**
     * Attached to the root view, the summary and the empty text. It always returns true, so it
     * keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean isUsed = true;

        switch (motionEvent.getAction()) {
            // Snapshots translation, position and alpha, and rearms the direction check for the
            // new gesture.
            case MotionEvent.ACTION_DOWN:
                startTranslationY = (int) briefContent.getTranslationY();
                touchDownY = (int) motionEvent.getRawY();
                touchDownX = (int) motionEvent.getRawX();
                startAlpha = detailScrollView.getAlpha();
                detailAlpha = startAlpha;
                swipeDeltaX = 0;
                swipeDeltaY = 0;
                firstMove = true;
                break;
            case MotionEvent.ACTION_UP:

                // The vertical branch runs only for a vertical gesture outside the empty state;
                // the empty state always falls through to the page-swipe branch.
                if (!horizontalSwipe && !emptyState) {
                    // 没有获取到任何有网络城市的天气，则不展示天气的时候
                    if (emptyText.getVisibility() == View.VISIBLE) {
                        break;
                    }
                    // Same release rule as detailTouchListener: beyond the slop downward hides the
                    // detail, beyond it upward shows it, and the duration is scaled from 500 ms by
                    // the remaining distance.
                    int deltaY = (int) (briefContent.getTranslationY() - startTranslationY);
                    if (deltaY > ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                        int duration = (int) Math.abs(expandedY - briefContent.getTranslationY()) * 500
                            / (expandedY - collapsedY);
                        slideBriefDown(duration);
                        hideDetail(duration);
                    } else if (deltaY < -ViewConfiguration.get(getActivity()).getScaledTouchSlop()) {
                        int duration = (int) Math.abs(briefContent.getTranslationY() - collapsedY)
                            * 500 / (expandedY - collapsedY);
                        slideBriefUp(duration);
                        showDetail(duration);
                    } else {
                        // 没有滑动，点击的效果
                        if (detailScrollView.getVisibility() == View.GONE) {
                            backgroundView.setVisibility(View.GONE);
                            detailBackgroundView.setVisibility(View.GONE);
                        }
                        if (detailScrollView.getVisibility() == View.GONE) {
                            view.performClick();
                        }
                    }
                } else {
                    // A finger moving right (positive sum) goes to the previous page and left to
                    // the next, clamped to the list ends; e.g. at index 0 a right swipe does
                    // nothing.
                    int index = cityPager.getCurrentItem();
                    if (swipeDeltaX > ViewConfiguration.get(getActivity()).getScaledTouchSlop()
                        && index > 0) {
                        cityPager.setCurrentItem(index - 1, false);
                    } else if (swipeDeltaX < -ViewConfiguration.get(getActivity()).getScaledTouchSlop()
                        && index + 1 < cityNames.size()) {
                        cityPager.setCurrentItem(index + 1, false);
                    }
                }
                horizontalSwipe = false; // 手指松开后不再是横向滑动
                break;
            case MotionEvent.ACTION_MOVE:
                // Per-event deltas are added to the running sums before any threshold test.
                int deltaX = (int) motionEvent.getRawX() - touchDownX;
                int deltaY = (int) motionEvent.getRawY() - touchDownY;
                swipeDeltaX += deltaX;
                swipeDeltaY += deltaY;
                // While both sums are under twice the touch slop, the move only rebases the last
                // position.
                if (Math.abs(swipeDeltaX) < ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 2
                    && Math.abs(swipeDeltaY) < ViewConfiguration.get(getActivity()).getScaledTouchSlop() * 2) {
                    touchDownX = (int) motionEvent.getRawX();
                    touchDownY = (int) motionEvent.getRawY();
                    break;
                }
                if (firstMove) {
                    // The direction is fixed by the larger sum. Equal sums leave firstMove set, so
                    // the next move decides.
                    if (Math.abs(swipeDeltaX) > Math.abs(swipeDeltaY)) {
                        // 横向滑动
                        horizontalSwipe = true;
                        firstMove = false;
                    } else if (Math.abs(swipeDeltaX) < Math.abs(swipeDeltaY)) {
                        // 竖向滑动
                        horizontalSwipe = false;
                        firstMove = false;
                    }
                    touchDownX = (int) motionEvent.getRawX();
                    touchDownY = (int) motionEvent.getRawY();
                    break;
                }
                if (!horizontalSwipe) {
                    // 没有获取到任何有网络城市的天气，则不展示天气的时候
                    if (emptyText.getVisibility() == View.VISIBLE) {
                        break;
                    }
                    // 竖向滑动
                    float dAlpha = (float) swipeDeltaY / (expandedY - collapsedY);
                    Log.e("devtester", "dAlpha = " + dAlpha);
                    if (startAlpha == 0) {
                        detailScrollView.setVisibility(View.VISIBLE);
                        backgroundView.setVisibility(View.VISIBLE);
                        detailBackgroundView.setVisibility(View.VISIBLE);
                        switchButton.setVisibility(View.GONE);
                    }
                    detailAlpha -= dAlpha;
                    detailScrollView.setAlpha(detailAlpha);
                    detailAlpha -= dAlpha;
                    backgroundView.setAlpha(detailAlpha);
                    detailAlpha -= dAlpha;
                    detailBackgroundView.setAlpha(detailAlpha);
                    if (detailAlpha > 1) {
                        detailAlpha = 1;
                    }
                    detailScrollView.setScaleX(detailAlpha);
                    detailScrollView.setScaleY(detailAlpha);
                    float targetY = briefContent.getTranslationY() + swipeDeltaY;
                    if (targetY < -overscrollLimit) {
                        targetY = -overscrollLimit;
                    }
                    briefContent.setTranslationY(targetY);
                    swipeDeltaY = 0;
                }
                touchDownX = (int) motionEvent.getRawX();
                touchDownY = (int) motionEvent.getRawY();
                break;
            default:
                break;
        }
        return isUsed;
    }

    // [-----------------Animation---------------]
    private AnimatorSet createScaleAnimator(int px, int py, float fromScale, float toScale) {
        // Sets the summary's pivot immediately, not when the set starts, and returns a 300 ms set
        // scaling both axes together.
        PropertyValuesHolder zeroScaleX = PropertyValuesHolder.ofFloat("scaleX", fromScale, toScale);
        PropertyValuesHolder zeroScaleY = PropertyValuesHolder.ofFloat("scaleY", fromScale, toScale);
        ObjectAnimator zeroScaleAnim1 =
            ObjectAnimator.ofPropertyValuesHolder(briefContent, zeroScaleX);
        ObjectAnimator zeroScaleAnim2 =
            ObjectAnimator.ofPropertyValuesHolder(briefContent, zeroScaleY);
        briefContent.setPivotX(px);
        briefContent.setPivotY(py);
        briefContent.invalidate();
        AnimatorSet zeroScaleSet = new AnimatorSet();
        zeroScaleSet.setDuration(300);
        zeroScaleSet.play(zeroScaleAnim1).with(zeroScaleAnim2);
        return zeroScaleSet;
    }

    /**
     * A single-property translationY animator. Given one value, it animates from the view's
     * current translation to that value.
     */
    private AnimatorSet createTranslationAnimator(View view, int duration, float... fromTo) {
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", fromTo);
        ObjectAnimator translation = ObjectAnimator.ofPropertyValuesHolder(view, translationY);
        AnimatorSet translationSet = new AnimatorSet();
        translationSet.setDuration(duration);
        translationSet.play(translation);
        return translationSet;
    }

    private void animateSwitchButton() {
        float src = switchButton.getTranslationY();
        // Slides the switch button from 40 dp above expandedY to where it already sits.
        AnimatorSet animator = createTranslationAnimator(switchButton, 500, expandedY - DensityUtil.dip2px(40), src);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Moves the summary from where the drag left it to collapsedY at constant speed.
     */
    private void slideBriefUp(int duration) {
        AnimatorSet animatorSet = createTranslationAnimator(briefContent, duration, collapsedY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    /**
     * Moves the summary to expandedY at constant speed.
     */
    private void slideBriefDown(int duration) {
        AnimatorSet animatorSet = createTranslationAnimator(briefContent, duration, expandedY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    /**
     * One target value drives the alpha of all three detail views and the scale of the scroll
     * view, each animating from its current value, so a half-dragged panel continues smoothly.
     */
    private AnimatorSet createDetailAlphaAnimator(float toAlpha, int duration) {
        PropertyValuesHolder to = PropertyValuesHolder.ofFloat("alpha", toAlpha);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", toAlpha);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", toAlpha);
        ObjectAnimator alpha1 = ObjectAnimator.ofPropertyValuesHolder(detailScrollView, to);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofPropertyValuesHolder(detailScrollView, scaleX);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofPropertyValuesHolder(detailScrollView, scaleY);
        ObjectAnimator alpha2 = ObjectAnimator.ofPropertyValuesHolder(backgroundView, to);
        ObjectAnimator alpha3 = ObjectAnimator.ofPropertyValuesHolder(detailBackgroundView, to);
        AnimatorSet alphaSet = new AnimatorSet();
        alphaSet.setDuration(duration);
        alphaSet.play(alpha1).with(scaleYAnim).with(scaleXAnim).with(alpha2).with(alpha3);
        return alphaSet;
    }

    /**
     * The root listener is removed so drags reach the scroll view, and detailTouchListener is
     * attached only when the fade-in ends. On the first show, a scroll view taller than its
     * content is shrunk to the content height minus 2 dp.
     */
    private void showDetail(int duration) {
        detailScrollView.setVisibility(View.VISIBLE);
        backgroundView.setVisibility(View.VISIBLE);
        detailBackgroundView.setVisibility(View.VISIBLE);
        //主页面录制的时候不隐藏底部操作栏
        if (!mIsRecording) {
            bottomActionBar.setVisibility(View.GONE);
        }
        rootView.setOnTouchListener(null);
        AnimatorSet animatorSet = createDetailAlphaAnimator(1f, duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                detailScrollView.setOnTouchListener(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                detailScrollView.setOnTouchListener(detailTouchListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
        if (detailHeight == 0) {
            Logger.LOGD(logTag + "showDetailWeather height = " + detailContent.getHeight());
            Logger.LOGD(logTag + "mWeatherDetailSv height = " + detailScrollView.getHeight());
            detailHeight = detailScrollView.getHeight();
            if (detailHeight > detailContent.getHeight()) {
                detailHeight = detailContent.getHeight() - DensityUtil.dip2px(2);
                RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) detailScrollView.getLayoutParams();
                params.height = detailHeight;
                detailScrollView.setLayoutParams(params);
            }
        }
    }

    /**
     * Panels are marked gone only when the fade-out ends. The root touch listener and bottom bar
     * return then as well, the bar only when not recording.
     */
    private void hideDetail(int duration) {
        AnimatorSet animatorSet = createDetailAlphaAnimator(0f, duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                detailScrollView.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
                detailBackgroundView.setVisibility(View.GONE);
                //主页面录制的时候不显示底部操作栏
                if (!mIsRecording) {
                    bottomActionBar.setVisibility(View.VISIBLE);
                }
                rootView.setOnTouchListener(ARWeatherFragment.this);
                restoreSwitchButton();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    /**
     * Replaces downloadProgressView, which the download task's progress updates write to.
     */
    public Dialog createDownloadDialog(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dlg_circle_download_progress, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        downloadProgressView = (CircleProgressView) v.findViewById(R.id.pv_circle);
        Dialog dialog = new Dialog(context, R.style.loading_dialog1);// 创建自定义样式dialog
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * Downloads the weather package on a background thread, shows percentage progress on the
     * dialog, and on the main thread initializes Unity with the returned argument.
     */
    private class WeatherDownloadTask
        extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            return downloadPackage(strings);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        /**
         * params are the package URL, the target file and the weather id. Progress is total * 100
         * / content length; e.g. 512 KB of 2048 KB gives 25. The URL is saved only after a full
         * copy, and the returned "path*id" string is the Unity initialization argument. Any
         * exception leads to null.
         */
        protected String downloadPackage(String... params) {
            File temp = new File(params[1]);
            if (temp.exists()) {
                temp.delete();
            }
            //params[0]为天气包下载地址，params[1]为U3D文件路径，params[2]为天气编号
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream is = new BufferedInputStream(conn.getInputStream());
                FileOutputStream os = new FileOutputStream(params[1]);
                int maxDownLength = conn.getContentLength();
                byte[] buffer = new byte[1024];
                int total = 0;
                while (true) {
                    int length = is.read(buffer);
                    if (length == -1) {
                        break;
                    }
                    total += length;
                    os.write(buffer, 0, length);
                    publishProgress(total * 100 / maxDownLength);
                }
                is.close();
                os.close();
                getApp().getSp().edit().
                    putString("app_init_weather_url", params[0]).apply();
                return params[1] + "*" + params[2];
            } catch (Exception e) {
                e.printStackTrace();
                ISARTipsUtil.showShortToast(mContext, R.string.weather_refresh_error);
            }
            return null;
        }

        protected void updateProgress(Integer... values) {
            downloadProgressView.updateSweepValue(values[0]);
        }

        /**
         * Always dismisses the dialog, but initializes Unity only when a path came back and the
         * fragment is visible.
         */
        protected void onDownloadFinished(String path) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            // 仅在Fragment可见时加载天气效果
            if (path != null && isVisible()) {
                UnityMessageManager.initWeather(path);
                boolean forbiddenWeatherSound =
                    !getApp().getSp().getBoolean("app_state_use_weather_audio_effect", true);
                Logger.LOGD(logTag + " WeatherDownloader forbiddenWeatherSound "
                    + forbiddenWeatherSound);
                UnityMessageManager.openWeatherSound(true, forbiddenWeatherSound);
                weatherEffectLoaded = true;
            }
        }
    }

    /**
     * Names the output by the current time in milliseconds. A result of 0 from
     * combineWeatherBitmap is treated as success, decoding a 100 x 100 bounded preview for the
     * share button; any other result re-enables the buttons.
     */
    private void combineWeatherImage() {
        String name = String.valueOf(System.currentTimeMillis());
        combinedPath = HanXiangConstants.APP_CACHE_IMAGE_WEATHER + File.separator + name + ".jpg";
        Logger.LOGD(logTag + " combinedWeatherBitmap filename="
            + ImageUtil.getPictureFilePath(combinedPath, false));
        File combinedFile = new File(combinedPath);
        if (combinedFile.exists()) {
            combinedFile.delete();
        }
        if (ISARNativePicUtil.combineWeatherBitmap(capturePath, viewPath, combinedPath) == 0) {
            combinedDrawable =
                new BitmapDrawable(mResources, ISARBitmapUtil.decodeFile(combinedPath, 100, 100));
            // 按钮分享动画
            weatherHandler.sendEmptyMessage(MSG_PLAY_CIRCLE_CAPTURE_ANIMATE);
        } else {
            weatherHandler.sendEmptyMessage(MSG_CIRCLE_SHARE_DATA_CLEAN);
            Logger.LOGE(logTag + " combineWeatherBitmap error");
        }
    }

    /**
     * Photo and share buttons are toggled together so a capture cannot overlap another capture or
     * a share.
     */
    private void setCaptureButtonsEnabled(boolean isEnabled) {
        photoButton.setEnabled(isEnabled);
        shareButton.setEnabled(isEnabled);
    }

    @Override
    public String getFragmentTagName() {
        return "ARWeatherFragment";

    }

    /**
     * Both record controls toggle together so starting and stopping cannot overlap.
     */
    private void setRecordButtonsEnabled(boolean isEnabled) {
        recordButton.setEnabled(isEnabled);
        recordProgressView.setEnabled(isEnabled);
    }

    /**
     * Posts to the handler so the recording UI changes run on the handler's thread.
     */
    public void videoRecordStarted() {
        Logger.LOGD(logTag + " videoRecordStarted mRecordedTime=" + recordedMillis);
        weatherHandler.sendEmptyMessage(MSG_WEATHER_RECORD_START);
    }

    /**
     * videoPath is stored before posting, so the handler can delete it or build its thumbnail.
     */
    public void videoRecordStopped(String path) {
        videoPath = path;
        Logger.LOGD(logTag + " videoRecordStopped mRecordedTime=" + recordedMillis);
        weatherHandler.sendEmptyMessage(MSG_WEATHER_DELETE_RECORDED_FILE);
    }

    /**
     * Delegates to PermissionUtils, which reports back through permissionGrantCallback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(),
            requestCode,
            permissions,
            grantResults,
            permissionGrantCallback);
    }
}
