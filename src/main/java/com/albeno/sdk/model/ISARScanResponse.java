/*
 * Result of an image recognition request: the copied HTTP response, plus a flow code, the server's
 * error code and message, and the scan detail.
 */
package com.albeno.sdk.model;

/**
 * 识别请求的结果
 * flowRespCode：0 识别成功，3 超出识别范围(code 17)，-1 服务器返回错误，-2 请求失败
 */
public class ISARScanResponse extends ISARHttpResponseInfo {

    private int flowRespCode;
    private String errorCode;
    private String errorMsg;
    private ISARScanDetail scanDetail;

    public ISARScanResponse() {
    }

    /**
     * Takes over the base response's status, headers and body, so a raw response can be wrapped
     * first and the flow fields set afterwards.
     */
    public ISARScanResponse(ISARHttpResponseInfo responseInfo) {
        super(responseInfo);
    }

    public int getFlowRespCode() {
        return flowRespCode;
    }

    public void setFlowRespCode(int flowRespCode) {
        this.flowRespCode = flowRespCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ISARScanDetail getScanDetail() {
        return scanDetail;
    }

    public void setScanDetail(ISARScanDetail scanDetail) {
        this.scanDetail = scanDetail;
    }
}
