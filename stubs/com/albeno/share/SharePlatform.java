// Stand-in for the social share SDK's com.albeno.share.SharePlatform (WeChat chat, WeChat Moments,
// Sina Weibo).
package com.albeno.share;

public enum SharePlatform {
    WEIXIN,
    WEIXIN_PYQ,
    SINA_WEIBO
}
