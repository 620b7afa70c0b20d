/*
 * Reads device identifiers used by HDARConstants.init: the IMEI when it is obtainable, otherwise
 * the Android ID.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备标识工具
 */
public class ISARDeviceUtil {

    /**
     * 设备IMEI，取不到(无权限或系统不再开放)时返回null
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A SecurityException, such as one from a missing permission, is turned into null so
            // the caller can fall back.
            return tm.getDeviceId();
        } catch (SecurityException e) {
            Logger.LOGW("ISARDeviceUtil getDeviceId: " + e.getMessage());
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
