package com.albeno.ar.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Status bar and screen size helpers.
 */
public class ScreenUtils {

    /**
     * Makes the status bar translucent so the layout runs under it, and moves the title bar's
     * content down by the status bar height (a fixed-height title bar grows by the same amount).
     */
    public static void setTranslucentStatus(Activity activity, View titleBar) {
        // Content now draws under the status bar. Without the padding below, the title bar's
        // content would sit under it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (titleBar != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
            ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
            // Only a fixed height grows. wrap_content and match_parent are negative constants and
            // take up the added padding by themselves.
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
                titleBar.setLayoutParams(lp);
            }
            // Calling this twice on the same title bar adds the status bar height twice.
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // setStatusBarColor only takes effect while this flag is set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorRes is a color resource id, not a colour value.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // widthPixels follows the current orientation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
