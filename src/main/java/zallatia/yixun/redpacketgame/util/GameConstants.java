/*
 * Holds key names and short code strings used across the game, plus four public mutable strings
 * that start empty and can be reassigned by any code.
 */
package zallatia.yixun.redpacketgame.util;

public class GameConstants {
    /**
     * Not final, so each holds whatever value was last assigned at runtime.
     */
    public static String WIDGET_ID = "";
    public static String RESOURCE_ID = "";
    public static String EDITOR_ID = "";
    public static String THEME_MD5 = "";

    public static final String WX_GAME_WIDGET_ID = "wx_game_widget_id";

    public static final String WX_GAME_SIGN_KEY = "eWl4hU2yyGOsPOhqRUQfM73uPOKrKFP6XQ1iaJ8qKAEsCDd7K05mpCOmLk7vnM55tFHrX73mdaGaBYDipGQeQsId";

    public static final String WX_GAME_USER_OPEN_ID = "wx_game_user_open_id";
    public static final String WX_GAME_USER_UNION_ID = "wx_game_user_union_id";
    public static final String WX_GAME_USER_HEAD_URL = "wx_game_user_head_url";
    public static final String WX_GAME_USER_LOGIN_NAME = "wx_game_user_login_name";

    public static final String APP_INIT_REDPACKET_URL = "app_init_redpacket_url";
    public static final String APP_INIT_REDPACKET_NAME = "redpacket.unity3d";
    /**
     * Several codes share a value: AUTHOR_IMEI and TRUCK_IMEI_RESULT are both "10", AUTHOR_CODE
     * and TRUCK_WX_RESULT are both "20", and AUTHOR_OPENID and TRUCK_WX_DEC_TIMES are both "21",
     * so a code string alone does not say which constant it came from.
     */
    public static final String AUTHOR_IMEI = "10";
    public static final String AUTHOR_GAME_END = "03";
    public static final String TRUCK_IMEI_DEC_TIMES = "11";
    public static final String TRUCK_IMEI_ADD_TIMES = "12";
    public static final String TRUCK_IMEI_RESULT = "10";
    public static final String AUTHOR_CODE = "20";
    public static final String TRUCK_WX_RESULT = "20";
    public static final String AUTHOR_OPENID = "21";
    public static final String TRUCK_WX_DEC_TIMES = "21";
    public static final String TRUCK_WX_ADD_TIMES = "22";

    public static final int HB_API_BLACK_LIST_WECHAT_USER = 45071;
}
