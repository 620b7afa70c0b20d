package com.albeno.ar.vo;

import org.json.JSONObject;

/**
 * Reply to an SMS code request (GET /api/app_user/registogin?tel=): "utc_tt" is the time, in epoch
 * milliseconds, until which no new code can be requested.
 */
public class PhoneRegistInfo {
    public String utcTt;

    public PhoneRegistInfo() {
    }

    public PhoneRegistInfo(JSONObject json) {
        // An empty string when the key is absent. It is kept as text, not parsed.
        utcTt = json.optString("utc_tt");
    }
}
