// Stand-in for the Unity engine view com.unity3d.player.UnityPlayer (Unity's Android player) and
// the AR engine inside it. It is an empty FrameLayout: it renders nothing.
// - UnitySendMessage(obj, method, arg) hands the message, on the main thread, to the listener set
//   with setMessageListener (the SDK side answers it there); with no listener it is dropped.
// - Its camera is a device: getCameraFramePath() returns the picture file named by the system
//   property "unity.camera.frame" (null when unset), the frame a scan sends.
// - pause(), resume(), quit(), windowFocusChanged(), configurationChanged() do nothing.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public interface MessageListener {
        void onMessage(String obj, String method, String arg);
    }

    private static MessageListener sListener;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void setMessageListener(MessageListener listener) {
        sListener = listener;
    }

    public static void UnitySendMessage(final String obj, final String method, final String arg) {
        final MessageListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(obj, method, arg);
            }
        });
    }

    public static String getCameraFramePath() {
        return System.getProperty("unity.camera.frame");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration config) {
    }
}
