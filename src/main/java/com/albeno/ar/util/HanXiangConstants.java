/*
 * Holds the app's shared constants: string keys for stored preferences and passed data, string
 * codes for share types, targets and statuses, a few numeric settings, and absolute storage paths.
 * The paths are computed once, when the class is initialized. They start from getRootDirectory,
 * which returns the app-specific external files directory, or the internal files directory when
 * that is unavailable. The DCIM paths start from the public external storage root instead.
 * Reassigning the non-final APP_ROOT_DIRETCORY later does not change the final paths built from
 * it, because they keep the value it had at load time.
 */
package com.albeno.ar.util;

import android.content.Context;
import android.os.Environment;

import com.albeno.ar.IdseeARApplication;

import java.io.File;

/**
 * 应用程序常量.
 */
public class HanXiangConstants {
	
	/**
	 * 用户登录区.
	 */
	public static final String USER_COMMENT_LON="user_comment_lon";
	/**
	 * Keys for the location stored with a user comment: longitude and latitude, then country,
	 * province and city names. Renaming a key string makes values saved under the old name
	 * unreachable.
	 */
	public static final String USER_COMMENT_LAT="user_comment_lat";
	public static final String USER_COMMENT_COUNTRY="user_comment_country";
	public static final String USER_COMMENT_PROVINCE="user_comment_province";
	public static final String USER_COMMENT_CITY="user_comment_city";
	//用户登录ID.
	public static final String USER_LOGIN_ID = "user_login_id";
	//用户登录名.
	public static final String USER_LOGIN_NAME="user_login_name";
	//用户logo.
	public static final String USER_LOGIN_LOGO="user_login_logo";
	//用户性别.
	public static final String USER_LOGIN_SEX="user_login_sex";
	//记录是否登录账号.
	public static final String USER_LOGIN_IS_LOGIN = "user_login_is_login";
	/**
	 * A second login-state key with a string distinct from USER_LOGIN_IS_LOGIN, so the two flags
	 * are stored and read independently.
	 */
	public static final String USER_LOGIN_IS_LOGIN_HX = "user_login_is_login_hx";
	//登录密码.
	public static final String USER_LOGIN_PWD = "user_login_pwd";
	//用户的声音编号json报文.
	public static final String USER_REQUEST_CODE_JSON= "user_request_code_json";
	/**
	 * 分享区.
	 */
	public static final String SHARE_CONTENT_TYPE="share_content_type";
	//分享的类型.
	public static final String SHARE_MODE_NORMAL_TYPE = "0";
	/**
	 * Share content types continue the string codes after the normal type's "0", up to "5". They
	 * are Strings, so compare them with equals rather than ==.
	 */
	public static final String SHARE_MODE_HTML5_TYPE = "1";
	public static final String SHARE_MODE_VIDEO_TYPE = "2";
	public static final String SHARE_MODE_SCREEN_PIC_TYPE = "3";
	public static final String SHARE_MODE_RED_PACKET_TYPE= "4";
	public static final String SHARE_MODE_COMMENT_TYPE= "5";
	
	//默认的分享模式.
	public static final String SHARE_TO_WEIBO = "0";
	/**
	 * Share targets use codes "0" to "2", which overlap the share-type and share-status codes, so
	 * a bare value does not show which set it belongs to.
	 */
	public static final String SHARE_TO_WEIXIN = "1";
	public static final String SHARE_TO_PYQ = "2";
	
	/**
	 * Share progress moves from start "0" to either success "1" or failure "2".
	 */
	public static final String SHARE_STATUS_START = "0";
	public static final String SHARE_STATUS_SUCCESS = "1";
	public static final String SHARE_STATUS_FAILED = "2";
	
	/**
	 * 文件路径区.
	 */
	
	//内存存储的沙盒路径.
	public static String APP_ROOT_DIRETCORY=getRootDirectory();

	/**
	 * Runs during class initialization, so nothing may touch this class before
	 * IdseeARApplication.getInstance() can supply the application. The field that calls it must
	 * stay above every path built from APP_ROOT_DIRETCORY, because static fields initialize in
	 * textual order. If it moved below them, APP_UPDATE_APK would become "null/update.apk".
	 */
	private static String getRootDirectory() {
		Context context = IdseeARApplication.getInstance().getApplicationContext();
		// Passing null asks Android for the root of the app-specific external files directory. No
		// storage permission is needed for it.
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not available, for example when
		// it is unmounted. The code then falls back to internal storage, so every derived path
		// stays non-null.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		// Returns an absolute path without a trailing separator, which is why each derived path
		// adds File.separator before its subfolder name.
		return dir.getAbsolutePath();
	}
	//内存存储的公共路径.
	public static String APP_DCIM_DIRECTORY=Environment.getExternalStorageDirectory().getPath()+File.separator+"DCIM/HanXiangAR";
	//记录app的升级包的存储地址.
	public static final String APP_UPDATE_APK=APP_ROOT_DIRETCORY+File.separator+ "update.apk";
	//记录Unity资源的存储目录.
	public static final String APP_U3D_DIRECTORY=APP_ROOT_DIRETCORY+File.separator+ "unity";
	//记录录制素材的缓存路径.
	public static final String APP_CACHE_IMAGE_AR=APP_ROOT_DIRETCORY+File.separator+"screenar";
	//记录录制视频合成图的缓存路径.
	public static final String APP_SHARE_IMAGE_AR=APP_ROOT_DIRETCORY+File.separator+"share";
	//记录录制的视频原片缓存目录.
	public static String APP_RECORD_AR_DIRECTORY=APP_ROOT_DIRETCORY+File.separator+ "recorder";
	//记录录制视频合成图存储的路径.
	public static String APP_COMBINED_AR_PIC_DIRECTORY=APP_ROOT_DIRETCORY+File.separator+ "combinedarpic";
	//记录视频缩略图存储的路径.
	public static String APP_VIDEO_THUMB_DIRECTORY=APP_ROOT_DIRETCORY+File.separator+ "videothumb";
	//记录天气模式截屏图片缓存目录.
	public static final String APP_CACHE_IMAGE_WEATHER=APP_ROOT_DIRETCORY+File.separator+"weather";
	//记录天气模式录制的视频原片缓存目录.
	public static String APP_RECORD_WEATHER_DIRECTORY=APP_ROOT_DIRETCORY+File.separator+ "wrecorder";
	//记录Unity所用到的Resources目录.
	public static String UNITY_RESOURCES_DIRETCTORY=APP_ROOT_DIRETCORY+File.separator+ "Resources";
	//记录消息列表信息的路径.
	public static final String APP_CHAT_LIST_INFO_DIRECTORY=APP_ROOT_DIRETCORY+File.separator+"conversation";
	//录制的视频截屏合成的视频存储路径.
	public static String APP_SCREEN_VIDEO_DIRECTORY=APP_DCIM_DIRECTORY+File.separator+ "videos";
	//录制的截屏图片存储的路径.
	public static String APP_SCREEN_AR_PIC_DIRECTORY=APP_DCIM_DIRECTORY+File.separator+ "pictures";
	/**
	 * android自定义的头部信息区.
	 */
	//声明接口域名的key.
	public static final String API_DOMAIN_KEY = "base_url";
	//判断是对外的版本还是内部测试的版本.
	public static final String SERVER_FLAG = "server_flag";
	//声明文件服务器路径的key.
	public static final String FILE_DOMAIN_KEY = "qiniu_url";
	//对外声明的版本渠道的key.
	public static final String APP_CHANNEL_TAG = "APP_PUBLISH_CHANNEL";
	/**
	 * 线上的测试环境.
	 */
	//声明接口域名的测试线上的值.
	public static final String API_DOMAIN_TEST="";
	//声明文件服务器测试线上的路径.
	public static final String FILE_DOMAIN_TEST = "";
	//声明文件服务器正式线上的路径.
	public static final String FILE_DOMAIN_RELEASE = "";

	//百度统计分析的AppKey值.
	public static final String APP_KEY_BAIDU = "";
	//小米推送的AppID值.
	public static final String XIAOMI_APPID = "";
	//小米推送的AppKey值.
	public static final String XIAOMI_APPKEY = "";
	
	//声明项目中用到的各种存储的名字.
	public static final String APP_SHARED_INFO="app_shared_info_haunshi";
	/**
	 * Names for stored login and update values. Like every key here, changing the string orphans
	 * data already saved under the old one.
	 */
	public static final String APP_LOGIN_RESULT_PREFERENCE="login_result";
	public static final String APP_LOGIN_NAME_PREFERENCE="login_name";
	public static final String APP_LOGIN_ICON_PREFERENCE="login_icon";
	public static final String APP_UPDATE_LOADING_PROGRESS="loading_progress";
	public static final String APP_UPDATE_CONTENT_KEY="update_key";
	/**
	 * A generic key for passing or storing a file path.
	 */
	public static final String FILE_PATH = "file_path";
	/**
	 * 软件第一次启动的标志状态Key
	 */
	public static final String APP_STATE_FIRST_LAUNCH = "app_state_first_launch";
	/**
	 * 是否更换了动漫.
	 */
	public static final String APP_STATE_SWITCH_LANGUAGE = "app_state_switch_language";

	 /**
	  * Stored-state key following the app_state_ prefix used by its neighbours.
	  */
	 public static final String APP_STATE_OLD_VERSION="app_state_old_version"; 
	/**
	 * 第一次使用ar功能
	 */
	public static final String APP_STATE_FIRST_TIME_AR = "app_state_first_time_ar";
	/**
	 * 构建合成ar图片甬道的状态值
	 */
	public static final String APP_STATE_FIRST_COMBINE_BOTTOM = "app_state_first_combine_bottom";
	
	/**
	 * 替换分享时候的图片的开关的状态值
	 */
	public static final String APP_STATE_REPLACE_SHARE_BG = "app_state_replace_share_bg";
	
	
	/**
	 * 是否正在进行更新中
	 */
	public static final String APP_STATE_UPGRADE_ING = "app_state_upgrade_ing";
	/**
	 * 当前正在更新的种子文件的ID
	 */
	public static final String APP_STATE_UPGRADE_ID = "app_state_upgrade_id";
	
	
	/**
	 * 设置是否使用wifi下载数据的状态值
	 */
	public static final String APP_STATE_USE_WIFI_DOWNLOAD_ONLY = "app_state_use_wifi_download";
	
	/**
	 * 设置是否使用流量下载数据的状态值
	 */
	public static final String APP_STATE_USE_RATE_DOWNLOAD = "app_state_use_rate_download";
	
	/**
	 * 设置是否使用ar模式音效的状态值
	 */
	public static final String APP_STATE_USE_AR_AUDIO_EFFECT = "app_state_use_ar_audio_effect";
	
	/**
	 * 设置是否使用天气模式音效的状态值
	 */
	public static final String APP_STATE_USE_WEATHER_AUDIO_EFFECT = "app_state_use_weather_audio_effect";
	
	/**
	 * Unlike the app_state_ keys above, this key starts with weather_, so searches by prefix must
	 * look for both.
	 */
	public static final String WEATHER_SHOW_SURPRISE_IB = "weather_show_surprise_ib";
	
	//天气模式的首次录制的状态表
	public static final String WEATHER_IS_FIRST_RECORD = "weather_is_first_record";
	//ar模式的首次录制的状态表
	public static final String PREFERENCE_AR_IS_FIRST_RECORD = "preference_ar_is_first_record";
	
	//用来标识是选中那个页面变化的Key值.
	public static final String WEATHER_SELECT_PAGE = "selectpage";
	//用来标识收藏城市的Key值.
	public static final String WEATHER_FAVOR_CITY = "favorcity";
	//用来标志用户标记的那些数据.
	public static final String WEATHER_DO_WEATHER_MODE = "do_weather_mode";
	//设置一个tip的标题的Key值
	public static final String WEATHER_TIP_FRAGMENT_TOAST = "weather_tip_fragment_toast";
	//设置一个添加fragment提示的Key值
	public static final String ADD_TIP_FRAGMENT_FIRST = "add_tip_fragment_first";
	//设置在Home界面中是否第一次进入聊天窗口的标识值.
	public static final String PREFERENCE_FIRST_ENTER_CHAT_PAGE="pre_first_enter_chat_page";
	//判断进入AR或天气录制界面是否显示录制信息的菊花图.
	public static final String PREFERENCE_IS_SHOW_ERROR_RECORD_ICON="pre_is_show_error_record_icon";
	//判断是否显示录制时候的提示图片.
	public static final String PREFERENCE_SHOW_RECORD="pre_show_record";
	//判断是否显示分享的时候的提示图片.
	public static final String PREFERENCE_SHOW_SHARE="pre_show_share";
	//判断是否显示分享的时候的是否有要换页的说明图片.
	public static final String PREFERENCE_SHOW_CHANGE_PAGE="pre_show_change_page";
	//判断是否显示活动的提示.
	public static final String PREFERENCE_SHOW_ACTIVITY_IMG="pre_show_activity_img";
	//判断是否显示是否显示启动页的信息.
	public static final String PREFERENCE_SHOW_SPLASH="pre_show_splash";
	//判断是否显示增强现实的提示动作信息
	public static final String PREFERENCE_SHOW_VIRTUAL_ACTION="pre_show_virtual_action";
	//判断是否显示有的跳转到“重新扫描”页面，这个标识就是记住该页面，AR操作页面的TOP值为人物动态
	public static final String PRFEFRENCE_SHOW_RESCAN="pre_show_rescan";
	//判断咪西页面点头头部来控制换轴.
	public static final String PREFERENCE_SHOW_ARMISS_ACTION="pre_show_armiss_action";
	
	//天气缓存数据.
	public static final String WEATHER_CACHE = "weather_cache";
	//天气信息缓存时间。
	public static final String WEATHER_CACHE_DATE = "weather_cache_date";
	//天气信息缓存小时.
	public static final String WEATHER_CACHE_HOURE = "weather_cache_houre";
	//记录定位的经度信息.
	public static final String WEATHER_LOCATION_LONGITUDE="location_lontitude";
	//记录定位的纬度信息.
	public static final String WEATHER_LOCATION_LATITUDE="location_latitude";
	//记录定位的是国内还是国外信息.
	public static final String WEATHER_LOCATION_AREA="location_area";
	//记录是否开启了位置访问权限.
	public static final String WEATHER_LOCATION_PERMISSION="location_permission";
	//记录打开位置访问权限request码.
	public static final String WEATHER_LCOATION_ERROR="location_error";
	
	//全部支持的城市数据的json打包数据.
	public static final String WEATHER_ALL_CITIES_TT="weather_all_cities_tt";
	
	//默认的城市数据, 以&分隔.
	public static final String WEATHER_DEFAULT_CITIES="北京&上海&广州&深圳&成都";
	
	/**
	 * Separator for WEATHER_DEFAULT_CITIES. Splitting "北京&上海&广州&深圳&成都" on it yields five city
	 * names. "&" has no special meaning in a regular expression, so String.split can use it as is.
	 * Keep the two constants in step.
	 */
	public static final String WEATHER_CITY_SEGMENT = "&";
	//热门城市数据数组的JSon数据.
	public static final String WEATHER_HOT_CITIES_TT="weather_hot_cities_tt";
	
	/**
	 * A key distinct from WEATHER_HOT_CITIES_TT, so the two hot-city values are stored separately.
	 */
	public static final String WEATHER_HOT_CITIES="weather_hot_cities";
	
	//微信登陆之后执行的用户的openid.
	public static final String WX_GAME_USER_OPEN_ID = "wx_game_user_open_id";
	//微信登陆之后执行的用户的唯一标识id.
	public static final String WX_GAME_USER_UNION_ID = "wx_game_user_union_id";
	//微信游戏活动中登陆用户的姓名的Key值
	public static final String WX_GAME_USER_LOGIN_NAME = "wx_game_user_login_name";
	//微信游戏活动中登陆用户的头像的Key值.
	public static final String WX_GAME_USER_HEAD_URL = "wx_game_user_head_url";
	//微信游戏活动中红包的虚拟钱的最大上限的Key值.
	public static final String WX_GAME_SHARED_MONEY = "wx_game_shared_money";
	//微信游戏活动中分享红包的图片的Path.
	public static final String WX_GAME_IMAGE_PATH = "wx_game_image_path";
	//微信游戏活动中分享红包的链接的Key值.
	public static final String WX_GAME_SHARED_URL = "wx_game_shared_url";
	
	/**
	 * A two-column layout loading ten pictures per batch fills five rows per load. With an odd
	 * batch size, the last row of each batch would be half full.
	 */
	public static final int COLUMN_COUNT = 2;
	public static final int PICTURE_COUNT_PER_LOAD = 10;
	/**
	 * Keys for passing a theme's id and display name.
	 */
	public static final String THEME_ID = "theme_id";
	public static final String THEME_NAME = "theme_name";
	/**
	 * Evaluated in int arithmetic as 86,400,000 and then widened to long. That fits well below the
	 * int limit, but the same int expression for 25 days would overflow before widening.
	 */
	public static final long ONE_DAY_IN_MILLISECOND = 24*60*60*1000;
	/**
	 * Recorder mode codes: 0 selects AR recording and 1 selects weather recording. They pair with
	 * the separate AR and weather recorder directories above.
	 */
	public static final int RECORDER_MODE_AR = 0;
	public static final int RECORDER_MODE_WEATHER = 1;
	
	//语音默认的动画的值.
	public static final int LANGUAGE_POSITION_DEFAULT = 0;
	//语音中文动画的值.
	public static final int LANGUAGE_POSITION_CHINA = 1;
	//语音日文动画的值.
	public static final int LANGUAGE_POSITION_JAPAN = 2;
	//语音英文动画的值.
	public static final int LANGUAGE_POSITION_ENGLISH = 3;

	/**
	 * File names for the two bundles the app sets up at start. The next two strings are the keys
	 * under which their download URLs are stored.
	 */
	public static final String APP_INIT_REDPACKET_NAME="redpacket.unity3d";
	public static final String APP_INIT_WEATHER_NAME="weather.unity3d";
	public static final String APP_INIT_REDPACKET_URL="app_init_redpacket_url";
	public static final String APP_INIT_WEATHER_URL="app_init_weather_url";
	/**
	 * Key for passing or storing the id used by the personal editor.
	 */
	public static final String KEY_PERSONAL_EDITOR_ID="key_personal_editor_id";
	
}
