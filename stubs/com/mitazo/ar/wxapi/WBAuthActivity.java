// Stand-in for the Weibo sign-in SDK (its sign-in screen, com.mitazo.ar.wxapi.WBAuthActivity).
package com.mitazo.ar.wxapi;

/**
 * Weibo sign-in, answered as TecentActivity does (its own account id).
 */
public class WBAuthActivity extends TecentActivity {
}
