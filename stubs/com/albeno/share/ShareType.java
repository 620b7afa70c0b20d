// Stand-in for the social share SDK's com.albeno.share.ShareType.
package com.albeno.share;

public enum ShareType {
    SHARE_IMAGE,
    SHARE_LINK,
    SHARE_VIDEO
}
