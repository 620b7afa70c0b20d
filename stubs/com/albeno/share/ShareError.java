// Stand-in for the social share SDK's com.albeno.share.ShareError: why a share failed.
package com.albeno.share;

public class ShareError {
    public final int errorCode;
    public final String errorMessage;

    public ShareError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
