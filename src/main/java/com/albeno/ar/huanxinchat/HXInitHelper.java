package com.albeno.ar.huanxinchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;

/**
 * Hooks a screen to the chat service: its new-message receiver and its connection listener.
 */
public class HXInitHelper {

    private static HXInitHelper instance = new HXInitHelper();

    private MessageBroadcastReceiver mReceiver;
    private EMConnectionListener mConnectionListener;

    public static HXInitHelper getInstance() {
        return instance;
    }

    /**
     * The receiver gets new messages after the chat screens (priority 5) let them through.
     */
    public void registerHuanxinReceiver(Activity activity, MessageBroadcastReceiver receiver,
        EMConnectionListener listener) {
        mReceiver = receiver;
        mConnectionListener = listener;
        IntentFilter filter =
            new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        filter.setPriority(3);
        activity.registerReceiver(receiver, filter);
        EMChatManager.getInstance().addConnectionListener(listener);
    }

    public void unregisterHuanXinReceiver(Activity activity) {
        activity.unregisterReceiver(mReceiver);
        EMChatManager.getInstance().removeConnectionListener(mConnectionListener);
    }

    /**
     * Takes a new message off the broadcast: no lower receiver handles it again.
     */
    public static class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
        }
    }
}
