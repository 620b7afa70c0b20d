package com.albeno.ar.widget.webview.config;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.albeno.ar.widget.webview.OnWebTouchEventListener;
import com.albeno.sdk.util.Logger;

/**
 * JavaScript bridge, registered as "callBackFromWeb". Calls arrive on the WebView's bridge thread
 * and are handed to the listener on the UI thread, without a leading "huanshi://".
 */
public class NewJavascriptInterface {
    private static final String SCHEME = "huanshi://";

    private Activity activity;
    private OnWebTouchEventListener touchListener;

    public NewJavascriptInterface(Activity activity, OnWebTouchEventListener touchListener) {
        this.activity = activity;
        this.touchListener = touchListener;
    }

    @JavascriptInterface
    public void callBackFromWeb(String jsonStr) {
        Logger.LOGD("NewJavascriptInterface callBackFromWeb jsonStr : " + jsonStr);
        final String event = jsonStr.startsWith(SCHEME) ? jsonStr.substring(SCHEME.length()) : jsonStr;
        // The listener always runs on the UI thread, because this method is called on the bridge
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                touchListener.doWebTouchEvent(event);
            }
        });
    }
}
