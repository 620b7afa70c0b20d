// Stand-in for the social share SDK's com.albeno.share.ShareApi (WeChat, WeChat Moments, Sina
// Weibo). No other app is reached:
// - isPlatformInstalled: always true.
// - share: the file the share needs must exist: the video (shareVideoPath) for SHARE_VIDEO, the
//   image (shareImagePath) for SHARE_IMAGE or no type, and the image if one is given for
//   SHARE_LINK. Then the share is kept in SHARED (platform, type, content) and the listener gets
//   onComplete; a missing file gets onError(ShareError(ERROR_FILE_NOT_FOUND, "file not found:
//   <path>")). The listener is called on the main thread after share returns.
// - wxAuth: answers setAuthorWxCode("wx_" + a random UUID without dashes), the code the backend
//   stand-in takes for a WeChat login (registogin st=1, sa=code).
package com.albeno.share;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.albeno.share.content.BaseShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ShareApi {
    public static final int ERROR_FILE_NOT_FOUND = 1;

    /** One share that went through. */
    public static class Shared {
        public final SharePlatform platform;
        public final ShareType type;
        public final BaseShareContent content;

        Shared(SharePlatform platform, ShareType type, BaseShareContent content) {
            this.platform = platform;
            this.type = type;
            this.content = content;
        }
    }

    public static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<Shared>());

    public static boolean isPlatformInstalled(Context context, SharePlatform platform) {
        return true;
    }

    public static void share(Activity activity, final SharePlatform platform,
            final BaseShareContent content, final ShareListener listener, final ShareType type) {
        final String path = type == ShareType.SHARE_VIDEO ? content.shareVideoPath : content.shareImagePath;
        final boolean needed = type != ShareType.SHARE_LINK || !TextUtils.isEmpty(path);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (needed && (TextUtils.isEmpty(path) || !new File(path).isFile())) {
                    listener.onError(new ShareError(ERROR_FILE_NOT_FOUND, "file not found: " + path));
                } else {
                    SHARED.add(new Shared(platform, type, content));
                    listener.onComplete();
                }
            }
        });
    }

    public static void wxAuth(Activity activity, final WXAuthListener listener) {
        final String code = "wx_" + UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.setAuthorWxCode(code);
            }
        });
    }
}
