package com.albeno.ar.huanxinchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.yixun.chat.utils.LocalUserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Hooks a screen to the chat service: its new-message receiver and its connection listener, kept
 * per screen so that closing one leaves another's alone.
 */
public class HXInitHelper {

    /**
     * One shared instance; its maps hold one entry per registered activity.
     */
    private static HXInitHelper instance = new HXInitHelper();

    private final Map<Activity, MessageBroadcastReceiver> mReceivers = new HashMap<>();
    private final Map<Activity, EMConnectionListener> mConnectionListeners = new HashMap<>();

    public static HXInitHelper getInstance() {
        return instance;
    }

    /**
     * The receiver gets new messages after the chat screens (priority 5) let them through.
     */
    public void registerHuanxinReceiver(Activity activity, MessageBroadcastReceiver receiver,
        EMConnectionListener listener) {
        // An activity's entries are replaced on each call; unregister finds them by the same
        // activity.
        mReceivers.put(activity, receiver);
        mConnectionListeners.put(activity, listener);
        IntentFilter filter =
            new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // In an ordered broadcast a higher priority runs first, so this receiver sees a message
        // only if the chat screens pass it on.
        filter.setPriority(3);
        activity.registerReceiver(receiver, filter);
        EMChatManager.getInstance().addConnectionListener(listener);
        // Chat broadcasts are held until a receiver is registered.
        EMChat.getInstance().setAppInited();
    }

    public void unregisterHuanXinReceiver(Activity activity) {
        // Must follow register for the same activity; the entries leave the maps here, so the
        // activity is no longer held.
        activity.unregisterReceiver(mReceivers.remove(activity));
        EMChatManager.getInstance().removeConnectionListener(mConnectionListeners.remove(activity));
    }

    /**
     * Takes a new message off the broadcast (no lower receiver handles it again) and keeps the
     * sender's avatar, nick and sex from its attributes, as the chat screens do, for the
     * conversation list.
     */
    public static class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Aborted before the lookup, so the broadcast ends here even if the message is not
            // found.
            abortBroadcast();
            String from = intent.getStringExtra("from");
            // Null when the id is not in the local store; nothing is kept then.
            EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
            if (message != null) {
                try {
                    // Keys are sender plus attribute, e.g. sender u1 gives "u1user_avatar".
                    LocalUserInfo.getInstance(context).setUserInfo(from + "user_avatar", message.getStringAttribute("user_avatar"));
                    LocalUserInfo.getInstance(context).setUserInfo(from + "user_nick", message.getStringAttribute("user_nick"));
                    LocalUserInfo.getInstance(context).setUserInfo(from + "user_sex", message.getStringAttribute("user_sex"));
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
