package com.albeno.ar.frag;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitazo.ar.R;
import com.albeno.ar.util.EyegicTouchActionUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.Logger;

/**
 * One instance owns one panel. The constructor binds the views and sets up the WebView, so the
 * instance is ready as soon as it is built.
 */
public class WebViewController {
    private static final String logTag = WebViewController.class.getName();
    /**
     * Not set by the constructor; it stays null until setTouchListener is called.
     */
    private onWebTouchEventListener touchListener;
    private Context context;
    private Window window;
    private ViewGroup parentView;
    /**
     * Serves as the popup content, and is also where the refresh and browser items are looked up.
     */
    private View moreMenuView;
    /**
     * Set as the popup background each time showMoreMenu builds a new popup.
     */
    private Drawable transparentBackground;

    /**
     * Callback JavaScript method from Web.
     */
    public static final String ALIAS_CALLBACK_FROM_WEB = "callBackFromWeb";

    // bind views
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private TextView closeView;
    private ImageView moreView;
    private ImageView backView;
    private TextView refreshView;
    private TextView browserView;

    /**
     * false from a loadUrl call until the next onPageFinished, which clears history once and then
     * sets this to true.
     */
    private boolean historyCleared = false;

    /**
     * More menu view
     */
    PopupWindow moreMenu;


    /**
     * Shared by the back, close, more, refresh and browser views; it picks the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_web_back:
                    // If there is no history to go back to, webGoBack hides the WebView and
                    // returns false. The panel then loads a blank page and asks the listener to
                    // close.
                    if (!webGoBack()) {
                        webView.loadUrl("about:blank");
                        touchListener.doWebClose();
                    }
                    break;
                case R.id.tv_web_close:
                    // Loading a blank page drops the current page's content before the panel is
                    // hidden and history is cleared.
                    webView.loadUrl("about:blank");
                    touchListener.doWebClose();
                    webView.setVisibility(View.INVISIBLE);
                    clearHistory();
                    break;
                case R.id.iv_web_more:
                    showMoreMenu();
                    break;
                case R.id.tv_web_title_more_refresh:
                    // moreMenu is assigned only in showMoreMenu, and these two items live inside
                    // that popup, so it exists whenever they can be tapped.
                    moreMenu.dismiss();
                    refreshWeb();
                    break;
                case R.id.tv_web_title_more_browser:
                    moreMenu.dismiss();
                    String url = getCurrentUrl();
                    // Passes the current address (see getCurrentUrl) to
                    // EyegicTouchActionUtil.touchWebsiteEvent.
                    EyegicTouchActionUtil.touchWebsiteEvent(context, url);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * bindViews must run before initWebView, because the clients set up there use webView,
     * progressBar, titleView and closeView.
     */
    public WebViewController(Context context, ViewGroup parentView, View moreView, Window window) {
        this.context = context;
        this.window = window;
        this.parentView = parentView;
        moreMenuView = moreView;
        transparentBackground = this.context.getResources().getDrawable(R.color.transparent);
        bindViews(parentView, moreView);
        initWebView();
    }

    /**
     * The content, title and close views start hidden, and onPageFinished shows them. Back and
     * more stay in their layout state.
     */
    private void bindViews(ViewGroup parentView, View moreView) {
        webView = ((WebView) parentView.findViewById(R.id.wv_web_content));
        progressBar = ((ProgressBar) parentView.findViewById(R.id.pb_web_progress));
        titleView = ((TextView) parentView.findViewById(R.id.tv_web_title));
        closeView = ((TextView) parentView.findViewById(R.id.tv_web_close));
        this.moreView = (ImageView) parentView.findViewById(R.id.iv_web_more);
        backView = (ImageView) parentView.findViewById(R.id.iv_web_back);
        closeView.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);

        // The refresh and browser items are found in the menu view, not in parentView.
        refreshView = (TextView) moreView.findViewById(R.id.tv_web_title_more_refresh);
        browserView = (TextView) moreView.findViewById(R.id.tv_web_title_more_browser);
        refreshView.setOnClickListener(clickListener);
        browserView.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        this.moreView.setOnClickListener(clickListener);
    }


    public void setTouchListener(onWebTouchEventListener l) {
        touchListener = l;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    public void initWebView() {
        //设置默认编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        //设置自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持自适应大小
        //设置是否支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //缩放开关
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        //允许加载http和https混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            // The mixed-content setting exists only from API 21, so older devices keep their
            // default behaviour.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The cache mode is chosen once, at setup. With a connection it is LOAD_DEFAULT; offline
        // it is LOAD_CACHE_ELSE_NETWORK, which prefers cached copies even when they have expired.
        // A later change in connectivity does not update it.
        if (ISARNetUtil.isNetworkConnected(context)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.LOGD(logTag + " new progress = " + newProgress + ",history=" + webView.copyBackForwardList().getSize());
                progressBar.setProgress(newProgress);
                // The close control appears only when loading reaches 100 and there is an earlier
                // page to return to.
                if (100 == newProgress && webView.canGoBack()) {
                    closeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                Logger.LOGD(logTag + " onGeolocationPermissionsShowPrompt origin = " + origin.toString());
                // The user answers for each origin, and the answer is not kept past this page.
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK grants access for this origin and Cancel denies it. The last
                        // argument, false, asks WebView not to remember the answer.
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                    }
                };
                // The prompt text is the web_location_prompt string with the origin filled in.
                new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.web_location_prompt, origin))
                        .setPositiveButton(android.R.string.ok, answer)
                        .setNegativeButton(R.string.cancel, answer)
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Only this API 21 overload is overridden; the String overload keeps the default
            // behaviour.
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlStr = String.valueOf(request.getUrl());
                Logger.LOGD(logTag + " shouldOverrideUrlLoading " + urlStr);
                if(urlStr.startsWith("huanshi://")){
                    String callbackUrl = urlStr.substring("huanshi://".length());
                    if("search".equals(callbackUrl) ||
                            "random".equals(callbackUrl)){
                        touchListener.doWebTouchEvent(callbackUrl);
                    }
                    return true;
                }
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                Logger.LOGD(logTag + " shouldOverrideUrlLoading hitTestResult=" + hitTestResult + ",url=" + urlStr);
                // If the address is non-empty and the hit test result is null, the view loads the
                // address itself and reports it as handled.
                if (!"".equals(urlStr) && hitTestResult == null) {
                    view.loadUrl(urlStr);
                    return true;
                }
                // Otherwise the close control is updated from the back history, and the default
                // decision is returned, which lets WebView load the address itself.
                if (webView.canGoBack()) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.LOGD(logTag + "onPageFinished " + view.getTitle());
                // The header shows the title of whatever page just finished, which can be a frame
                // or redirect target.
                titleView.setText(view.getTitle());
                titleView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                // The first page to finish after loadUrl wipes older entries, so the first page of
                // a session has nothing to go back to.
                if (!historyCleared) {
                    webView.clearHistory();
                    historyCleared = true;
                }

                Logger.LOGD(logTag + " onPageFinished history=" + webView.copyBackForwardList().getSize());
                if (webView.canGoBack()) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            }
        });

        // Page script reaches this object under the name "callBackFromWeb". WebView calls its
        // methods on its own background thread, not the UI thread, so the listener is called from
        // that thread.
        webView.addJavascriptInterface(new newJavascriptInterface() {
            @Override
            @JavascriptInterface
            public void callBackFromWeb(String jsonStr) {
                super.callBackFromWeb(jsonStr);
                Logger.LOGD(logTag + " callBackFromWeb  jsonStr \uff1a " + jsonStr);
                if (jsonStr.startsWith("huanshi://")) {
                    jsonStr = jsonStr.substring("huanshi://".length());
                    touchListener.doWebTouchEvent(jsonStr);
                } else {
                    touchListener.doWebTouchEvent(jsonStr);
                }
            }
        }, ALIAS_CALLBACK_FROM_WEB);

        // Location provider state is checked only for the log.
        Logger.LOGD(logTag + " isOpen(mContext)=" + isOpen(context));
    }

    /**
     * Starts a new session: it resets the flag so the next finished page clears history again, and
     * hides close until there is back history.
     */
    public void loadUrl(String url) {
        Logger.LOGD(logTag + "loadurl url = " + url);
        historyCleared = false;
        closeView.setVisibility(View.GONE);
        webView.clearHistory();
        webView.loadUrl(url);
    }

    /**
     * Posting to the view's queue means this can be called from any thread. It leaves history and
     * the flag alone, so the page counts as navigation within the current session.
     */
    public void loadInnerUrl(final String url) {
        Logger.LOGD(logTag + "loadInnerUrl url = " + url);
        webView.post(new Thread() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Only logs the script text; nothing is run in the page.
     */
    public void loadJavaScript(String js) {
        Logger.LOGD(logTag + " loadJavaScript:" + js);
    }

    /**
     * Returns true after stepping back. It checks canGoBack again so that close hides once the
     * first entry is reached. With no history it hides the WebView and close and returns false.
     */
    public boolean webGoBack() {
        boolean ret = false;
        Logger.LOGD(logTag + " webGoBack history=" + webView.copyBackForwardList() + "," + webView.canGoBack());
        WebBackForwardList bf = webView.copyBackForwardList();
        // Logs each history entry's address, from oldest to newest.
        for (int i = 0; i < bf.getSize(); i++) {
            Logger.LOGD(logTag + " webGoBack history+[" + i + "]=" + bf.getItemAtIndex(i).getUrl());
        }
        if (webView.canGoBack()) {
            webView.goBack();
            if (!webView.canGoBack()) {
                closeView.setVisibility(View.GONE);
            }
            ret = true;
        } else {
            webView.setVisibility(View.INVISIBLE);
            closeView.setVisibility(View.GONE);
        }
        return ret;
    }

    /**
     * Returns true only if a forward entry existed and the view moved to it.
     */
    public boolean webGoForward() {
        boolean ret = false;
        if (webView.canGoForward()) {
            webView.goForward();
            ret = true;
        }
        return ret;
    }

    public void refreshWeb() {
        webView.reload();
    }

    public String getCurrentUrl() {
        return webView.getUrl();
    }

    /**
     * WebView keeps the current entry when it clears history, so only the older entries are
     * removed.
     */
    public void clearHistory() {
        webView.clearHistory();
        closeView.setVisibility(View.GONE);
        WebBackForwardList bf = webView.copyBackForwardList();
        for (int i = 0; i < bf.getSize(); i++) {
            Logger.LOGD(logTag + " clearHistory history+[" + i + "]=" + bf.getItemAtIndex(i).getUrl());
        }
    }

    public void onBackPressed() {
    }

    /**
     * Show more menu (upper right corner icon)
     */
    private void showMoreMenu() {
        // The WebView's position is used only for the fallback placement below.
        int loc[] = new int[2];
        webView.getLocationInWindow(loc);
        // Opening the menu switches the window to full screen; nothing here restores the earlier
        // flags.
        window.addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Logger.LOGD(logTag + " showWebTitleMore loc[0]=" + loc[0] + ",loc[1]=" + loc[1]);


        // Each call builds a new popup around the same menu view. Being focusable lets it take
        // touches and key events while shown.
        moreMenu = new PopupWindow(moreMenuView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        moreMenu.setFocusable(true);
        moreMenu.setBackgroundDrawable(transparentBackground);
        // The popup drops down from the more icon when parentView contains it. Otherwise it is
        // placed at the top end, offset by 50 and by the WebView's top y.
        if (parentView.findViewById(R.id.iv_web_more) != null) {
            moreMenu.showAsDropDown(parentView.findViewById(R.id.iv_web_more));
        } else {
            moreMenu.showAtLocation(parentView, Gravity.TOP | Gravity.END,
                    50, loc[1]);
        }
        moreMenu.update();
    }

    /**
     * Local be permitted condition.
     *
     * @param context
     * @return permit status.
     */
    public static final boolean isOpen(Context context) {
        // Returns true if at least one provider is enabled. For example, GPS off and network on
        // gives true.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Logger.LOGD(logTag + " isOpen gps = " + gps + ",network = " + network);
        return gps || network;
    }

    /**
     * doWebTouchEvent receives "search" or "random" from links, or any bridge string. doWebClose
     * runs when back has no history left or close is tapped.
     */
    public interface onWebTouchEventListener {
        void doWebTouchEvent(String uri);

        void doWebClose();
    }

    public static class newJavascriptInterface {
        @JavascriptInterface
        public void callBackFromWeb(String jsonStr) {

        }
    }
}
