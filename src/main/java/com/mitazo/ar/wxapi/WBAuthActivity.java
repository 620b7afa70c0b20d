package com.mitazo.ar.wxapi;

/**
 * Weibo sign-in, answered as TecentActivity does (its own account id).
 */
public class WBAuthActivity extends TecentActivity {
}
