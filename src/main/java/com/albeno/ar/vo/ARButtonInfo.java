package com.albeno.ar.vo;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One float button of an AR work, from the button JSON sent by the scene:
 * {"id", "action" (touch-action JSON, as object or text), "color" [r,g,b,a] 0-255, "radius" (dp),
 * "md5" (button picture; empty = coloured button), "show_front_icon", "start_time" (s)}.
 * actionType and shareWay are the "type" and "share_way" of the action ("" when absent).
 */
public class ARButtonInfo {
    public String actionId;
    public String actionJson;
    public String actionType = "";
    public String shareWay = "";
    public float[] backgroundColor = new float[4];
    public float radius;
    public String md5;
    public boolean showFrontIcon;
    public int startTime;

    public ARButtonInfo(JSONObject json) throws JSONException {
        actionId = json.optString("id");
        // optString turns an object value into its JSON text, so both forms are parsed below.
        // Malformed text throws JSONException out of the constructor.
        actionJson = json.optString("action");
        if (!TextUtils.isEmpty(actionJson)) {
            JSONObject action = new JSONObject(actionJson);
            actionType = action.optString("type");
            shareWay = action.optString("share_way");
        }
        JSONArray color = json.optJSONArray("color");
        if (color != null) {
            // Entries past the fourth are ignored. Missing entries stay 0.
            for (int i = 0; i < color.length() && i < 4; i++) {
                backgroundColor[i] = (float) color.getDouble(i);
            }
        }
        radius = (float) json.optDouble("radius", 0);
        md5 = json.optString("md5");
        // Defaults to true when the key is absent.
        showFrontIcon = json.optBoolean("show_front_icon", true);
        startTime = json.optInt("start_time");
    }
}
