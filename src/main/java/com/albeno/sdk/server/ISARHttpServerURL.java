/*
 * Builds the full address of each server endpoint by joining a base address and a fixed API path.
 * Every getter calls getBaseUrl, which reads the stored base address from shared preferences again
 * on each call, so a changed setting takes effect on the next request. HDARConstants.init must run
 * first, because the preferences come from the context it stores.
 */
package com.albeno.sdk.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.albeno.sdk.util.HDARConstants;

/**
 * SDK的服务器接口地址。
 * 服务器地址取应用设置 "hande_ar_sp" 中的 "base_url"，未设置时用默认地址。
 */
public class ISARHttpServerURL {

    /**
     * Used whenever the stored "base_url" is absent or empty.
     */
    private static final String DEFAULT_BASE_URL = "https://ar-server.example";

    public static String getBaseUrl() {
        SharedPreferences sp = HDARConstants.getContext().getSharedPreferences("hande_ar_sp", Context.MODE_PRIVATE);
        String baseUrl = sp.getString("base_url", "");
        // TextUtils.isEmpty treats both null and "" as unset, so either one falls back to the
        // default.
        return TextUtils.isEmpty(baseUrl) ? DEFAULT_BASE_URL : baseUrl;
    }

    //单图识别(multipart pic [+lon,lat])
    public static String getSingleSearchUrl() {
        return getBaseUrl() + "/api/resource/scan";
    }

    //识别结果的动画数据(+ "/" + md5)
    public static String getAnimationUrl() {
        return getBaseUrl() + "/api/resource/animation";
    }

    //主题视频地址(302到视频)
    public static String getThemeVideoUrl() {
        return getBaseUrl() + "/api/video_url/resolve";
    }

    public static String getCheckAppKeyUrl() {
        return getBaseUrl() + "/api/app/key";
    }

    public static String getAppInitUrl() {
        return getBaseUrl() + "/api/app/init";
    }

    //识别结果H5页面
    public static String getRecogniseH5Url() {
        return getBaseUrl() + "/api/resource/recognize";
    }

    public static String getRandomInfoListUrl() {
        return getBaseUrl() + "/api/resource/random";
    }

    public static String getAccountResourceListUrl() {
        return getBaseUrl() + "/api/resource/account";
    }

    public static String getPersonalInfoListUrl() {
        return getBaseUrl() + "/api/editor/info";
    }

    public static String getPraiseTopicsUrl() {
        return getBaseUrl() + "/api/resource/collection";
    }

    //用户行为日志上传(multipart log)
    public static String getUploadUserLogUrl() {
        return getBaseUrl() + "/api/log/upload";
    }
}
