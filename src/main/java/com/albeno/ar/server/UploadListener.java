/*
 * Callbacks that receive the keys of an uploaded video and thumbnail.
 */
package com.albeno.ar.server;

/**
 * 上传的监听回调
 */
public interface UploadListener {

    public void onGetVideoKeySuccess(String videoKey) ;

    public void onGetThumbKeySuccess(String thumbKey) ;

}
