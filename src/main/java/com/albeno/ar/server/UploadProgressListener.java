package com.albeno.ar.server;

import java.util.List;

/**
 * 上传的进度通知
 */
public interface UploadProgressListener {

    // 上传进度
    public void onProgress(int percent) ;

    // 上传成功
    public void onUploadSuccess(String videoKey,
                                String thumbKey,
                                String videoMd5,
                                List<String> resultURLs) ;

    // 上传失败
    public void onUploadFailed() ;
}
