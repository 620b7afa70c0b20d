/*
 * Carries one HTTP response: the status code, the header map, and the raw body with its charset.
 * getRespStr decodes the body into text on first use and caches it in respStr. setRespBody clears
 * that cache so a new body is decoded afresh. setRespStr sets text directly, for example an error
 * message when there is no body.
 */
package com.albeno.sdk.model;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * HTTP响应：响应码、响应头与响应体
 */
public class ISARHttpResponseInfo {

    protected int httpRespCode;
    protected Map<String, List<String>> headerMap;
    protected byte[] respBody;
    protected String charset;
    protected String respStr;

    /** A copy of another response, for the SDK's typed results. */
    protected ISARHttpResponseInfo(ISARHttpResponseInfo responseInfo) {
        this.httpRespCode = responseInfo.httpRespCode;
        // The header map and body array are shared references; they are not copied.
        this.headerMap = responseInfo.headerMap;
        this.respBody = responseInfo.respBody;
        this.charset = responseInfo.charset;
        this.respStr = responseInfo.respStr;
    }

    public ISARHttpResponseInfo() {
    }

    public int getHttpRespCode() {
        return httpRespCode;
    }

    public void setHttpRespCode(int httpRespCode) {
        this.httpRespCode = httpRespCode;
    }

    public Map<String, List<String>> getHeaderMap() {
        return headerMap;
    }

    public void setHeaderMap(Map<String, List<String>> headerMap) {
        this.headerMap = headerMap;
    }

    public void setRespBody(byte[] respBody, String charset) {
        this.respBody = respBody;
        this.charset = charset;
        this.respStr = null;
    }

    /**
     * 响应体按响应的字符集解码为文本
     * @throws IOException 字符集不受支持时
     */
    public String getRespStr() throws IOException {
        // Decodes at most once per body. With neither a body nor text set, it returns null.
        if (respStr == null && respBody != null) {
            respStr = new String(respBody, charset);
        }
        return respStr;
    }

    public void setRespStr(String respStr) {
        this.respStr = respStr;
    }
}
