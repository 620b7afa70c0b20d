package com.albeno.ar.unity;

import com.albeno.sdk.util.HDARConstants;
import com.unity3d.player.UnityPlayer;

/**
 * Screen recording messages to the AR scene. Unity answers ISARVideoRecordStarted() and, once
 * the mp4 is written into HDARConstants.ISARSDK_RECORD_AR_DIRECTORY, ISARVideoRecordComplete().
 */
public class ISARUnityMessageManager {

    public static void startScreenRecording() {
        // Unity writes the recording into the directory passed as the argument.
        UnityPlayer.UnitySendMessage(UnityMessageManager.AR_OBJECT, "StartRecord",
            HDARConstants.ISARSDK_RECORD_AR_DIRECTORY);
    }

    public static void stopScreenRecording() {
        // UnitySendMessage always takes a string; "" when there is no argument.
        UnityPlayer.UnitySendMessage(UnityMessageManager.AR_OBJECT, "StopRecord", "");
    }
}
