package com.albeno.ar.util;

import android.content.Context;

import com.albeno.ar.IdseeARApplication;

/**
 * dp to pixel conversion.
 */
public class DensityUtil {

    /**
     * Adding 0.5 before the int cast rounds to nearest for non-negative values: 3 dp at density
     * 1.5 gives 4.5 + 0.5, which becomes 5 rather than 4.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same as dip2px(Context, float) with the application context.
     */
    public static int dip2px(float dpValue) {
        return dip2px(IdseeARApplication.getInstance(), dpValue);
    }
}
