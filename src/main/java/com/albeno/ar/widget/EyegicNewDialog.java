package com.albeno.ar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Dialog showing the given view in the given theme. A width or height of 0 or less leaves the
 * window size to the theme; the callers size the window after show().
 */
public class EyegicNewDialog extends Dialog {
    private WebView webView;
    private ImageView closeIv;

    public EyegicNewDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Any value of 0 or less is ignored, including the MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // constants. Callers wanting those set them after show().
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        getWindow().setAttributes(params);
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setCloseIv(ImageView closeIv) {
        this.closeIv = closeIv;
    }

    public ImageView getCloseIv() {
        return closeIv;
    }
}
