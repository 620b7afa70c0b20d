/*
 * Writes SDK logs under one tag and filters debug, info and warning messages by the current level.
 */
package com.albeno.sdk.util;

import android.util.Log;

/**
 * SDK日志工具
 */
public class Logger {

    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;

    private static final String TAG = "ISARSDK";

    // 当前日志级别，低于该级别的日志不输出
    private static int sLogLevel = LEVEL_DEBUG;

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void LOGD(String msg) {
        // A message prints when the current level is at or below its own level. At LEVEL_WARN, for
        // example, only LOGW and LOGE print.
        if (sLogLevel <= LEVEL_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void LOGI(String msg) {
        if (sLogLevel <= LEVEL_INFO) {
            Log.i(TAG, msg);
        }
    }

    public static void LOGW(String msg) {
        if (sLogLevel <= LEVEL_WARN) {
            Log.w(TAG, msg);
        }
    }

    public static void LOGE(String msg) {
        // No level check, so errors print at every level.
        Log.e(TAG, msg);
    }
}
