package com.albeno.ar.unity;

import com.unity3d.player.UnityPlayer;

/**
 * Messages from the app to the AR scene and the weather scene in Unity.
 */
public class UnityMessageManager {

    /** Receiver of the AR scene messages. */
    public static final String AR_OBJECT = "ISARManager";
    /** Receiver of the weather scene messages. */
    public static final String WEATHER_OBJECT = "WeatherManager";

    private static void sendAR(String method, String arg) {
        // The object and method names must match those in the Unity scene exactly. Delivery is
        // asynchronous, on a later Unity frame.
        UnityPlayer.UnitySendMessage(AR_OBJECT, method, arg);
    }

    private static void sendWeather(String method, String arg) {
        UnityPlayer.UnitySendMessage(WEATHER_OBJECT, method, arg);
    }

    /** Unity answers through ISARCameraCanOpen(boolean). */
    public static void checkCameraCanOpen() {
        // The answer comes later through the callback, not as a return value.
        sendAR("CheckCameraCanOpen", "");
    }

    public static void retryDownloadAR() {
        sendAR("RetryDownload", "");
    }

    /** @param type "true" stops the sounds, "false" lets them play again */
    public static void stopAllAudioRender(String type) {
        sendAR("StopAllAudio", type);
    }

    /** Unity answers through ISARCameraIsChanged(). */
    public static void switchCamera(boolean useFrontCamera) {
        // Booleans go as "true" or "false".
        sendAR("SwitchCamera", String.valueOf(useFrontCamera));
    }

    /** Unity writes the AR frame to capture.jpg in the SDK's parent directory. */
    public static void makeScreenCapture() {
        sendAR("MakeScreenCapture", "");
    }

    public static void playModelByFloatButton(String id) {
        sendAR("PlayByFloatButton", id);
    }

    public static void triggerAction(String json) {
        sendAR("TriggerAction", json);
    }

    public static void pageSkip(String json) {
        sendAR("PageSkip", json);
    }

    public static void changeModelTexture(String json) {
        sendAR("ChangeModelTexture", json);
    }

    public static void playModelAnimation(String json) {
        sendAR("PlayModelAnimation", json);
    }

    /** @param json width, height and icon (PNG in base64) of one comment bubble */
    public static void showCommentImages(String json) {
        sendAR("ShowCommentImage", json);
    }

    /** @param pathAndId "bundle path*weather id" */
    public static void initWeather(String pathAndId) {
        // Two parts joined by "*", e.g. path "a/b" and id "7" give "a/b*7".
        sendWeather("InitWeather", pathAndId);
    }

    public static void destroyWeather() {
        sendWeather("DestroyWeather", "");
    }

    public static void switchWeather(String weatherId) {
        sendWeather("SwitchWeather", weatherId);
    }

    public static void showWeatherEffect(boolean show) {
        sendWeather("ShowWeatherEffect", String.valueOf(show));
    }

    public static void showHazeEffect(String hazeId) {
        sendWeather("ShowHazeEffect", hazeId);
    }

    public static void openWeatherSound(boolean open, boolean forbidden) {
        // Joined by "*", e.g. open true, forbidden false gives "true*false".
        sendWeather("OpenWeatherSound", open + "*" + forbidden);
    }
}
