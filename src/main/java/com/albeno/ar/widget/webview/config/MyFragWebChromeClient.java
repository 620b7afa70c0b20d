/*
 * The client keeps at most one full-screen view at a time, in customView and its
 * customViewCallback. onShowCustomView hides the WebView, hands the view to the page and shows the
 * holder, and onHideCustomView undoes those steps and then shows the WebView again. Page titles
 * reach the page only when it is an OverlayHelpFragment.
 */
package com.albeno.ar.widget.webview.config;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.albeno.ar.frag.OverlayHelpFragment;

/**
 * Passes the load progress to the page view and shows a web page's full-screen video in the page
 * view's full-screen holder instead of the WebView.
 */
public class MyFragWebChromeClient extends WebChromeClient {
    private IWebPageView pageView;
    private View customView;
    private CustomViewCallback customViewCallback;

    public MyFragWebChromeClient(IWebPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        pageView.progressChanged(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (pageView instanceof OverlayHelpFragment) {
            ((OverlayHelpFragment) pageView).setTitle(title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second full-screen request while one is shown is refused at once, so the stored view
        // and callback stay those of the first.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        pageView.hindWebView();
        pageView.fullViewAddView(view);
        pageView.showVideoFullView();
    }

    @Override
    public void onHideCustomView() {
        // A hide with nothing shown does nothing, so a repeated hide never touches the cleared
        // callback.
        if (customView == null) {
            return;
        }
        pageView.hindVideoFullView();
        ((ViewGroup) customView.getParent()).removeView(customView);
        customViewCallback.onCustomViewHidden();
        // Clearing both fields lets the next onShowCustomView be accepted.
        customView = null;
        customViewCallback = null;
        pageView.showWebView();
    }
}
