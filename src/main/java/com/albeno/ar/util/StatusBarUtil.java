package com.albeno.ar.util;

import android.content.Context;

/**
 * Status bar metrics.
 */
public class StatusBarUtil {

    /**
     * Height of the status bar in pixels from the framework dimen, 0 if there is none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, so the result is 0 rather
        // than a lookup failure.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
