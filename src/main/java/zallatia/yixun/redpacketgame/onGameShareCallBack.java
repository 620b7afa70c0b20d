package zallatia.yixun.redpacketgame;

/**
 * Results of the app's WeChat login and share, handed back to the red packet game.
 */
public interface onGameShareCallBack {

    void onGetAuthorCode(String code);

    void onAuthorCancel();

    void onShareSuccess();

    void onShareCancel();

    /**
     * errorCode -1 means the game's request was not valid JSON.
     */
    void onShareError(int errorCode, String errorMessage);
}
