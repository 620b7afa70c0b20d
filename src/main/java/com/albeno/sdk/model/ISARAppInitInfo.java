/*
 * Parses the server's start-up configuration JSON into public fields: the update link, mode and
 * notes, the activity time, link and image, the weather link, and the ids of the works in the
 * activity.
 */
package com.albeno.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用启动时从服务器取得的配置：升级、活动、天气资源
 */
public class ISARAppInitInfo {

    public String mApkUrl;
    //"0" 不升级，"1" 强制升级，"2" 可选升级
    public String mForceUpdate;
    public String mUpdateContent;
    public String mActivityUpdateTime;
    public String mActivityUrl;
    public String mActivityImg;
    //参加活动的作品id
    public List<String> mActivityResourceIds;
    public String mWeatherUrl;

    public ISARAppInitInfo(JSONObject jo) {
        mApkUrl = jo.optString("apk_url");
        // A missing force_update counts as "0", no update. Other missing string keys become empty
        // strings through optString.
        mForceUpdate = jo.optString("force_update", "0");
        mUpdateContent = jo.optString("update_content");
        mActivityUpdateTime = jo.optString("activity_update_time");
        mActivityUrl = jo.optString("activity_url");
        mActivityImg = jo.optString("activity_img");
        mWeatherUrl = jo.optString("weather_url");
        JSONArray ids = jo.optJSONArray("activity_resource_ids");
        // Without an activity_resource_ids array the list stays null rather than empty. Each entry
        // is read as text, so a number 12 becomes "12".
        if (ids != null) {
            mActivityResourceIds = new ArrayList<>(ids.length());
            for (int i = 0; i < ids.length(); i++) {
                mActivityResourceIds.add(ids.optString(i));
            }
        }
    }
}
