package com.albeno.ar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Dialog showing the given view in the given theme. A width or height of 0 or less leaves the
 * window size to the theme; the callers size the window after show().
 */
public class ISARNewDialog extends Dialog {

    public ISARNewDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        getWindow().setAttributes(params);
    }
}
