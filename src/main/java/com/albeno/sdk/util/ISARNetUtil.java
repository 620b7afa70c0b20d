/*
 * Reports connectivity from the active network and builds picture addresses under the server's
 * "/api/picture/" path, with an optional thumbnail size.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albeno.sdk.server.ISARHttpServerURL;

/**
 * 网络状态与资源地址工具
 */
public class ISARNetUtil {

    private static final String PICTURE_PATH = "/api/picture/";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network when getActiveNetworkInfo returns null; that case reports
        // false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 按md5取服务器上的资源(原文件)
     */
    public static String getResourceUrlFromMD5(String md5) {
        // Builds the same address as getUrlFromMD5(String).
        return ISARHttpServerURL.getBaseUrl() + PICTURE_PATH + md5;
    }

    /**
     * 按md5取服务器上的图片(原图)
     */
    public static String getUrlFromMD5(String md5) {
        return ISARHttpServerURL.getBaseUrl() + PICTURE_PATH + md5;
    }

    /**
     * 按md5取服务器上的图片，size为缩略尺寸
     */
    public static String getUrlFromMD5(String md5, int size) {
        // For example, md5 "abc" and size 200 give base + "/api/picture/abc?size=200".
        return ISARHttpServerURL.getBaseUrl() + PICTURE_PATH + md5 + "?size=" + size;
    }
}
