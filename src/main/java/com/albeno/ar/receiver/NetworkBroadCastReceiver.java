/*
 * Each connectivity broadcast asks ConnectivityManager for the active network and passes it to the
 * callback given at construction. A connected network goes to onSuccess; no network, or one not
 * connected, goes to onFailed.
 */
package com.albeno.ar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for CONNECTIVITY_ACTION: reports the active network when one is connected, otherwise
 * a failure.
 */
public class NetworkBroadCastReceiver extends BroadcastReceiver {

    public interface MyNetworkCallback {
        void onSuccess(Context context, NetworkInfo info);

        void onFailed();
    }

    private final MyNetworkCallback callback;

    public NetworkBroadCastReceiver(Context context, MyNetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which counts as a failure.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            callback.onSuccess(context, info);
        } else {
            callback.onFailed();
        }
    }
}
