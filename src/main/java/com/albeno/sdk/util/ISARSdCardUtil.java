/*
 * Reports true only when external storage is in the MEDIA_MOUNTED state; a read-only mount is a
 * separate state and gives false.
 */
package com.albeno.sdk.util;

import android.os.Environment;

/**
 * 外部存储工具
 */
public class ISARSdCardUtil {

    public static boolean checkSdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
