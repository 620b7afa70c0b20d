/*
 * Declares the SDK's server calls: image recognition, animation and icon loading, template paths,
 * the app-key check, start-up configuration, and paged lists of works, profile entries and praised
 * works.
 */
package com.albeno.sdk.server;

import android.content.Context;

import com.albeno.sdk.model.ISARAnimDownloadRespInfo;
import com.albeno.sdk.model.ISARAppInitInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARScanResponse;

import java.util.List;

/**
 * SDK服务器接口
 */
public interface ISARApis {

    ISARScanResponse scanImage(String imgPath, String longitude, String latitude);

    ISARAnimDownloadRespInfo getOnlineAnimationString(Context context, String scanMD5);

    ISARRandomInfo loadAnimationIcons(Context context, ISARRandomInfo randomInfo);

    String getTemplateFilePath(String id, String url);

    int checkAppKey(String key, String app, String signature);

    ISARAppInitInfo initResourceUrls();

    /**
     * searchKey is varargs, so callers may leave it out or pass several keys.
     */
    List<ISARRandomInfo> getRandomInfoList(int pos, int count, boolean isReloadCacheFile, String... searchKey);

    List<ISARRandomInfo> getAccountResourceList(int pos, int count, boolean isReloadCacheFile);

    /**
     * The entries are typed only as Object, so callers must cast them.
     */
    List<Object> getPersonalInfoList(int pos, int count, String editorId, String language, boolean isReloadCacheFile);

    List<ISARRandomInfo> getPraiseTopics(int pos, int count, String imei, String language, boolean isReloadCacheFile);
}
