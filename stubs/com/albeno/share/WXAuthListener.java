// Stand-in for the social share SDK's com.albeno.share.WXAuthListener: the answer of a WeChat
// sign-in (the auth code, or a cancel).
package com.albeno.share;

public interface WXAuthListener {
    void setAuthorWxCode(String wxCode);

    void onAuthorCancel();
}
