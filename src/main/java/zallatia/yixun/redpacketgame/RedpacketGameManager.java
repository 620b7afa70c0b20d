package zallatia.yixun.redpacketgame;

import android.app.Activity;

import com.albeno.sdk.util.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import zallatia.yixun.redpacketgame.model.ShareInfo;

/**
 * Joins the red packet game in Unity to the app: the game asks for a WeChat login and for
 * shares, the app does them through its doGameShareListener, and the results go back to the game
 * as messages to its "RedpacketGame" object.
 */
public class RedpacketGameManager {

    /**
     * Name of the receiving object in the Unity scene. Every result is sent to it, so both sides
     * must use the same name.
     */
    private static final String GAME_OBJECT = "RedpacketGame";

    private final Activity mActivity;
    private final String mWxAppId;
    private doGameShareListener mShareListener;

    private final onGameShareCallBack mCallBack = new onGameShareCallBack() {

        @Override
        public void onGetAuthorCode(String code) {
            // The game's server trades the code for the player's WeChat account with the app id.
            sendToGame("OnAuthorCode", mWxAppId + "*" + code);
        }

        @Override
        public void onAuthorCancel() {
            sendToGame("OnAuthorCancel", "");
        }

        @Override
        public void onShareSuccess() {
            sendToGame("OnShareResult", "success");
        }

        @Override
        public void onShareCancel() {
            sendToGame("OnShareResult", "cancel");
        }

        @Override
        public void onShareError(int errorCode, String errorMessage) {
            // Fields are joined with '*'. For example, code 1 with "file not found" gives
            // "error*1*file not found".
            sendToGame("OnShareResult", "error*" + errorCode + "*" + errorMessage);
        }
    };

    /**
     * @param activity the screen the login and share run on
     * @param unityPlayer the Unity view the game plays in
     * @param wxAppId the app's WeChat app id, sent to the game with a login code
     */
    public RedpacketGameManager(Activity activity, UnityPlayer unityPlayer, String wxAppId) {
        mActivity = activity;
        mWxAppId = wxAppId;
    }

    public onGameShareCallBack getOnGameShareCallBack() {
        return mCallBack;
    }

    public void setDoShareListener(doGameShareListener listener) {
        mShareListener = listener;
    }

    /** The game asks for the player's WeChat login. */
    public void requestAuthor() {
        // Handed to the UI thread whatever thread the game calls from.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setDoShareListener must have been called before the game asks. The listener is
                // read when this task runs.
                mShareListener.getGameAuthor();
            }
        });
    }

    /** The game asks to share; shareJson holds text, image, url and all_friends. */
    public void requestShare(String shareJson) {
        final ShareInfo shareInfo;
        try {
            // Parsed on the caller's thread. A request that is not JSON is answered at once with
            // code -1 and the parser's message, and no share starts.
            shareInfo = new ShareInfo(new JSONObject(shareJson));
        } catch (JSONException e) {
            Logger.LOGW("RedpacketGameManager share request not read: " + shareJson);
            mCallBack.onShareError(-1, e.getMessage());
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread with the listener set at that moment.
                mShareListener.doShare(shareInfo);
            }
        });
    }

    private void sendToGame(String method, String arg) {
        // UnitySendMessage carries a single string, so every result is flattened into one
        // argument.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, arg);
    }
}
