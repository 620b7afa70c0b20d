package com.yixun.chat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.easemob.chat.EMMessage;

/**
 * 聊天公用方法
 */
public class HXCommonUtils {

    /**
     * 消息摘要: the text of a text message, "" for other types.
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Only text messages have a digest. Every other type gives an empty string, never null.
        if (message.getType() == EMMessage.Type.TXT) {
            return message.getBody().getMessage();
        }
        return "";
    }

    /**
     * 显示用户头像 from its URL. The load keeps its request under Glide's own tag id, so the view's
     * plain tag stays free for the list adapters.
     */
    public static void showUserAvatar(Context context, ImageView imageView, String avatarUrl) {
        // The target sets each drawable on the view itself. A cleared request puts the placeholder
        // back, and a failed one shows the error drawable.
        Glide.with(context).load(avatarUrl).into(new CustomViewTarget<ImageView, Drawable>(imageView) {
            @Override
            protected void onResourceCleared(Drawable placeholder) {
                view.setImageDrawable(placeholder);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                view.setImageDrawable(errorDrawable);
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                view.setImageDrawable(resource);
            }
        });
    }
}
