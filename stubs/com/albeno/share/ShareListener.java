// Stand-in for the social share SDK's com.albeno.share.ShareListener: how a share ended.
package com.albeno.share;

public interface ShareListener {
    void onComplete();

    void onCancel();

    void onError(ShareError error);
}
