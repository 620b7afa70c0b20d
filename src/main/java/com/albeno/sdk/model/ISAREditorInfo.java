/*
 * Holds the logged-in editor's name and logo from JSON, with missing keys as empty strings.
 */
package com.albeno.sdk.model;

import org.json.JSONObject;

/**
 * 登录的编辑账号信息
 */
public class ISAREditorInfo {

    public String name;
    public String logo;

    public ISAREditorInfo(JSONObject jo) {
        name = jo.optString("name");
        logo = jo.optString("logo");
    }
}
