/*
 * Uploads a recorded video and its thumbnail to Qiniu storage through ServerRequest, after
 * fetching an upload token from the app server. Both uploads report on one shared progress scale:
 * the video fills 10 to 70 and the thumbnail 70 to 90. On success each upload passes the stored
 * key to the UploadListener. Both uploads' cancellation signals poll one volatile flag, which
 * setCancelled sets.
 */
package com.albeno.ar.server;

import android.text.TextUtils;

import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛文件上传器
 */
public class QiniuFileUploader{

    private ServerRequest serverRequest;
    /**
     * Read by both cancellation signals; ServerApiImpl.cancelUploadVideo sets it.
     */
    private volatile boolean cancelled;

    /**
     * 初始化七牛文件上传器 带参构造函数
     */
    public QiniuFileUploader(ServerRequest serverRequest) {
        this.serverRequest = serverRequest;
    }

    /**
     * This is also the only way to reset the flag after a cancel, because nothing in this class
     * clears it.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * 从服务器上得到七牛上传token
     */
    public String getQiNiuUploadToken(String key) {
        // Returns null for a non-200 status, an empty body, a body without "token", or any IO or
        // JSON error, so callers must check for null before uploading.
        try {
            ISARHttpResponseInfo info = serverRequest.getQiNiuUploadToken(key);
            if (info.getHttpRespCode() != 200 || TextUtils.isEmpty(info.getRespStr())) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(info.getRespStr());
            if (jsonObject.has("token")) {
                return jsonObject.getString("token");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 上传录制的视频
     */
    public void doUploadVideo2QiNiu(String qiniuToken, String fileKey, final UploadListener listener, final UploadProgressListener progressListener) {

        UpCompletionHandler completion_handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                // A response without "key" counts as a failure and goes to progressListener, not
                // to listener; listener may be null, and success is then silent.
                if (response != null && response.has("key")) {
                    try {
                        String fileKey = response.getString("key");
                        if (listener != null) {
                            listener.onGetVideoKeySuccess(fileKey);
                        }
                    } catch (JSONException e) {
                        progressListener.onUploadFailed();
                        e.printStackTrace();
                    }
                } else {
                    progressListener.onUploadFailed();
                }

            }
        };

        // Only the progress handler and the cancellation signal are supplied; the other option
        // slots are left null or false.
        UploadOptions options = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // Maps percent 0..1 onto 10..70: 0.5 gives 10 + 30 = 40 and 1.0 gives 70;
                        // the int cast drops fractions, so 0.01 gives 10.
                        int result = 10+ (int) (percent * 60) ;
                        progressListener.onProgress(result);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The flag is read each time the SDK polls, so a cancel takes effect mid-upload.
                // It stays set until setCancelled(false), and until then any later upload also
                // reports itself cancelled.
                return cancelled;
            }
        });
        serverRequest.doUploadVideo2QiNiu(qiniuToken, fileKey, completion_handler, options);
    }


    /**
     * 上传录制的缩略图
     */
    public void doUploadThumb2QiNiu(String qiniuToken, String fileKey, final  UploadListener listener, final  UploadProgressListener progressListener) {

        UpCompletionHandler completion_handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo rinfo, JSONObject response) {
                if (response != null && response.has("key")) {
                    try {
                        String thumbNail = response.getString("key");
                        if (listener != null) {
                            listener.onGetThumbKeySuccess(thumbNail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressListener.onUploadFailed();
                    }
                } else {
                    progressListener.onUploadFailed();
                }
            }
        };
        UploadOptions options = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // Maps percent 0..1 onto 70..90, continuing where the video's range ends:
                        // 0.5 gives 70 + 10 = 80.
                        int result = 70 +(int) (percent * 20 );
                        progressListener.onProgress(result);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }
        });

        serverRequest.doUploadThumb2QiNiu(qiniuToken, fileKey, completion_handler, options);
    }



}
