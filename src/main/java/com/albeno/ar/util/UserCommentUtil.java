/*
 * Posts a user comment for a resource. doComment takes the text from the EditText or the stored
 * string, adds a position from the given location fix or from saved preferences, and sends the
 * comment on a thread pool. The server's reply picks the outcome: "success" notifies the listener
 * and, for comment actions, also posts a look count; "expire" clears the login flag; anything else
 * shows a failure toast. The input field is cleared as soon as the task is queued, before any
 * reply.
 */
package com.albeno.ar.util;

import android.text.TextUtils;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.mitazo.ar.R;
import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;

import java.util.TimeZone;

/**
 * 用户评论工具类
 */
public class UserCommentUtil {

    private static final String className   = UserCommentUtil.class.getName();
    /**
     * Fallback coordinates, used as preference defaults when no position was saved; the comment
     * inside doComment names the city.
     */
    private static final LatLng defaultLatLng = new LatLng(39.90403, 116.407525);
    private CommentSuccessListener listener;


    private EditText     editText;
    private String       content;
    private AMapLocation location;

    public interface CommentSuccessListener {
        void onCommentSuccess();
    }

    /**
     * The varargs lets callers omit the location; only the first element is kept, and a missing or
     * null one leaves location null so saved or default values are used.
     */
    public UserCommentUtil(EditText editText, CommentSuccessListener changeLikeSuccess, AMapLocation ...location) {
        this.editText = editText;
        this.listener = changeLikeSuccess;
        if (location.length > 0 && location[0] != null) {
            this.location = location[0];
        }
    }

    public UserCommentUtil(String content, CommentSuccessListener changeLikeSuccess, AMapLocation ...location) {
        this.content = content;
        this.listener = changeLikeSuccess;
        if (location.length > 0 && location[0] != null) {
            this.location = location[0];
        }
    }


    public void doComment(final IdseeARApplication app, final String resourceId, final boolean isCommentAction) {
        // When an EditText was given, its current text replaces content on every call; otherwise
        // the constructor's string is used.
        content = (editText == null ? content : editText.getEditableText().toString());

        if (TextUtils.isEmpty(content)) {
            ISARTipsUtil.showShortToast(app, "请输入内容");
        } else {
            String temLon = "";
            String temLat = "";
            String country  = "";
            String province = "";
            String city = "";

            // Error code 0 is the only state treated as a usable fix.
            if (location != null && location.getErrorCode() == 0) {
                temLon  = location.getLongitude() + "";
                temLat  = location.getLatitude() + "";
                country  = location.getCountry();
                // replace removes every occurrence of the suffix character, not just a trailing
                // one.
                province = location.getProvince().replace("省", "");
                city = location.getCity().replace("市", "");
            } else {
                Logger.LOGD(className + " location error");
            }

            // 定位信息不全时使用上次保存的位置，默认北京
            if (TextUtils.isEmpty(temLon) || TextUtils.isEmpty(temLat) || TextUtils.isEmpty(city)) {
                temLon  = app.getSp().getString("user_comment_lon", defaultLatLng.longitude + "");
                temLat  = app.getSp().getString("user_comment_lat", defaultLatLng.latitude + "");
                country  = app.getSp().getString("user_comment_country", "中国");
                province = app.getSp().getString("user_comment_province", "北京");
                city     = app.getSp().getString("user_comment_city", "北京");
            }
            final String longitude               = temLon;
            final String latitude                = temLat;
            // Subtracting the zone's raw offset, which ignores daylight saving, shifts the epoch
            // time; in UTC+8 that takes away 28,800,000 ms, and the division below turns
            // milliseconds into seconds.
            long time                            = System.currentTimeMillis() - TimeZone.getDefault().getRawOffset();
            final String commentDate             = time / 1000 + "";

            final LocalCommentInfo localComment = new LocalCommentInfo();
            localComment.setResourceId(resourceId);
            localComment.setContent(content);
            localComment.setLongitude(longitude);
            localComment.setLatitude(latitude);
            localComment.setCountry(country);
            localComment.setProvince(province);
            localComment.setCity(city);
            localComment.setCommentDate(commentDate);

            // The post runs off the calling thread, so the listener and the toasts are called from
            // a pool thread.
            ISARThreadPool.INSTANCE.execute(new Runnable() {
                @Override
                public void run() {
                    String postResult = app.getApi().postComment(localComment);
                    // Only the exact strings "success" and "expire" get their own branches.
                    if (postResult.equals("success")) {
                        listener.onCommentSuccess();
                        if (isCommentAction) {
                            String userId  = app.getSp().getString("user_login_id", "");
                            // The look count is posted with the saved login id, or an empty string
                            // if none is saved; its result is not checked.
                            app.getApi().postThemeLookTimes(resourceId, userId);
                        }
                    } else if (postResult.equals("expire")) {
                        // commit writes the preference synchronously on the pool thread.
                        app.getSp().edit().putBoolean("user_login_is_login", false).commit();
                        ISARTipsUtil.showShortToast(app, R.string.comment_login_expire);
                    } else {
                        ISARTipsUtil.showShortToast(app, R.string.comment_send_failed);
                    }
                }
            });

            // Clearing happens right after queueing, so the typed text is gone even if the post
            // later fails.
            if (editText != null) {
                editText.getEditableText().clear();
            }
        }
    }
}
