package zallatia.yixun.redpacketgame;

import zallatia.yixun.redpacketgame.model.ShareInfo;

/**
 * What the app does for the red packet game: the WeChat login and the share.
 */
public interface doGameShareListener {

    /**
     * Both methods are called on the UI thread by RedpacketGameManager.
     */
    void getGameAuthor();

    void doShare(ShareInfo shareInfo);
}
