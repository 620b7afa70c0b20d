// Stand-in for the social share SDK's com.albeno.share.platform.WeixinShareApi: only the WeChat
// app id the app hands on (a stand-in value; no WeChat is reached).
package com.albeno.share.platform;

public class WeixinShareApi {
    public static final String WEIXIN_APP_ID = "wx_standin_app_id";
}
