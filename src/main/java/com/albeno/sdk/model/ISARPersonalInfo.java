/*
 * Reads an editor's home-page profile from JSON. Id and text fields default to empty strings.
 * Latitude and longitude default to 0 when absent or not numeric. The m-prefixed getters only
 * return the public fields.
 */
package com.albeno.sdk.model;

import org.json.JSONObject;

/**
 * 作者(编辑)主页的信息
 */
public class ISARPersonalInfo {

    public String mEditorId;
    public String mEditorLogo;
    public String mBrand;
    public String mBrandProfile;
    public String mPhone;
    public String mAddress;
    public double mLatitude;
    public double mLongitude;

    public ISARPersonalInfo(JSONObject jo) {
        mEditorId = jo.optString("editor_id");
        mEditorLogo = jo.optString("editor_logo");
        mBrand = jo.optString("brand");
        mBrandProfile = jo.optString("brand_profile");
        mPhone = jo.optString("phone");
        mAddress = jo.optString("address");
        // optDouble also parses numeric strings, so "31.2" gives 31.2. A stored 0 cannot be told
        // apart from a missing coordinate.
        mLatitude = jo.optDouble("latitude", 0);
        mLongitude = jo.optDouble("longitude", 0);
    }

    public String getmEditorId() {
        return mEditorId;
    }

    public String getmEditorLogo() {
        return mEditorLogo;
    }

    public String getmBrand() {
        return mBrand;
    }

    public String getmBrandProfile() {
        return mBrandProfile;
    }

    public String getmPhone() {
        return mPhone;
    }

    public String getmAddress() {
        return mAddress;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }
}
