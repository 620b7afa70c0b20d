/*
 * Mutable holder for one request's settings, read by ISARHttpServer. It carries the URL, a command
 * tag, query, header, form and file parameters, a download path, a progress listener and a
 * redirect flag. Maps are stored as given, not copied. Any map left null is treated by the server
 * as empty.
 */
package com.albeno.sdk.server;

import java.util.Map;

/**
 * 一个HTTP请求的参数
 */
public class ISARHttpRequest {

    private String mUrl;
    /**
     * ISARHttpServer reads this only for its POST log line.
     */
    private ISARHttpRequestQueue.ISARCommand mCommand;
    //url参数(拼到query中)
    private Map<String, String> mUrlParams;
    /**
     * Entries with null values are skipped when headers are set. These headers are also reused for
     * every m3u8 segment request.
     */
    private Map<String, String> mHeaderParams;
    //请求体参数(表单)
    private Map<String, String> mBodyParams;
    //文件参数：表单字段名 -> 本地文件路径(multipart)
    private Map<String, String> mFileParams;
    //下载的保存路径
    private String mTargetPath;
    /**
     * Gets progress as a percentage from 0 to 100: per byte chunk for single downloads and per
     * finished segment for m3u8 lists.
     */
    private ISARRequestListener mARReqListener;
    //是否跟随重定向
    private boolean mRedirect = true;

    public ISARHttpRequest() {
    }

    public ISARHttpRequest(String url) {
        mUrl = url;
    }

    public ISARHttpRequest(String url, ISARHttpRequestQueue.ISARCommand command) {
        mUrl = url;
        mCommand = command;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public ISARHttpRequestQueue.ISARCommand getCommand() {
        return mCommand;
    }

    public Map<String, String> getUrlParams() {
        return mUrlParams;
    }

    public void setUrlParams(Map<String, String> urlParams) {
        mUrlParams = urlParams;
    }

    public Map<String, String> getHeaderParams() {
        return mHeaderParams;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        mHeaderParams = headerParams;
    }

    public Map<String, String> getBodyParams() {
        return mBodyParams;
    }

    public void setBodyParams(Map<String, String> bodyParams) {
        mBodyParams = bodyParams;
    }

    public Map<String, String> getFileParams() {
        return mFileParams;
    }

    public void setFileParams(Map<String, String> fileParams) {
        mFileParams = fileParams;
    }

    public String getTargetPath() {
        return mTargetPath;
    }

    public void setTargetPath(String targetPath) {
        mTargetPath = targetPath;
    }

    public ISARRequestListener getARReqListener() {
        return mARReqListener;
    }

    public void setARReqListener(ISARRequestListener listener) {
        mARReqListener = listener;
    }

    /**
     * Defaults to true. getRedirectUrl switches redirects off regardless of this flag.
     */
    public boolean isRedirect() {
        return mRedirect;
    }

    public void setRedirect(boolean redirect) {
        mRedirect = redirect;
    }
}
