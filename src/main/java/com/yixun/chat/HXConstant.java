package com.yixun.chat;

import android.content.Context;

import java.io.File;

/**
 * 聊天用到的常量
 */
public class HXConstant {

    /**
     * 聊天文件（拍照、裁剪的头像）的缓存目录, made on first use under the app's external cache
     * directory.
     */
    public static String getFileCachePath(Context context) {
        File dir = new File(context.getExternalCacheDir(), "chat");
        // The result of mkdirs is ignored. It returns false once the directory exists, so repeat
        // calls still return the path.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
