/*
 * A base activity for the chat screens. It obtains the notification service in onCreate and
 * reports resumes to the chat SDK. Subclasses call notifyNewMessage for a message from someone
 * other than the current peer; it posts a local notification while the app is in the foreground.
 * Tapping the notification reopens ChatActivity with the sender's profile as extras.
 */
package com.albeno.ar.huanxinchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.albeno.ar.activity.BaseActivity;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.Logger;
import com.yixun.chat.utils.HXCommonUtils;

/**
 * 环信聊天的基类，主要是对通知的处理
 */
public class ChatBaseActivity extends BaseActivity {

    protected NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the chat SDK that an activity has come to the foreground.
        EMChatManager.getInstance().activityResumed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 发送新消息提示, 本地通知
     *
     * @param message
     */
    protected void notifyNewMessage(EMMessage message) {
        //判断app是否在前台
        if (!EasyUtils.isAppRunningForeground(this)) {
            // Returns when the app is not in the foreground, so these notifications appear only
            // while the app is in use.
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        String ticker = HXCommonUtils.getMessageDigest(message, this);
        if (message.getType() == EMMessage.Type.TXT)
            ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");

        // The title, ticker and large icon come from message attributes; a read failure skips the
        // remaining setters, but the notification is still built.
        try {
            builder.setTicker(message.getStringAttribute("user_nick") + ": " + ticker);
            Logger.LOGD("ChatBaseActivity用户昵称： " + message.getStringAttribute("user_nick"));
            builder.setContentTitle(message.getStringAttribute("user_nick"));
            builder.setContentText(ticker);
            builder.setLargeIcon(ISARBitmapLoader.getInstance().loadBitmapByUrlNoHttp(message
                    .getStringAttribute("user_avatar")));
        } catch (EaseMobException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, ChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only single-chat messages put the sender's id and profile into the extras; for other
        // chat types ChatActivity opens without peer extras.
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            // 单聊信息
            try {
                intent.putExtra("user_id", message.getFrom());
                intent.putExtra("user_nick", message.getStringAttribute("user_nick"));
                intent.putExtra("user_sex", message.getStringAttribute("user_sex"));
                intent.putExtra("user_avatar", message.getStringAttribute("user_avatar"));
                intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, and the same notify id means each notification replaces the previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(12, notification);
        // A message that is already read has its notification cancelled right after it is posted.
        if (!message.isUnread())
            notificationManager.cancel(12);
    }


    /**
     * Has the public (View) signature required for a layout onClick attribute, and just closes the
     * screen.
     */
    public void back(View view) {
        finish();
    }


}
