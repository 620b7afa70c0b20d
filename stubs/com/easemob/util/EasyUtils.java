// Stands in for the Easemob chat SDK (com.easemob): its app-state helper.
package com.easemob.util;

import android.app.ActivityManager;
import android.content.Context;

public class EasyUtils {

    /**
     * True when the app's own process runs with foreground importance (a screen of it is shown).
     */
    public static boolean isAppRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
