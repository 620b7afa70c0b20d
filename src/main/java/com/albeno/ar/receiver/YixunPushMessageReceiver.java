/*
 * Receives the push service's callbacks and mostly logs them. Only a clicked notification acts:
 * when its custom content is JSON with need_update true, the click opens HomeActivity and passes
 * the notification description as the update content. The bind, unbind and tag callbacks log their
 * result codes, and bind and unbind add a success line for code 0. The message and arrival
 * callbacks parse any custom content and only print parse errors.
 */
package com.albeno.ar.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.albeno.ar.activity.HomeActivity;
import com.albeno.sdk.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 * onBind用来处理startWork返回值； onMessage用来接收透传消息；
 * onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
public class YixunPushMessageReceiver extends PushMessageReceiver {
    /** TAG to Log */
    public static final String TAG = "YixunPushMessageReceiver";

    /**
     * 绑定请求的结果通过onBind返回。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.LOGI(TAG + responseString);
        // Zero is the success code here; any other code is only logged above, with no retry.
        if (errorCode == 0) {
            Logger.LOGD(TAG + " bind success");
        }
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        // The raw message and custom content are logged verbatim before any parsing.
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Logger.LOGD(TAG + messageString);
        // Null or empty custom content skips parsing, and malformed JSON is caught below and only
        // printed, so a bad payload never escapes the receiver.
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        // The click is logged first, so a click without custom content still leaves a trace.
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Logger.LOGD(TAG + notifyString);

        // 自定义内容中need_update为true时打开首页进行更新
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                // The isNull check rejects both a missing key and a JSON null. getBoolean accepts
                // a boolean or the strings "true" and "false" in any case, so
                // {"need_update":"TRUE"} opens the home screen. A number such as {"need_update":1}
                // throws JSONException, which is only printed, and nothing starts.
                if (!customJson.isNull("need_update") 
                        && customJson.getBoolean("need_update") == true) {
                	// The notification description, not its title, becomes the update content.
                	startHomeForUpdate(context, description);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.LOGD(TAG + responseString);

    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.LOGD(TAG + responseString);
    }
	

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Logger.LOGD(TAG + responseString);

    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示解绑定成功
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Logger.LOGD(TAG + responseString);

        if (errorCode == 0) {
            Logger.LOGD(TAG + " unbind success");
        }
    }
    
    /**
     * 普通通知到达的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        String notifyString = "onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        Logger.LOGD(TAG + notifyString);

        if (!TextUtils.isEmpty(customContentString)) {
            try {
                new JSONObject(customContentString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts HomeActivity from the application context; that context is not an activity, so
     * FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
     */
    private void startHomeForUpdate(Context context, String updateContent) {
    	
    	Logger.LOGD(TAG + "updateContent");
    	// An explicit class intent, so only HomeActivity receives it.
    	Intent intent = new Intent();
    	intent.setClass(context.getApplicationContext(), HomeActivity.class);
    	// need_update is always true here and update_key carries the description; HomeActivity
    	// must read these same extra names.
    	intent.putExtra("need_update", true);
    	intent.putExtra("update_key", updateContent);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.getApplicationContext().startActivity(intent);
    }
}
