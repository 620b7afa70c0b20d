/*
 * Holds one start-page carousel image's media source, empty when the JSON lacks it.
 */
package com.albeno.sdk.model;

import org.json.JSONObject;

/**
 * 启动页轮播图
 */
public class ISARTipImageInfo {

    private String mMediaSrc;

    public ISARTipImageInfo(JSONObject jo) {
        mMediaSrc = jo.optString("mediaSrc");
    }

    public String getmMediaSrc() {
        return mMediaSrc;
    }
}
