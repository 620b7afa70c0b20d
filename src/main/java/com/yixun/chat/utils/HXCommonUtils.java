package com.yixun.chat.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.easemob.chat.EMMessage;

/**
 * 聊天公用方法
 */
public class HXCommonUtils {

    /**
     * 消息摘要: the text of a text message, "" for other types.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        if (message.getType() == EMMessage.Type.TXT) {
            return message.getBody().getMessage();
        }
        return "";
    }

    /**
     * 显示用户头像 from its URL.
     */
    public static void showUserAvatar(Context context, ImageView imageView, String avatarUrl) {
        Glide.with(context).load(avatarUrl).into(imageView);
    }
}
