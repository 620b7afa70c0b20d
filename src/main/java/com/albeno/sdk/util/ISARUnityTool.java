/*
 * Keeps the single UnityPlayer created by the SDK in a lazily created, synchronized singleton, so
 * other code can reach it. It stays null until setUnityPlayer is called.
 */
package com.albeno.sdk.util;

import com.unity3d.player.UnityPlayer;

/**
 * 持有SDK创建的Unity视图
 */
public class ISARUnityTool {

    private static ISARUnityTool instance;

    private UnityPlayer mUnityPlayer;

    public static synchronized ISARUnityTool getInstance() {
        if (instance == null) {
            instance = new ISARUnityTool();
        }
        return instance;
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    public void setUnityPlayer(UnityPlayer unityPlayer) {
        mUnityPlayer = unityPlayer;
    }
}
