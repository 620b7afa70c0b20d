// Stand-in for Baidu push com.baidu.android.pushservice.PushMessageReceiver. onReceive turns these
// broadcasts (declare the subclass in the manifest with these actions) into the callbacks:
//   com.baidu.android.pushservice.action.BIND        -> onBind(error_code, appid, user_id,
//                                                        channel_id, request_id)
//   com.baidu.android.pushservice.action.UNBIND      -> onUnbind(error_code, request_id)
//   com.baidu.android.pushservice.action.MESSAGE     -> onMessage(message, custom_content)
//   com.baidu.android.pushservice.action.NOTIFICATION_ARRIVED
//                                                    -> onNotificationArrived(title, description,
//                                                        custom_content)
//   com.baidu.android.pushservice.action.NOTIFICATION_CLICKED
//                                                    -> onNotificationClicked(title, description,
//                                                        custom_content)
//   com.baidu.android.pushservice.action.SET_TAGS / DEL_TAGS
//                                                    -> onSetTags / onDelTags(error_code,
//                                                        success_tags, fail_tags, request_id)
//   com.baidu.android.pushservice.action.LIST_TAGS   -> onListTags(error_code, tags, request_id)
// Extras: error_code int; success_tags, fail_tags, tags String ArrayLists; the others Strings.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_PREFIX = "com.baidu.android.pushservice.action.";

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
            String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
            List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags,
            String requestId);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        if (!action.startsWith(ACTION_PREFIX)) {
            return;
        }
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String custom = intent.getStringExtra("custom_content");
        switch (action.substring(ACTION_PREFIX.length())) {
            case "BIND":
                onBind(context, errorCode, intent.getStringExtra("appid"),
                        intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"),
                        requestId);
                break;
            case "UNBIND":
                onUnbind(context, errorCode, requestId);
                break;
            case "MESSAGE":
                onMessage(context, intent.getStringExtra("message"), custom);
                break;
            case "NOTIFICATION_ARRIVED":
                onNotificationArrived(context, title, description, custom);
                break;
            case "NOTIFICATION_CLICKED":
                onNotificationClicked(context, title, description, custom);
                break;
            case "SET_TAGS":
                onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
                break;
            case "DEL_TAGS":
                onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
                break;
            case "LIST_TAGS":
                onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
                break;
            default:
                break;
        }
    }
}
