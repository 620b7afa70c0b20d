/*
 * Static helpers that move share bookkeeping onto ISARThreadPool: postShareInfo maps the share
 * type to a numeric code, posts it through a new ServerApiImpl and shows the reply as a toast,
 * while saveUserLog records a share action with the time since app start.
 */
package com.albeno.ar.server;

import android.content.Context;
import android.text.TextUtils;

import com.albeno.ar.IdseeARApplication;
import com.albeno.ar.util.EyegicUserLog;
import com.albeno.sdk.util.ISARThreadPool;
import com.albeno.sdk.util.ISARTipsUtil;
import com.albeno.sdk.util.Logger;
import com.albeno.share.ShareType;

public class ServerHelper {

    private static final String serverHelperTag = ServerHelper.class.getSimpleName();

    /**
     * @desc  服务器记录用户分享的模式
     */
    public static void postShareInfo(final Context context, ShareType shareType, final String sceneId) {
        // Built on the application context; the caller's context is used only for the toast.
        final ServerApi api = new ServerApiImpl(IdseeARApplication.applicationContext);
        if(TextUtils.isEmpty(sceneId)) {
            Logger.LOGD(serverHelperTag + "Resource Id is null");
        } else {
            // These are the server's numeric share codes: video is 3, image is 1, link is 2, and
            // any other type, or none (ARFragment's Weibo share passes none), is 0.
            int tmpShareType = 0;
            if (shareType != null) switch (shareType) {
            case SHARE_VIDEO:
                tmpShareType = 3;
                break;

            case SHARE_IMAGE:
                tmpShareType = 1;
                break;

            case SHARE_LINK:
                tmpShareType = 2;
                break;

            default:
                tmpShareType = 0;
                break;
            }
            final int code = tmpShareType;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The reply body, or null when the request failed, is passed straight to the
                    // toast.
                    String tipShow = api.postShareInfo(String.valueOf(code), sceneId);
                    ISARTipsUtil.showShortToast(context, tipShow);
                }
            };

            ISARThreadPool.INSTANCE.execute(r);
        }
    }

    public static void saveUserLog(final String shareType, final String resourceId, final String shareFrom, final String url) {

        ISARThreadPool.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Measured when the task runs on the pool, not when saveUserLog is called.
                long duration = System.currentTimeMillis() - IdseeARApplication.getARInstance().getStartTime();
                EyegicUserLog.getInstance().saveActionShare(duration, shareType, resourceId, shareFrom, url);
            }
        });
    }
}
