/*
 * Hosts the home overlay, where a bottom bar of three icons switches one shared container between
 * the help, discover and settings child fragments. Each switch hides the child that currentPage
 * names and shows or adds the chosen one, all in a single transaction. Discover is added once when
 * the root view is first inflated, while help and settings are added the first time they are
 * chosen. Resume, pause and hidden changes toggle the window's force-not-fullscreen flag and post
 * messages to the in-class Handler, which resumes the Unity player at once and pauses it three
 * seconds later unless the AR fragment is on top. Discover reports full and normal screen back
 * here to hide or show the bottom bar.
 */
package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zallatia.yixun.weather.model.WeatherInfo;

import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.util.BtnUtil;
import com.albeno.ar.util.ScreenUtils;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.ViewUtils;
import com.albeno.ar.viewutil.event.OnClick;
import com.albeno.ar.widget.CustomViewPager;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.WebViewActivity;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

/**
 * 主页蒙版相关视图界面的fragment
 */
public class OverlayFragment extends BaseFragment implements OverlayDiscoverFragment.ScreenStateListener, CustomViewPager.onVerticalScrollListener {

    /** 输出的日志TAG */
    private final static String logTag = OverlayFragment.class.getSimpleName();

    /** 界面跳转定义为AR界面的页面Index */
    public static final int PAGE_INDEX_AR = 1;
    /** 扫描失败提示 */
    public static final int MSG_SCAN_FAILED_TIP = 2002;
    /** 界面提示文字，需要的网络连接断开 */
    public static final int MSG_NETWORK_FAILED_TIP = 2003;
    /** GPs定位提示 */
    public static final int MSG_SCAN_OUT_AREA = 2004;
    /** 服务器无内容提示 */
    public static final int MSG_NO_CONTENT_FAILED_TIP = 2005;
    /** 扫描需要先发布提示 */
    public static final int MSG_NEED_PUBLISH_FAILED_TIP = 2006;
    /** 获取天气失败 */
    private static final int MSG_WEATHER_FAILED = 2007;
    /** 获取天气成功 */
    private static final int MSG_WEATHER_SUCCESS = 2010;
    /** 暂停UnityPlayer播放 */
    private static final int MSG_ON_PAUSE_UNITY = 2019;
    /** 恢复UnityPlayer播放 */
    private static final int MSG_ON_RESUME_UNITY = 2001;
    /** 扫描超时 */
    public static final int MSG_SCAN_FAILED_TIMEOUT = 2016;
    /** 设置recyclerView第一项item相对于顶边的偏移量 */
    public static final int MSG_SET_RECYCLER_ITEM_DEFAULT_OFFSET = 2018;

    /** unity加载不全 */
    public static final int MSG_SCAN_FAILED_UNITY_DOWNLOAD_ERROR = 2017;

    /** ------- View定义区域 ------ */
    /** 底部工具栏：帮助、AR和设置 */
    @ViewInject(R.id.iv_home_overlay_help)
    private ImageView helpIcon;
    @ViewInject(R.id.iv_home_overlay_ar)
    private ImageView arIcon;
    @ViewInject(R.id.iv_home_overlay_set)
    private ImageView setIcon;

    @ViewInject(R.id.rl_home_overlay_bottom)
    private RelativeLayout bottomBar;
    /** 界面模式管理 - 当前页面 - 默认定义为AR的index */
    private int currentPage = PAGE_INDEX_AR;

    /** 根视图对象引用 */
    private View rootView;

    /** 蒙版中的发现、设置、帮助页面 */
    private OverlayDiscoverFragment discoverFragment;
    /**
     * Help and settings are created together with discover in initFragments, but each is attached
     * to the container only the first time its icon is tapped.
     */
    private OverlaySetFragment setFragment;
    private OverlayHelpFragment helpFragment;

    /** 是否需要控制相机 */
    private boolean needControlCamera = false;

    /**
     * 控件触发 View相关事件响应
     */
    @OnClick(R.id.iv_home_overlay_help)
    private void onBottomHelpIvClick(View view) {
        // A rejected click returns before any transaction starts, so currentPage and the icons
        // stay unchanged.
        if (!BtnUtil.isClickValid()) {
            // 屏蔽快速点击
            return;
        }

        // Page indices used throughout are 0 for help, 1 for discover (PAGE_INDEX_AR) and 2 for
        // settings, the same mapping that updateTabIcons uses.
        if (currentPage == 0) {
            // 已经显示该页面
            return;
        }

        // 显示帮助界面
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Only the child now on screen is hidden. For example, coming from settings (2) hides
        // setFragment and leaves discover alone, because discover is already hidden.
        if (currentPage == 2) {
            fragmentTransaction.hide(setFragment);
        } else if (currentPage == 1) {
            fragmentTransaction.hide(discoverFragment);
        }
        // The isAdded check keeps the same instance from being added twice. The first tap adds it
        // to the container, and later taps only show it again, so its state is kept.
        if (helpFragment.isAdded()) {
            fragmentTransaction.show(helpFragment);
        } else {
            fragmentTransaction.add(R.id.fl_home_overlay_container, helpFragment);
        }

        // commit only schedules the transaction, so currentPage and the icons are updated before
        // the switch is actually carried out.
        fragmentTransaction.commit();

        // 修改页面标签
        currentPage = 0;

        // 标签页状态更新
        updateTabIcons(currentPage);
    }

    @OnClick(R.id.iv_home_overlay_set)
    private void onBottomSetIvClick(View v) {//设置
        if (!BtnUtil.isClickValid()) {
            // 屏蔽快速点击
            return;
        }
        if (currentPage == 2) {
            // 已经显示该页面
            return;
        }

        // 显示设置界面
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        if (currentPage == 0) {
            fragmentTransaction.hide(helpFragment);
        } else if (currentPage == 1) {
            fragmentTransaction.hide(discoverFragment);
        }
        if (setFragment.isAdded()){
            fragmentTransaction.show(setFragment);
        }else {
            fragmentTransaction.add(R.id.fl_home_overlay_container, setFragment);
        }

        fragmentTransaction.commit();
        // 修改页面标签
        currentPage = 2;
        // 标签页状态更新
        updateTabIcons(currentPage);
    }

    @OnClick(R.id.iv_home_overlay_ar)
    private void onBottomARIvClick(View v) {//发现
        if (!BtnUtil.isClickValid()) {
            // 屏蔽快速点击
            return;
        }

        if (currentPage == 1) {
            // 已经显示该页面
            return;
        }

        // 显示Discover界面
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        if (currentPage == 0){
            fragmentTransaction.hide(helpFragment);
        } else if (currentPage == 2){
            fragmentTransaction.hide(setFragment);
        }

        // Discover is never added here, only shown, because initFragments adds it when the root
        // view is first inflated.
        fragmentTransaction.show(discoverFragment);

        fragmentTransaction.commit();
        // 修改页面标签
        currentPage = 1;
        // 标签页状态更新
        updateTabIcons(currentPage);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.LOGI(logTag + " onCreateView");

        // The inflated root is cached in a field. A later onCreateView returns the same views,
        // injections and child fragments instead of building them again.
        if (rootView == null) {
            // 通过Layout加载XML文件
            rootView = inflater.inflate(R.layout.frag_home_overlay, null);
            // Injection processes this fragment's annotations against rootView, so the view fields
            // are usable only after this call and before initFragments or any icon update.
            ViewUtils.inject(this, rootView);
            // 初始化各个页面
            initFragments();
        }
        return rootView;
    }

    /** Fragment初始化,设置监听器 */
    private void initFragments() {
        // 默认显示Discover的Fragment内容
        discoverFragment = new OverlayDiscoverFragment();
        // Registering this fragment lets discover call onFullScreen and onNormalScreen here, which
        // hide or show the bottom bar.
        discoverFragment.setScreenStateListener(this);

        setFragment = new OverlaySetFragment();

        helpFragment = new OverlayHelpFragment();


        // AR相关相关TAB
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();

        Activity activity = getActivity();
        // The commit happens only while the activity is neither finishing nor destroyed. Otherwise
        // discover is not attached.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            transaction.add(R.id.fl_home_overlay_container, discoverFragment);
            // 需要开启一次事务
            transaction.commit();
        }
    }

    /**
     * 初始化Activity后续回调的WebView
     *
     * @param url 要加载的地址
     */
    public void initActivityWebView(String url) {
        // Opens the url in WebViewActivity with the loading title, and routes touch payloads from
        // that page into handleTouchEvent.
        WebViewActivity.loadUrl(getActivity(), url, getResources().getString(R.string.ar_title_loading), new OnWebTouchEventListener() {
            @Override
            public void doWebTouchEvent(String jsonStr) {
                Logger.LOGD(logTag + "webview json = " + jsonStr);
                handleTouchEvent(jsonStr);
            }
        });
    }

    /**
     * WebView 点击事件相应
     * 
     * @param jsonStr json串
     */
    private void handleTouchEvent(String jsonStr) {
        // Only the exact strings search and random trigger an action. Any other payload, null
        // included, is just logged. Both branches cast the host to HomeActivity, so this fragment
        // has to live in that activity.
        Logger.LOGI(logTag + " touchEvent->jsonStr:" + jsonStr);
        // 处理不同点击
        if ("search".equals(jsonStr)) {
            // 触发扫描
            ((HomeActivity)getActivity()).scanFromWebView(null);
        } else if ("random".equals(jsonStr)) {
            // 开始随便看看
            ((HomeActivity)getActivity()).doDiscoverMode();
        }
    }

    /**
     * 选择合适的页面
     * 
     * @param tabIndex int
     */
    private void updateTabIcons(int tabIndex) {
        // The icon for tabIndex gets its highlighted drawable and the other two get their normal
        // ones. An index outside 0 to 2 leaves all three unchanged.
        switch (tabIndex) {
            case 0: {
                helpIcon.setImageResource(R.drawable.home_tip_help);
                arIcon.setImageResource(R.drawable.home_tip_ar_normal);
                setIcon.setImageResource(R.drawable.home_tip_set_normal);
                break;
            }
            case 1: {
                helpIcon.setImageResource(R.drawable.home_tip_help_normal);
                arIcon.setImageResource(R.drawable.home_tip_ar);
                setIcon.setImageResource(R.drawable.home_tip_set_normal);
                break;
            }
            case 2: {
                helpIcon.setImageResource(R.drawable.home_tip_help_normal);
                arIcon.setImageResource(R.drawable.home_tip_ar_normal);
                setIcon.setImageResource(R.drawable.home_tip_set);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume mirror onHiddenChanged, so the window flag follows this overlay whether
        // it leaves the screen through the lifecycle or by being hidden in a transaction.
        leaveFullscreenLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        enterFullscreenLayout();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            leaveFullscreenLayout();
        } else {
            enterFullscreenLayout();
        }
    }

    /**
     * 页面不可见时清除强制非全屏标志
     */
    private void leaveFullscreenLayout() {
        // Clearing the flag removes the forced non-fullscreen state that enterFullscreenLayout set
        // while the overlay was visible.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Logger.LOGD(logTag + " onPause");
    }

    /**
     * 页面可见时设置强制非全屏标志和透明状态栏，并恢复Unity播放
     */
    private void enterFullscreenLayout() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ScreenUtils.setTranslucentStatus(getActivity(), rootView.findViewById(R.id.ll_home_overlay_root));
        // Removing pending resume messages first keeps at most one queued when visibility flips
        // quickly.
        handler.removeMessages(MSG_ON_RESUME_UNITY);
        handler.obtainMessage(MSG_ON_RESUME_UNITY).sendToTarget();
        Logger.LOGD(logTag + " onResume mIsNeedControlCamera=" + needControlCamera);
        if (needControlCamera) {
        }
        // When Unity is ready, a pause is scheduled for 3000 ms later, and dropping any earlier
        // pending pause restarts that window. The sequence is: resume now, then after 3 s pause,
        // unless by then the AR fragment is on top.
        if (((HomeActivity)getActivity()).isUnityReady()) {
            Logger.LOGD("onTipFragmentShow ======>> MSG_ON_PAUSE_UNITY");
            handler.removeMessages(MSG_ON_PAUSE_UNITY);
            handler.sendEmptyMessageDelayed(MSG_ON_PAUSE_UNITY, 3000);

        }
    }

    /**
     * 获得当前是否是AR界面，目前总是返回false
     */
    public boolean checkARPage() {
        return false;
    }

    /** 提供外部handleMessage处理 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Messages are handled on the looper of the thread that built the fragment. Each case
        // reads getActivity again because a delayed message can arrive after detach, when it
        // returns null.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_RESUME_UNITY: {
                    Activity activity = getActivity();
                    if (null != activity) {
                        ((HomeActivity) activity).resumeUnitPlayer();
                    }
                    break;
                }
                case MSG_ON_PAUSE_UNITY:
                    Activity activity = getActivity();
                    if (null != activity) {
                        if (!activity.isDestroyed()) {
                            // The pause is skipped while the AR fragment is on top, so a delayed
                            // pause cannot stop Unity during AR use.
                            if (!((HomeActivity) activity).isArFragmentOnTop()) {
                                HomeActivity homeActivity = ((HomeActivity)activity);
                                homeActivity.pauseUnityPlayer();
                                break;
                            }
                        }
                    }
                    break;
                case MSG_WEATHER_FAILED:
                    // 天气更新失败
                    ISARTipsUtil.makeToast(getActivity(), getString(R.string.weather_error_tip), 0);
                    break;
                case MSG_WEATHER_SUCCESS: // 更新天气信息
                    WeatherInfo weatherInfo = (WeatherInfo)msg.obj;
                    break;
                default: {
                    break;
                }
            }
        }
    };

    /**
     * 获取当前Fragment的Tag值
     * 
     * @return String
     */
    @Override
    public String getFragmentTagName() {
        return logTag;
    }

    @Override
    public void onVerticalScrool(boolean vertical) {
        // Called by the view pager on vertical scroll. The discover title state is updated only
        // when discover is not in full-screen mode.
        if (!discoverFragment.isFullScreen())
            discoverFragment.updateTitleState(1011);
    }

    @Override
    public void onFullScreen() {
        // GONE rather than INVISIBLE, so the bar gives up its layout space while discover is full
        // screen.
        bottomBar.setVisibility(View.GONE);

    }

    @Override
    public void onNormalScreen() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** 界面执行js点击时执行 */
    OnWebTouchEventListener webTouchListener = new OnWebTouchEventListener() {
        @Override
        public void doWebTouchEvent(String jsonStr) {
            Logger.LOGD(logTag + "webview json = " + jsonStr);
            handleTouchEvent(jsonStr);
        }
    };
}
