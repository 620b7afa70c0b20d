package com.albeno.ar.huanxinchat;

import com.albeno.ar.IdseeARApplication;

/**
 * Chat login state of the app.
 */
public class HuanshiHXSDKHelper {

    private static HuanshiHXSDKHelper instance = new HuanshiHXSDKHelper();

    public static HuanshiHXSDKHelper getInstance() {
        return instance;
    }

    /**
     * Logged in while the account of the last chat login is kept (it is dropped on logout).
     */
    public boolean isLogined() {
        // Needs the application created; both values come from its preferences, null when absent.
        IdseeARApplication app = IdseeARApplication.getARInstance();
        return app.getUserName() != null && app.getPassword() != null;
    }
}
