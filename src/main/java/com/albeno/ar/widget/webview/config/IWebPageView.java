package com.albeno.ar.widget.webview.config;

import android.view.View;

/**
 * The page that hosts a WebView, driven by MyFragWebViewClient and MyFragWebChromeClient.
 */
public interface IWebPageView {
    void hindProgressBar();

    void startProgress();

    /**
     * Receives the WebView's load progress, 0 to 100, as MyFragWebChromeClient gets it.
     */
    void progressChanged(int progress);

    void addImageClickListener();

    void showWebView();

    void hindWebView();

    /** Holds the web page's full-screen (video) view. */
    void fullViewAddView(View view);

    void showVideoFullView();

    void hindVideoFullView();
}
