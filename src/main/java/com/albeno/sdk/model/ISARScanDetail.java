/*
 * Holds the md5 of the recognised theme image from a scan result's JSON, empty when absent.
 */
package com.albeno.sdk.model;

import org.json.JSONObject;

/**
 * 识别结果：识别到的主题图md5
 */
public class ISARScanDetail {

    private String md5;

    public ISARScanDetail(JSONObject jsonObject) {
        this.md5 = jsonObject.optString("md5");
    }

    public String getMd5() {
        return md5;
    }
}
