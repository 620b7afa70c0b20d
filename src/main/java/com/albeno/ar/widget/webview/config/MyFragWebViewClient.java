/*
 * Link checks, page start, page finish and main-frame errors are the only moments this client acts
 * on. The page view hears of each one, and on finish the help fragment is also marked done. A link
 * starting with the scheme is cut after the prefix, and the rest becomes the event passed to the
 * touch listener.
 */
package com.albeno.ar.widget.webview.config;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albeno.ar.frag.OverlayHelpFragment;
import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.sdk.util.Logger;

/**
 * Reports page start, finish and failure to the page view, and turns the links huanshi://search
 * and huanshi://random into listener calls.
 */
public class MyFragWebViewClient extends WebViewClient {
    private static final String SCHEME = "huanshi://";

    private IWebPageView pageView;
    private OnWebTouchEventListener touchListener;

    public MyFragWebViewClient(IWebPageView pageView, OnWebTouchEventListener touchListener) {
        this.pageView = pageView;
        this.touchListener = touchListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = String.valueOf(request.getUrl());
        Logger.LOGD("MyFragWebViewClient shouldOverrideUrlLoading " + url);
        if (url.startsWith(SCHEME)) {
            String event = url.substring(SCHEME.length());
            if ("search".equals(event) || "random".equals(event)) {
                touchListener.doWebTouchEvent(event);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageView.startProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The help page finishes its progress bar once both the page and its first 90% are done.
        if (pageView instanceof OverlayHelpFragment) {
            ((OverlayHelpFragment) pageView).mPageFinish = true;
        }
        // The WebView is shown and the image click listener added only after the page has finished
        // loading.
        pageView.showWebView();
        pageView.addImageClickListener();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Failed sub-resources such as images or scripts are ignored; only a failed main page
        // hides the progress bar.
        if (request.isForMainFrame()) {
            pageView.hindProgressBar();
        }
    }
}
