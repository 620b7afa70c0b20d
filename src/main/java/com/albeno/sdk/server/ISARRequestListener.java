package com.albeno.sdk.server;

/**
 * 下载进度回调
 */
public interface ISARRequestListener {

    /**
     * @param progress 已完成的百分比 0~100
     */
    void onProgress(int progress);
}
