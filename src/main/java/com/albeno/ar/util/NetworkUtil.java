/*
 * Both public checks read the active network from ConnectivityManager and count it only when
 * isConnected is true; no active network, a null NetworkInfo, means not connected.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager.
 */
public class NetworkUtil {

    public static boolean isNetWorkAvaliable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "NONE" when not connected.
     */
    public static String getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
