package com.albeno.ar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.albeno.ar.huanxinchat.HuanshiHXSDKHelper;
import com.albeno.ar.server.ServerApi;
import com.albeno.ar.server.ServerApiImpl;
import com.albeno.ar.util.HanXiangConstants;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.Logger;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.oubowu.slideback.ActivityHelper;
import com.yixun.chat.db.User;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: app preferences, the backend api, the start time of this run and the chat
 * account.
 */
public class IdseeARApplication extends Application {

    public static Context applicationContext;
    private static IdseeARApplication instance;

    private SharedPreferences mSp;
    private long mStartTime;
    private ServerApi mApi;
    private ActivityHelper mActivityHelper;
    private Map<String, User> mContactList = new HashMap<String, User>();

    @Override
    public void onCreate() {
        super.onCreate();
        HDARConstants.init(this);
        instance = this;
        applicationContext = this;
        // Start of this process run in ms. Callers subtract it for time since start: started at
        // 10000, tap at 70000 gives 60000.
        mStartTime = System.currentTimeMillis();
        mSp = getSharedPreferences("hande_ar_sp", MODE_PRIVATE);
        mActivityHelper = new ActivityHelper();
        registerActivityLifecycleCallbacks(mActivityHelper);
        checkRootDictory();
        mApi = new ServerApiImpl(this);
        // The chat SDK is initialised before the login below uses it.
        com.easemob.chat.EMChat.getInstance().init(this);
        // Relies on instance and mSp set above: isLogined() reads the account through
        // getARInstance() and the preferences.
        if (HuanshiHXSDKHelper.getInstance().isLogined()) {
            // The chat service keeps no session across starts: the kept account logs in again.
            EMChatManager.getInstance().login(getUserName(), getPassword(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Stored conversations are loaded only once the session is up.
                    EMChatManager.getInstance().loadAllConversations();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                    // On failure the account is kept, so isLogined() stays true and the next start
                    // tries again.
                    Logger.LOGW("IdseeARApplication chat login failed " + code + " " + message);
                }
            });
        }
    }

    /**
     * Both getters return the same object; null until onCreate has run.
     */
    public static IdseeARApplication getInstance() {
        return instance;
    }

    public static IdseeARApplication getARInstance() {
        return instance;
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public ServerApi getApi() {
        return mApi;
    }

    public ActivityHelper getActivityHelper() {
        return mActivityHelper;
    }

    /**
     * Creates the app's directories; called at start and after the cache was cleared.
     */
    public void checkRootDictory() {
        String[] dirs = {HanXiangConstants.APP_U3D_DIRECTORY, HanXiangConstants.APP_CACHE_IMAGE_AR,
                HanXiangConstants.APP_SHARE_IMAGE_AR, HanXiangConstants.APP_RECORD_AR_DIRECTORY,
                HanXiangConstants.APP_COMBINED_AR_PIC_DIRECTORY,
                HanXiangConstants.APP_VIDEO_THUMB_DIRECTORY, HanXiangConstants.APP_CACHE_IMAGE_WEATHER,
                HanXiangConstants.APP_RECORD_WEATHER_DIRECTORY,
                HanXiangConstants.UNITY_RESOURCES_DIRETCTORY,
                HanXiangConstants.APP_CHAT_LIST_INFO_DIRECTORY};
        for (String dir : dirs) {
            // mkdirs() returns false for a directory that already exists; the result is ignored,
            // so repeated calls do no harm.
            new File(dir).mkdirs();
        }
    }

    // The chat account of the last login, kept until logout (the chat helper's "logged in").

    public void setUserName(String username) {
        mSp.edit().putString("hx_user_name", username).apply();
    }

    public String getUserName() {
        // Null when no account is kept; isLogined() depends on that.
        return mSp.getString("hx_user_name", null);
    }

    public void setPassword(String password) {
        mSp.edit().putString("hx_user_pwd", password).apply();
    }

    public String getPassword() {
        return mSp.getString("hx_user_pwd", null);
    }

    public Map<String, User> getContactList() {
        // The map itself, not a copy: callers' changes show here.
        return mContactList;
    }

    public void setContactList(Map<String, User> contactList) {
        mContactList = contactList;
    }

    /**
     * Logs out of the chat service and forgets the chat account and its contacts.
     *
     * @param unbindDeviceToken unused: no push token is bound to the chat account
     * @param callBack told the result, may be null
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callBack) {
        // The account is dropped before the chat logout, so isLogined() is false at once, whatever
        // the logout's result.
        mSp.edit().remove("hx_user_name").remove("hx_user_pwd").apply();
        // A new map rather than clear(), so a map handed out earlier keeps its entries.
        mContactList = new HashMap<String, User>();
        EMChatManager.getInstance().logout(callBack);
    }
}
