/*
 * Shows a help page in a WebView inside the home overlay, with a toolbar title and a simulated
 * progress bar. The page is configured and loaded once, when the root view is first inflated. The
 * chrome and view clients built in configureWebView call back into this fragment through
 * IWebPageView to drive the progress bar, WebView visibility and full-screen video. Progress
 * values run up to 1000: startProgress90 animates to 900 on timers, and the rest follows either
 * from startProgress90to100, when the page has finished by the last tick, or from progressChanged.
 * Touch payloads from the page go to the hosting HomeActivity for scanning or discover mode.
 */
package com.albeno.ar.frag;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.ar.viewutil.ViewInject;
import com.albeno.ar.viewutil.ViewUtils;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.ar.widget.webview.config.FullscreenHolder;
import com.albeno.ar.widget.webview.config.IWebPageView;
import com.albeno.ar.widget.webview.config.MyFragWebChromeClient;
import com.albeno.ar.widget.webview.config.MyFragWebViewClient;
import com.albeno.ar.widget.webview.config.NewJavascriptInterface;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.Logger;

public class OverlayHelpFragment extends BaseFragment implements IWebPageView {

    /** 输出的日志TAG */
    private static String logTag = OverlayHelpFragment.class.getSimpleName();

    @ViewInject(R.id.webview_detail)
    private WebView webView;
    @ViewInject(R.id.pb_progress)
    private ProgressBar progressBar;
    /** 全屏时视频加载view */
    @ViewInject(R.id.video_fullView)
    private FrameLayout videoFullView;//视频全屏参数

    @ViewInject(R.id.toolbar_title)
    private TextView titleView;

    private MyFragWebChromeClient chromeClient;

    private String title;
    private String url;
    private View rootView;

    /**
     * mPageFinish is only read here, in the final tick of startProgress90. mProgress90 becomes
     * true on the tick that sets progress 900 and gates progressChanged.
     */
    public boolean mPageFinish; // 当前加载页面是否完成
    public boolean mProgress90; // 当前进度是否加载完毕

    /**
     * loadRequested records that onCreateView started the load, and urlLoaded records that
     * setUserVisibleHint loaded it again. Together they let that second load happen at most once.
     */
    private boolean loadRequested = false;
    private boolean urlLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root is cached, so a repeated onCreateView reuses the already configured WebView and
        // does not reload the page.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_web_view, null);
            ViewUtils.inject(this,rootView);

            url = "http://help-static.example/static/html/help.html";

            title = getResources().getString(R.string.ar_title_loading);
            // The order matters. Injection must come before the title and settings steps touch
            // titleView, progressBar and webView, and the clients must be set before loadUrl so
            // the first page events reach this fragment.
            applyTitle();
            configureWebView();
            loadRequested = true;
            webView.loadUrl(url);
        }
        return rootView;
    }

    private void applyTitle() {
        setTitle(title);
    }

    private void configureWebView() {
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);//保存表单数据
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Offline, cached resources are used even if stale, so the help page can still open from
        // cache. Online, normal cache rules apply.
        if (ISARNetUtil.isNetworkConnected(getActivity())) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // A wide viewport with initial scale 1 lets the page lay out at its own width and then
        // zoom out to fit. setTextZoom(100) keeps text size independent of the system font scale.
        webSettings.setUseWideViewPort(true);
        webView.setInitialScale(1);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Mixed content mode exists only from Lollipop, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setTextZoom(100);

        chromeClient = new MyFragWebChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new MyFragWebViewClient(this, webTouchListener));

        // The page script object and the view client both receive webTouchListener, so either
        // route ends in handleTouchEvent.
        webView.addJavascriptInterface(new NewJavascriptInterface(getActivity(), webTouchListener), "callBackFromWeb");
    }

    /**
     * WebView 点击事件相应
     *
     * @param jsonStr json串
     */
    private void handleTouchEvent(String jsonStr) {
        // The same dispatch as in the overlay: only search and random act, and both cast the host
        // to HomeActivity.
        Logger.LOGI(logTag + " touchEvent->jsonStr:" + jsonStr);
        // 处理不同点击
        if ("search".equals(jsonStr)) {
            // 触发扫描
            ((HomeActivity) getActivity()).scanFromWebView(null);
        } else if ("random".equals(jsonStr)) {
            // 开始随便看看
            ((HomeActivity) getActivity()).doDiscoverMode();
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public FrameLayout getVideoFullView() {
        return videoFullView;
    }

    /**
     * Leaves full-screen video through the chrome client, then forces the activity back to
     * portrait.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void controlClose() {
        if(webView.canGoBack()){
        }
    }

    // 开始到90%进度
    public void startProgress90() {
        // Posts 900 delayed tasks, with the tick for value p running 2·p ms after the call. For
        // example, i = 0 sets 1 at 2 ms, and i = 899 sets 900 at 1800 ms, so 90% arrives after
        // about 1.8 s.
        for (int i = 0; i < 900; i++) {
            // A fresh local per iteration gives each Runnable its own effectively final value to
            // capture, instead of the changing loop counter.
            int progress = i+1;
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.LOGD(logTag + " startProgress90 progress : " + progress);
                    progressBar.setProgress(progress);
                    // Only the last tick can go on to 100%, and only if the page has already
                    // finished. Otherwise progressChanged takes over once mProgress90 is set.
                    if (progress== 900) {
                        mProgress90 = true;
                        if (mPageFinish) {
                            //若页面已经加载完毕，则继续从90到100
                            startProgress90to100();
                        }
                    }
                }
            }, (2 * (i + 1)));

        }
    }

    // 从90到100
    public void startProgress90to100() {
        // Delays are still 2·(i+1) ms from this call. So the first tick, setting 901, fires after
        // 1802 ms, and the tick setting 1000, which also hides the bar, fires after 2000 ms.
        for (int i = 900; i <= 1000; i++) {
            int progress = i+1;
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.LOGD(logTag + " startProgress90to100 progress : " + progress);
                    progressBar.setProgress(progress);
                    if (progress == 1000) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }, (2 * (i + 1)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.too_bar_menu_webview, menu);
    }

    /** 界面执行js点击时执行 */
    OnWebTouchEventListener webTouchListener = new OnWebTouchEventListener() {
        @Override
        public void doWebTouchEvent(String jsonStr) {
            Logger.LOGD(logTag + "webview json = " + jsonStr);
            handleTouchEvent(jsonStr);
        }
    };

    @Override
    public String getFragmentTagName() {
        return logTag;
    }

    @Override
    public void hindProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void startProgress() {
        startProgress90();
    }

    @Override
    public void progressChanged(int progress) {
        // 必须等90%进入之后继续
        if (mProgress90) {
            // Reports are scaled by 100 and applied only above 900, so they never move the bar
            // back below the simulated 90%. For example, a report of 10 becomes 1000, fills the
            // bar and hides it.
            progress = progress * 100;
            Logger.LOGD(logTag + " progressChanged progress : " + progress);
            if (progress > 900) {
                progressBar.setProgress(progress);
                if (progress == 1000) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void addImageClickListener() {
        // Injected scripts give every img element a click handler calling imageClick with its src
        // and has_link attributes. Every a element gets one calling textClick with its type and
        // item_pk attributes. Both handlers call window.injectedObject.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "for(var i=0;i<objs.length;i++){"
                + "objs[i].onclick=function(){"
                + "window.injectedObject.imageClick(this.getAttribute(\"src\"),this.getAttribute(\"has_link\"));" + "}"
                + "}"
                + "})()");

        webView.loadUrl("javascript:(function(){" +
                "var objs =document.getElementsByTagName(\"a\");" +
                "for(var i=0;i<objs.length;i++){"
                + "objs[i].onclick=function(){"
                + "window.injectedObject.textClick(this.getAttribute(\"type\"),this.getAttribute(\"item_pk\"));" + "}"
                + "}"
                + "})()");
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void fullViewAddView(View view) {
        // The video view is wrapped in a new FullscreenHolder added to the window's decor view, so
        // it covers the whole window. The holder replaces the injected videoFullView reference, so
        // later show, hide and onDestroy calls act on it.
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        videoFullView = new FullscreenHolder(getActivity());
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any orientation other than landscape is forced to portrait, so a landscape request made
        // for full-screen video survives a resume.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//设置转向
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoFullView.removeAllViews();
        if (webView != null) {
            // The WebView is detached from its parent first. Loading about:blank, stopping,
            // clearing both clients and turning JavaScript off keep page callbacks from reaching
            // the fragment before destroy, and nulling the field marks the view as gone.
            ViewGroup parent = ((ViewGroup) webView.getParent());
            if (parent != null) {
                parent.removeView(webView);
            }

            // 清理并销毁WebView
            webView.removeAllViews();
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);

            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads the url one more time when the fragment becomes visible after onCreateView has
        // started loading. Before onCreateView, loadRequested is false, so nothing happens and the
        // still-null webView is not touched.
        if (isVisibleToUser && loadRequested && !urlLoaded) {
            webView.loadUrl(url);
            urlLoaded = true;
        }
    }
}
