/*
 * Holds one comment read from a JSON object with the opt methods only, so absent keys give empty
 * strings or 0 instead of exceptions.
 */
package com.albeno.ar.vo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One user comment on a work, as listed by GET /api/app_user/comment:
 * {"app_comment_id", "app_user_id", "name", "logo", "sex" (1 male, 0 female), "content",
 * "comment_date" (epoch seconds), "city", "location": {"lat", "lon"}}.
 */
public class CommentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appCommentId;
    public String userId;
    public String name;
    public String logo;
    public int sex;
    public String content;
    public String commentDate;
    public String city;
    /**
     * Never null after the JSON constructor, even when "location" is absent; in that case lat and
     * lon stay null.
     */
    public Locations location;

    /**
     * A non-static inner class, so each instance refers to its outer CommentInfo, and serializing
     * it also serializes that object.
     */
    public class Locations implements Serializable {
        private static final long serialVersionUID = 1L;

        public String lat;
        public String lon;
    }

    public CommentInfo() {
    }

    public CommentInfo(JSONObject json) {
        appCommentId = json.optString("app_comment_id");
        userId = json.optString("app_user_id");
        name = json.optString("name");
        logo = json.optString("logo");
        sex = json.optInt("sex");
        content = json.optString("content");
        // Kept as text; the seconds are not parsed here.
        commentDate = json.optString("comment_date");
        city = json.optString("city");
        location = new Locations();
        JSONObject loc = json.optJSONObject("location");
        if (loc != null) {
            location.lat = loc.optString("lat");
            location.lon = loc.optString("lon");
        }
    }
}
