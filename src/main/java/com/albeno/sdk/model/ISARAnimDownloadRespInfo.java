/*
 * Result of downloading a work's animation data: the HTTP response fields inherited from the base
 * class, plus a flow code and the parsed work.
 */
package com.albeno.sdk.model;

/**
 * 动画数据的下载结果
 * flowRespCode：0 成功，-2 失败
 */
public class ISARAnimDownloadRespInfo extends ISARHttpResponseInfo {

    private int flowRespCode;
    private ISARRandomInfo randomInfo;

    public ISARAnimDownloadRespInfo() {
    }

    /**
     * Takes over the base response's code, headers and body, sharing the same map and array.
     */
    public ISARAnimDownloadRespInfo(ISARHttpResponseInfo responseInfo) {
        super(responseInfo);
    }

    public int getFlowRespCode() {
        return flowRespCode;
    }

    public void setFlowRespCode(int flowRespCode) {
        this.flowRespCode = flowRespCode;
    }

    public ISARRandomInfo getRandomInfo() {
        return randomInfo;
    }

    public void setRandomInfo(ISARRandomInfo randomInfo) {
        this.randomInfo = randomInfo;
    }
}
