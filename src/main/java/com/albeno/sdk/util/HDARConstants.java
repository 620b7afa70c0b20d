/*
 * Holds SDK-wide values as public statics that init fills in one pass: storage paths, device
 * identifier, app version, manifest key and id, and user agent. Other utilities read these fields
 * directly, so they hold null until init runs. Inside init the order matters. The context comes
 * first because getContext serves it to callers such as the URL builder. The paths come next,
 * because the directory and ".nomedia" creation read them. The device-id fallback, package info
 * and user agent follow.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

/**
 * SDK常量：存储目录、缓存文件、设备与应用信息。
 * 应用启动时先调用 init(Context)。
 */
public class HDARConstants {

    /**
     * Not final; USER_AGENT copies it during init, so changing it later does not alter USER_AGENT.
     */
    public static String SDK_VERSION = "1.0";

    //设备标识(优先IMEI，其次androidId)
    public static String APP_IMEI;
    public static String USER_AGENT;
    public static String APP_VERSION_NAME;
    //开发者账号 App Key / ApplicationId (manifest meta-data)
    public static String APP_KEY;
    public static String APP_ID;

    //应用的外部文件目录
    public static String APP_PARENT_PATH;
    //SDK根目录
    public static String APP_ROOT_DIRETCORY;
    public static String APP_CACHE_DIRECTORY;
    //模板(识别数据)目录
    public static String APP_TRAC_DIRETCORY;
    public static String APP_SCAN_ERROR_LOG_DIRETCORY;
    public static String APP_VIDEO_DIRECTORY;
    public static String ISARSDK_RECORD_AR_DIRECTORY;

    //最近一次的列表缓存
    public static String APP_LAST_RANDOM_CACHE;
    public static String APP_LAST_ACCOUNT_RESOURCE_CACHE;
    public static String APP_LAST_FAVORITE_CACHE;
    public static String APP_LAST_SEARCH_CACHE;
    public static String APP_LAST_TIP_IMAGE_CACHE;
    //用户行为日志
    public static String APP_BEHAVIOR_LOG_FILE;

    /**
     * Stores the application context, so a static reference does not keep an Activity alive.
     */
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();

        APP_PARENT_PATH = sContext.getExternalFilesDir(null).getAbsolutePath();
        APP_ROOT_DIRETCORY = APP_PARENT_PATH + File.separator + "isarsdk";
        APP_CACHE_DIRECTORY = APP_ROOT_DIRETCORY + File.separator + "cache";
        APP_TRAC_DIRETCORY = APP_ROOT_DIRETCORY + File.separator + "trac";
        APP_SCAN_ERROR_LOG_DIRETCORY = APP_ROOT_DIRETCORY + File.separator + "scanerror";
        APP_VIDEO_DIRECTORY = APP_ROOT_DIRETCORY + File.separator + "video";
        ISARSDK_RECORD_AR_DIRECTORY = APP_ROOT_DIRETCORY + File.separator + "record";

        APP_LAST_RANDOM_CACHE = APP_CACHE_DIRECTORY + File.separator + "last_random.txt";
        APP_LAST_ACCOUNT_RESOURCE_CACHE = APP_CACHE_DIRECTORY + File.separator + "last_account_resource.txt";
        APP_LAST_FAVORITE_CACHE = APP_CACHE_DIRECTORY + File.separator + "last_favorite.txt";
        APP_LAST_SEARCH_CACHE = APP_CACHE_DIRECTORY + File.separator + "last_search.txt";
        APP_LAST_TIP_IMAGE_CACHE = APP_CACHE_DIRECTORY + File.separator + "last_tip_image.txt";
        APP_BEHAVIOR_LOG_FILE = APP_ROOT_DIRETCORY + File.separator + "behavior_log.txt";

        // Runs after every path field is assigned, because both helpers build their files from
        // those fields.
        ISARFilesUtil.initRootDirectory();
        ISARFilesUtil.createRestoreFile();

        APP_IMEI = ISARDeviceUtil.getDeviceId(sContext);
        // Fallback chain: IMEI, then Android ID, then the current time in milliseconds. The last
        // one gives a new value on each launch.
        if (null == APP_IMEI) {
            APP_IMEI = ISARDeviceUtil.getAndroidId(sContext);
            if (null == APP_IMEI) {
                APP_IMEI = String.valueOf(System.currentTimeMillis());
            }
        }

        PackageManager pm = sContext.getPackageManager();
        try {
            APP_VERSION_NAME = pm.getPackageInfo(sContext.getPackageName(), 0).versionName;

            ApplicationInfo applicationInfo = pm.getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            APP_KEY = metaData.getString("com.mitazo.www.app_key");
            APP_ID = metaData.getString("com.mitazo.www.app_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With SDK_VERSION "1.0" the result looks like "ISARSDK/1.0 (Android <release>; <model>)".
        USER_AGENT = "ISARSDK/" + SDK_VERSION + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * init时传入的应用Context
     */
    public static Context getContext() {
        return sContext;
    }
}
