package com.yixun.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的聊天用户信息: our own "hxid", "password", "nick", "avatar", "sex", and each peer's
 * "<peer>user_id", "<peer>user_nick", "<peer>user_avatar", "<peer>user_sex".
 */
public class LocalUserInfo {

    private static final String PREFERENCE_NAME = "local_userinfo";

    private SharedPreferences mSharedPreferences;

    private LocalUserInfo(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static LocalUserInfo getInstance(Context context) {
        // Each call makes a new wrapper, but all of them read the same preference file, so values
        // are shared.
        return new LocalUserInfo(context);
    }

    public void setUserInfo(String key, String value) {
        // apply writes to disk in the background. A read right after it already sees the new
        // value.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    /** The stored value, or "" when none is stored. */
    public String getUserInfo(String key) {
        return mSharedPreferences.getString(key, "");
    }
}
