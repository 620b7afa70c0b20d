/*
 * Shows a web page full screen, under a title bar with a close button and above a horizontal
 * progress bar, all built in code in onCreate. loadUrl keeps the caller's listener in a static
 * field and starts the activity with the URL and title as extras. The page's requests reach
 * pageListener both through the web view client and through the JavaScript interface named
 * "callBackFromWeb". pageListener hands them on to that static listener. The IWebPageView methods
 * update the progress bar, the web view's visibility and a full-screen video holder on the
 * window's decor view.
 */
package com.albeno.ar.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albeno.ar.widget.webview.config.FullscreenHolder;
import com.albeno.ar.widget.webview.config.IWebPageView;
import com.albeno.ar.widget.webview.config.MyFragWebChromeClient;
import com.albeno.ar.widget.webview.config.MyFragWebViewClient;
import com.albeno.ar.widget.webview.config.NewJavascriptInterface;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.Logger;

/**
 * Full-screen web page with a title bar (close button, title) and a progress bar. The page's
 * requests (huanshi:// links, the "callBackFromWeb" bridge) go to the listener given to loadUrl;
 * "search" and "random" also close the page, so that the home screen can show them.
 */
public class WebViewActivity extends Activity implements IWebPageView {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /** The listener of the last loadUrl call; may be null. */
    private static OnWebTouchEventListener touchListener;

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    /**
     * Non-null only between fullViewAddView and hindVideoFullView; onBackPressed uses it to tell
     * whether full-screen video is showing.
     */
    private FrameLayout videoFullView;
    private MyFragWebChromeClient chromeClient;

    /**
     * Forwards first and only then finishes on "search" or "random", so the outer listener sees
     * the request before this page closes; any other string is only forwarded.
     */
    private OnWebTouchEventListener pageListener = new OnWebTouchEventListener() {
        @Override
        public void doWebTouchEvent(String json) {
            Logger.LOGD(TAG + " doWebTouchEvent " + json);
            if (touchListener != null) {
                touchListener.doWebTouchEvent(json);
            }
            if ("search".equals(json) || "random".equals(json)) {
                finish();
            }
        }
    };

    public static void loadUrl(Context context, String url, String title, OnWebTouchEventListener listener) {
        // Static, so every open instance shares it. A second loadUrl call replaces the listener
        // for a page that is already open, because pageListener reads this field at each request.
        touchListener = listener;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 48 dp in pixels; at density 2.0 this gives 96 px, used for both the bar height and the
        // square close button.
        int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView closeView = new ImageView(this);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = new TextView(this);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        titleBar.addView(closeView, new LinearLayout.LayoutParams(barHeight, barHeight));
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches the percentage given to progressChanged, which hides the bar at
        // exactly 100.
        progressBar.setMax(100);
        webView = new WebView(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        root.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the web view take all the space the title bar and progress
        // bar leave.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Offline, pages seen before are served from the cache.
        settings.setCacheMode(ISARNetUtil.isNetworkConnected(this)
                ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Once the page reports its own title, it replaces the title passed in the intent.
        chromeClient = new MyFragWebChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new MyFragWebViewClient(this, pageListener));
        // Page scripts can call this object as window.callBackFromWeb, because JavaScript is
        // enabled above.
        webView.addJavascriptInterface(new NewJavascriptInterface(this, pageListener), "callBackFromWeb");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full-screen video through the chrome client, then steps back in page
        // history, and only then closes the activity.
        if (videoFullView != null) {
            chromeClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void hindProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void startProgress() {
        // Reset to 0 before showing, so the bar does not briefly show where the last load stopped.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void progressChanged(int progress) {
        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /** This page has no image taps to hook. */
    @Override
    public void addImageClickListener() {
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
        // The holder is added to the window's decor view, so it covers the whole window, title bar
        // included.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        videoFullView = new FullscreenHolder(this);
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindVideoFullView() {
        ((FrameLayout) getWindow().getDecorView()).removeView(videoFullView);
        // Cleared so that the next back press goes to page history again instead of to the video.
        videoFullView = null;
    }
}
