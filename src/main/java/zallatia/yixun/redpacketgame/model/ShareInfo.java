package zallatia.yixun.redpacketgame.model;

import org.json.JSONObject;

/**
 * A share the red packet game asks for: a link with its text and picture, to WeChat friends or
 * to all friends (Moments).
 */
public class ShareInfo {

    private String shareText;
    private String shareImagePath;
    private String shareUrl;
    private boolean allFriends;

    /**
     * @param jo the game's request: text, image (a local picture), url, all_friends
     */
    public ShareInfo(JSONObject jo) {
        // Missing keys give "" for the strings and false for all_friends, so an empty request
        // shares an empty link to friends only.
        shareText = jo.optString("text");
        shareImagePath = jo.optString("image");
        shareUrl = jo.optString("url");
        allFriends = jo.optBoolean("all_friends");
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareImagePath() {
        return shareImagePath;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public boolean isAllFriends() {
        return allFriends;
    }
}
