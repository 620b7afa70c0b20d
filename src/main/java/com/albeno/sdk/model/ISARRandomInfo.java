/*
 * Describes one AR work as the server sends it: ids, image md5s, media source, tags, counters,
 * size, rotations, share settings and the template link. It also holds local cache paths and a
 * loaded flag that are not read from JSON. The JSON constructor maps each server key to a field:
 * missing strings become empty, numbers 0, booleans false and arrays null lists. equals and
 * hashCode use only resourceId, so two objects for the same work match in lists and sets even when
 * their other fields differ.
 */
package com.albeno.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个AR作品(主题)的信息，由服务器的JSON解析，两个作品按 resourceId 判等。
 */
public class ISARRandomInfo {

    /**
     * The only key for equals and hashCode. The JSON constructor makes it an empty string when
     * absent, so two works without ids compare equal.
     */
    public String resourceId;
    //识别图(主题图)md5
    public String themePicMd5;
    //分享图md5
    public String sharePicMd5;
    public String mediaSrc;
    public String cateName;
    //作者(公司)名
    public String companyName;
    public String resourceTagTitle;
    public String resourceTagContent;
    public int collectionCount;
    public int commentCount;
    public int width;
    public int height;
    public boolean isPraise;
    public String mEditorId;
    public String mEditorLogoUrl;
    public int mXRotate;
    public int mYRotate;
    public int mZRotate;
    public int mShowResourcePic;
    //是否以H5链接分享
    public boolean isShareAsH5;
    //各页浮屏图片的md5
    public List<String> mFloatScreenUrl;
    //围观(评论页)分享的标题[中,日,英]与地址
    public List<String> mLookShareTitle;
    public String mLookStatsShareUrl;
    //识别模板zip的地址
    public String mTemplateUrl;

    //本地：主题图、分享图的缓存路径
    public String themePicPath;
    public String sharePicPath;
    //列表中内容图是否已加载
    public boolean mHasLoaded;

    /**
     * Per-type share titles and H5 share links, readable only through getters. Like the other
     * lists, the title lists are null when their key is missing.
     */
    private List<String> mPictureShareTitle;
    private List<String> mVideoShareTitle;
    private List<String> mH5ShareTitle;
    private String mH5ShareImgUrl;
    private String mH5ShareTargetUrl;

    public ISARRandomInfo() {
    }

    public ISARRandomInfo(JSONObject jo) {
        resourceId = jo.optString("resourceId");
        themePicMd5 = jo.optString("md5");
        sharePicMd5 = jo.optString("share_md5");
        mediaSrc = jo.optString("mediaSrc");
        cateName = jo.optString("cateName");
        // The server's author key fills companyName.
        companyName = jo.optString("author");
        resourceTagTitle = jo.optString("resourceTagTitle");
        resourceTagContent = jo.optString("resourceTagContent");
        // Counts, sizes and rotations fall back to 0 when missing or not numeric.
        collectionCount = jo.optInt("collectionCount");
        commentCount = jo.optInt("commentCount");
        width = jo.optInt("width");
        height = jo.optInt("height");
        isPraise = jo.optBoolean("isPraise");
        mEditorId = jo.optString("editor_id");
        mEditorLogoUrl = jo.optString("editor_logo");
        mXRotate = jo.optInt("rotate_x");
        mYRotate = jo.optInt("rotate_y");
        mZRotate = jo.optInt("rotate_z");
        mShowResourcePic = jo.optInt("show_resource_picture");
        isShareAsH5 = jo.optBoolean("share_as_h5");
        mFloatScreenUrl = toList(jo.optJSONArray("float_screen_url"));
        mLookShareTitle = toList(jo.optJSONArray("look_share_title"));
        mLookStatsShareUrl = jo.optString("look_stats_share_url");
        mTemplateUrl = jo.optString("template_url");
        mPictureShareTitle = toList(jo.optJSONArray("picture_share_title"));
        mVideoShareTitle = toList(jo.optJSONArray("video_share_title"));
        mH5ShareTitle = toList(jo.optJSONArray("h5_share_title"));
        mH5ShareImgUrl = jo.optString("h5_share_img_url");
        mH5ShareTargetUrl = jo.optString("h5_share_target_url");
    }

    public String getThemePicMd5() {
        return themePicMd5;
    }

    public String getSharePicMd5() {
        return sharePicMd5;
    }

    public List<String> getmPictureShareTitle() {
        return mPictureShareTitle;
    }

    public List<String> getmVideoShareTitle() {
        return mVideoShareTitle;
    }

    public List<String> getmH5ShareTitle() {
        return mH5ShareTitle;
    }

    public String getmH5ShareImgUrl() {
        return mH5ShareImgUrl;
    }

    public String getmH5ShareTargetUrl() {
        return mH5ShareTargetUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ISARRandomInfo)) {
            return false;
        }
        ISARRandomInfo other = (ISARRandomInfo) o;
        // Null-safe: two null ids are equal, and a null id never equals a non-null one.
        return resourceId == null ? other.resourceId == null : resourceId.equals(other.resourceId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return resourceId == null ? 0 : resourceId.hashCode();
    }

    @Override
    public String toString() {
        return "ISARRandomInfo{resourceId=" + resourceId + ", md5=" + themePicMd5
                + ", title=" + resourceTagTitle + ", author=" + companyName + "}";
    }

    /**
     * Returns null, not an empty list, for a missing array. Each element is read as text, so [1,
     * "a"] gives ["1", "a"].
     */
    private static List<String> toList(JSONArray ja) {
        if (ja == null) {
            return null;
        }
        List<String> list = new ArrayList<>(ja.length());
        for (int i = 0; i < ja.length(); i++) {
            list.add(ja.optString(i));
        }
        return list;
    }
}
