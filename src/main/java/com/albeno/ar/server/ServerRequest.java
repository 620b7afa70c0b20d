/*
 * Builds and sends the app's HTTP calls to its AR server, and hands local files to Qiniu's
 * UploadManager. One shared instance from getInstance maps string tags to path constants. Each
 * request method resolves its tag against ISARHttpServerURL.getBaseUrl() and fills URL, body or
 * file parameters. It then attaches one of two header sets and passes an ISARHttpRequest to
 * ISARHttpServer.INSTANCE for a GET, POST or DELETE. The server's reply is returned as an
 * ISARHttpResponseInfo, or null where a method finds nothing to send. Qiniu uploads go through one
 * UploadManager created on first use and report only to the caller's handler.
 */
package com.albeno.ar.server;

import android.content.Context;
import android.text.TextUtils;

import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.server.ISARHttpRequest;
import com.albeno.sdk.server.ISARHttpServer;
import com.albeno.sdk.server.ISARHttpServerURL;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.Logger;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用来证 Android　应用请求服务器的的地址信息
 */
public class ServerRequest {

    private static String baseUrl = "https://ar-server.example" ;

    public static final String BASE_URL_RELEASE = "https://ar-server.example";
    public static final String BASE_URL_INNER = "https://ar-server.example";
    public static final String BASE_URL_OUTER = "https://ar-server.example";

    /**
     * Created by whichever Qiniu upload method runs first, then reused by both upload methods for
     * the life of the instance.
     */
    private UploadManager        uploadManager ;

    // 服务器类型在编译时固定为 0（发布服务器）
    static {
        // The selector is the literal 0, so case 0 always runs and baseUrl is set to
        // BASE_URL_RELEASE when the class loads.
        switch (0){
            case 0:
                baseUrl = BASE_URL_RELEASE ;
                break ;

            case 1:
                baseUrl = BASE_URL_INNER ;
                break ;

            case 2:
                baseUrl = BASE_URL_OUTER ;
                break ;

            default:
                baseUrl = BASE_URL_INNER ;
                break ;
        }
    }

    //在缓存中存在的URL
    private static HashMap<String, String> urlCache = new HashMap<>();

    //获取启动logo图片
    private static final String SUB_URL_GET_START_IMAGE = "/api/startup/show";

    //获取首页人气排行的作品信息
    private static final String SUB_URL_GET_PRAISE_TOPICS = "/api/resource/collection";

    //获取点赞的作品信息
    private static final String SUB_URL_GET_PERSONAL_INFO = "/api/editor/info";

    //视创作品后台搜索
    private static final String SUB_URL_GET_RANDOM_DATA   = "/api/resource/random";

    //e录登录
    private static final String SUB_URL_POST_URER_LOGIN   = "/api/editor/login";

    // e录注销
    private static final String SUB_URL_GET_USER_LOGOUT   = "/api/editor/logout";

    //e录点赞
    private static final String SUB_URL_POST_PRAISE_TOPIC = "/api/resource/collection/";

    //获取版本更新信息
    private static final String SUB_URL_GET_UPDATE_INFO      = "/api/app/version";

    //获取七牛的token
    private static final String SUB_URL_QiNiu_GET_TOKEN      = "/api/token/qiniu";

    /**
     * Path for reporting finished Qiniu uploads, registered under sub_url_qiniu_upload_video and
     * used by doUploadQiNiuVideo.
     */
    private static final String SUB_URL_QINIU_UPLOAD_VIDEO   = "/api/uploadqiniu/video";

    //接口返回六个开机视频的七牛云下载链接
    private static final String SUB_URL_GET_THEME_VIDEOURL   = "/api/video_url/resolve";

    //请求ar的h5路径(常规识别)
    private static final String SUB_URL_AR_H5_URL = "/api/resource/recognize";

    //请求帮助的h5路径
    private static final String SUB_URL_HELP_H5_URL = "/api/app/help";

    //统一注册接口
    private static final String SUB_URL_USER_REGIST = "/api/app_user/registogin";

    //绑定用户信息
    private static final String SUB_URL_UPLOAD = "/api/app_user/upload";

    //修改用户信息
    private static final String SUB_URL_MODIFY_USER_INFO = "/api/app_user/modify";

    //用户评论相关接口
    private static final String SUB_URL_USER_COMMENT = "/api/app_user/comment";

    //上传围观人数
    private static final String SUB_URL_POST_LOOK_TIMES = "/api/looker/push/data";

    //联系人文件相关接口
    private static final String SUB_URL_USER_CONVERSATIONS = "/api/communication/linkman/file";

    //获取分享
    private static final String SUB_URL_POST_SHARE_INFO = "/api/resource/stats/";

    //反馈
    private static final String SUB_URL_POST_FEED_BACK = "/api/feedback";

    // 标签到子路径的映射
    private HashMap<String, String> subUrls = new HashMap<String, String>() ;

    // 在APPLICATION中保持一种实例
    private static ServerRequest instance = null ;

    // 获取实例代码
    public static ServerRequest getInstance(Context context) {
        // Only the first call creates the instance; later calls return that same object whatever
        // context they pass, and the constructor never reads the context.
        if (instance == null) {
            instance = new ServerRequest(context) ;
        }
        return instance ;
    }

    /**
     * 构造方法
     */
    private ServerRequest(Context context) {
        // Each key registered here is what resolveUrl looks up, so a caller's tag must match it
        // character for character, including spellings such as sub_url_get_priase_topics and
        // sub_url_post_urer_login.
        subUrls.put("sub_url_qiniu_get_token", SUB_URL_QiNiu_GET_TOKEN);
        subUrls.put("sub_url_qiniu_upload_video", SUB_URL_QINIU_UPLOAD_VIDEO);
        subUrls.put("sub_url_get_theme_videourl", SUB_URL_GET_THEME_VIDEOURL);
        subUrls.put("sub_url_get_update_info", SUB_URL_GET_UPDATE_INFO);
        subUrls.put("sub_url_ar_h5_url", SUB_URL_AR_H5_URL);
        subUrls.put("sub_url_help_h5_url", SUB_URL_HELP_H5_URL);
        subUrls.put("sub_url_user_regist", SUB_URL_USER_REGIST);
        subUrls.put("sub_url_upload", SUB_URL_UPLOAD);
        subUrls.put("sub_url_modify_user_info", SUB_URL_MODIFY_USER_INFO);
        subUrls.put("sub_url_user_comment", SUB_URL_USER_COMMENT);
        subUrls.put("sub_url_post_look_times", SUB_URL_POST_LOOK_TIMES);
        subUrls.put("sub_url_user_conversations", SUB_URL_USER_CONVERSATIONS);
        subUrls.put("sub_url_post_share_info", SUB_URL_POST_SHARE_INFO);

        subUrls.put("sub_url_get_start_image" , SUB_URL_GET_START_IMAGE) ;
        subUrls.put("sub_url_get_priase_topics", SUB_URL_GET_PRAISE_TOPICS);
        subUrls.put("sub_url_get_personal_info", SUB_URL_GET_PERSONAL_INFO);
        subUrls.put("sub_url_get_random_data", SUB_URL_GET_RANDOM_DATA);
        subUrls.put("sub_url_post_urer_login", SUB_URL_POST_URER_LOGIN);
        subUrls.put("sub_url_get_user_logout", SUB_URL_GET_USER_LOGOUT) ;
        // This path and the share-stats path end in a slash because their callers append a
        // resource id directly.
        subUrls.put("sub_url_post_praise_topic", SUB_URL_POST_PRAISE_TOPIC) ;
        subUrls.put("sub_url_post_feed_back", SUB_URL_POST_FEED_BACK) ;
    }

    // 解析出来正确的URL信息
    private String resolveUrl(String tag) {
        // The base URL is read on every call rather than stored, then joined with the mapped path:
        // tag sub_url_user_comment gives base + /api/app_user/comment. For an unregistered tag,
        // get returns null, and string concatenation appends the text null to the base.
        String result = ISARHttpServerURL.getBaseUrl() + subUrls.get(tag) ;
        return result ;
    }

    // ------------------------------------------------------------------------------------------ //

    // 上传到七牛
    public void doUploadVideo2QiNiu(String token, String path, UpCompletionHandler handler, UploadOptions option){
        // Both upload methods share this check, so whichever runs first builds the manager.
        if(uploadManager == null){
            uploadManager = new UploadManager() ;
        }
        // The key argument is null, so no object key is chosen here. The token from
        // getQiNiuUploadToken authorizes the upload, and the outcome arrives through handler
        // rather than as a return value.
        uploadManager.put(path, null, token, handler, option);
    }

    public void doUploadThumb2QiNiu(String token, String path, UpCompletionHandler handler, UploadOptions option){
        if(uploadManager == null){
            uploadManager = new UploadManager() ;
        }
        // Logs the path, handler and options, then hands the thumbnail to the same put call that
        // the video upload uses.
        Logger.LOGD(logTag + " doUploadThumb2QiNiu thumbPath="+ path + ",handler="+handler + ",option="+option);
        uploadManager.put(path, null, token, handler, option);
    }

    //获取七牛的Token
    public ISARHttpResponseInfo getQiNiuUploadToken(String fileId) {
        // fileId travels as the filename query parameter of a GET, and the server's reply carries
        // the token that the upload methods take.
        String url = resolveUrl("sub_url_qiniu_get_token");

        ISARHttpRequest   request = new ISARHttpRequest(url) ;
        Map<String, String> params = new HashMap<>();
        params.put("filename", fileId);
        request.setUrlParams(params);
        request.setHeaderParams(this.getHeaderParams());

        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * Sends only the video and thumbnail keys, the md5 and ar_weather_video as POST body fields;
     * no file is uploaded by this call.
     */
    public ISARHttpResponseInfo doUploadQiNiuVideo(String video, String thumb, String md5, String ar_weather_video) throws IOException {
        String url = resolveUrl("sub_url_qiniu_upload_video");
        ISARHttpRequest   request = new ISARHttpRequest(url);
        Map<String, String> params = new HashMap<> () ;
        params.put("video", video) ;
        params.put("thumb", thumb) ;
        params.put("md5", md5);
        params.put("ar_weather_video", ar_weather_video);
        request.setHeaderParams(this.getHeaderParams());
        request.setBodyParams(params);

        return ISARHttpServer.INSTANCE.doPost(request);
    }

    // 获取六个开机启动视频的真实URL
    public ISARHttpResponseInfo doGetThemeVideoUrl(String key) {
        // key is sent in the query string of a GET with the full header set.
        String url = resolveUrl("sub_url_get_theme_videourl");
        ISARHttpRequest   request = new ISARHttpRequest(url);
        Map<String, String> params = new HashMap<> () ;
        params.put("key", key);
        request.setUrlParams(params);
        request.setHeaderParams(this.getHeaderParams());

        return ISARHttpServer.INSTANCE.doGet(request);
    }

    //url处理
    public String doGetARH5Url(String md5, String similar) {
        // Builds a string only and sends no request. md5 opens the query with ? and similar is
        // added with &, so md5 a and similar b give base +
        // /api/resource/recognize?md5=a&similar_md5=b; with both empty, the bare path is returned.
        StringBuilder url = new StringBuilder(resolveUrl("sub_url_ar_h5_url"));

        if (!TextUtils.isEmpty(md5)) {
            url.append("?md5=" + md5);
        }

        if (!TextUtils.isEmpty(similar)) {
            url.append("&similar_md5=" + similar);
        }

        return url.toString();
    }

    //处理专门的url
    public String doGetHelpH5Url() {
        // Returns the resolved help address without sending anything.
        return resolveUrl("sub_url_help_h5_url");
    }

    //获取手机注册时的验证信息码
    public ISARHttpResponseInfo doGetPhoneRegistCode(String tel) {
        // Shares its path with both doPostUserRegist overloads; this one is a GET carrying only
        // tel in the query.
        String  url = resolveUrl("sub_url_user_regist") ;
        ISARHttpRequest  request = new ISARHttpRequest(url) ;
        Map<String, String> params = new HashMap<> () ;
        params.put("tel", tel);
        request.setUrlParams(params);
        request.setHeaderParams(this.getHeaderParams());
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    // 用户注册信息接口
    public ISARHttpResponseInfo doPostUserRegist(String tel, String sc, String sa, int st) throws IOException {
        String url = resolveUrl("sub_url_user_regist");
        ISARHttpRequest  request = new ISARHttpRequest(url) ;
        Map<String, String> params = new HashMap<> ();
        request.setHeaderParams(this.getHeaderParams());
        // A non-empty tel takes priority: tel and sc are posted and sa and st are ignored. Only
        // when tel is empty are sa and st sent, with st as decimal text, so 2 becomes "2". With
        // both tel and sa empty, no request is sent and null comes back, so callers must check for
        // null.
        if (!TextUtils.isEmpty(tel)) {
            params.put("tel", tel);
            params.put("sc", sc);
            request.setBodyParams(params);
            return ISARHttpServer.INSTANCE.doPost(request);
        } else if (!TextUtils.isEmpty(sa)) {
            params.put("sa", sa);
            params.put("st", String.valueOf(st));
            request.setBodyParams(params);
            return ISARHttpServer.INSTANCE.doPost(request);
        }else{
            return null ;
        }
    }

    //第三方平台登陆
    public ISARHttpResponseInfo doPostUserRegist(int st, String sa, String uid) throws IOException {
        String url = resolveUrl("sub_url_user_regist");
        ISARHttpRequest  request = new ISARHttpRequest(url) ;
        Map<String, String> params = new HashMap<> ();
        request.setHeaderParams(this.getHeaderParams());
        // Unlike the other overload, nothing is checked for emptiness: st, sa and uid are always
        // posted, with st as decimal text.
        params.put("st", String.valueOf(st));
        params.put("sa", sa);
        params.put("uid", uid);
        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    //绑定用户
    public ISARHttpResponseInfo doPostUploadResultCode(String filename) throws IOException {
        // The file goes through doPostUpload as a file parameter named filename.
        String url = resolveUrl("sub_url_upload");
        return doPostUpload("filename", filename, url);
    }

    //修改用户信息
    public ISARHttpResponseInfo doPostModifyUserInfo(String logoFile, String nickName, String sex) throws IOException {
        String url = resolveUrl("sub_url_modify_user_info");

        // With all three inputs empty, no request is built and null is returned.
        if (TextUtils.isEmpty(logoFile) &&
                TextUtils.isEmpty(nickName) &&
                TextUtils.isEmpty(sex)) {  return null ; }


        ISARHttpRequest request = new ISARHttpRequest(url) ;
        request.setHeaderParams(this.getHeaderParams());
        // A logo file takes priority: it is sent alone as the file parameter logo, and nickName
        // and sex are left out of this request even when given.
        if (!TextUtils.isEmpty(logoFile)) {
            String[] keys   = new String[1];
            keys[0]  = "logo";

            String[] values = new String[1];
            values[0] = logoFile;
            Map<String, String> map = new HashMap<String, String> () ;
            map.put("logo", logoFile);
            request.setFileParams(map);

            return ISARHttpServer.INSTANCE.doPost(request);
        } else if(!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(sex)){
            Map<String, String> map = new HashMap<String, String> () ;
            map.put("name", nickName);
            map.put("sex", sex);
            request.setBodyParams(map);
            return ISARHttpServer.INSTANCE.doPost(request);
        }else if(!TextUtils.isEmpty(nickName) && TextUtils.isEmpty(sex)){
            Map<String, String> map = new HashMap<String, String> () ;
            map.put("name", nickName);
            request.setBodyParams(map);
            return ISARHttpServer.INSTANCE.doPost(request);
        }else if(TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(sex)){
            Map<String, String> map = new HashMap<String, String> () ;
            map.put("sex", sex);
            request.setBodyParams(map);
            return ISARHttpServer.INSTANCE.doPost(request);
        }else {
            return null ;
        }
    }

    // 查询评论信息
    public ISARHttpResponseInfo doGetCommentInfo(CommentQueryInfo info) {
        // Shares its path with doPostComment: this method reads with a GET, and that one writes
        // with a POST.
        String url = resolveUrl("sub_url_user_comment");

        ISARHttpRequest request = new ISARHttpRequest(url) ;

        Map<String, String> params = new HashMap<String, String>();
        // info must not be null, because its getters are called without a check. resource_id is
        // always sent. Each optional field below is added only when TextUtils.isEmpty is false, so
        // both null and "" are left out of the query.
        params.put("resource_id", info.getResourceId());
        if (!TextUtils.isEmpty(info.getLocation())) {
            params.put("location", info.getLocation());
        }
        if (!TextUtils.isEmpty(info.getCity())) {
            params.put("city", info.getCity());
        }
        if (!TextUtils.isEmpty(info.getSinceId())) {
            params.put("since_id", info.getSinceId());
        }
        if (!TextUtils.isEmpty(info.getMaxId())) {
            params.put("max_id", info.getMaxId());
        }
        if (!TextUtils.isEmpty(info.getNeedCount())) {
            params.put("need_count", info.getNeedCount());
        }
        if (!TextUtils.isEmpty(info.getSkip())) {
            params.put("skip", info.getSkip());
        }

        request.setUrlParams(params);
        request.setHeaderParams(this.getHeaderParams());

        return ISARHttpServer.INSTANCE.doGet(request);
    }

    //上传评论信息
    public ISARHttpResponseInfo doPostComment(LocalCommentInfo info) throws IOException {
        // Same path as doGetCommentInfo, used here as a POST.
        String url = resolveUrl("sub_url_user_comment");
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> params = new HashMap<String, String>();
        // Unlike the query method, every field goes into the body without an emptiness check, and
        // coordinates travel as the strings the info object returns.
        params.put("resource_id", info.getResourceId());
        params.put("content", info.getContent());
        params.put("lon", info.getLongitude());
        params.put("lat", info.getLatitude());
        params.put("country", info.getCountry());
        params.put("province", info.getProvince());
        params.put("city", info.getCity());
        params.put("comment_date", info.getCommentDate());
        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    // 上传文件到指定服务器
    protected ISARHttpResponseInfo doPostUpload(String name, String file, String url) throws IOException {
        // Puts the file path under the given field name in the file parameters and POSTs it with
        // the full header set; doPostUploadResultCode passes filename as that name.
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> map = new HashMap<String, String> () ;
        map.put(name, file);
        request.setFileParams(map);
        return ISARHttpServer.INSTANCE.doPost(request);
    }


    //识别成功后，上传围观次数
    public ISARHttpResponseInfo doPostLookTimes(String resourceId, String appUserId) throws IOException {
        // Both ids go as POST body fields with the full header set.
        String url = resolveUrl("sub_url_post_look_times");
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> params = new HashMap<String, String>();
        params.put("resource_id", resourceId);
        params.put("app_user_id", appUserId);
        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    //分享、下载、评论上传
    public ISARHttpResponseInfo doPostShareInfo(String statsType, String resourceId) throws IOException {
        // The resource id is appended straight after the path's trailing slash, so id 42 gives
        // base + /api/resource/stats/42. statsType goes in the body beside the imei from
        // HDARConstants.
        String url = resolveUrl("sub_url_post_share_info") + resourceId;
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", HDARConstants.APP_IMEI);
        params.put("stats_type", statsType);
        request.setHeaderParams(this.getHeaderParams());
        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }



    // ------------------------------------------------------------------------------------------ //
    /**
     * 获取启动图片
     * @param type 请求的图片数量
     */
    public ISARHttpResponseInfo doGetStartupImages(int type, String imei) {
        String url = resolveUrl("sub_url_get_start_image") ;
        Logger.LOGD("Ly: SUB_URL_GET_START_IMAGE: " + url);
        ISARHttpRequest request = new ISARHttpRequest(url) ;

        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> params = new HashMap<String, String>();

        // type is sent as the count query parameter, and imei comes from the argument rather than
        // HDARConstants.
        params.put("count", String.valueOf(type));
        params.put("imei", imei);
        request.setUrlParams(params);

        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * 获取首页人气排行的作品信息
     */
    public ISARHttpResponseInfo doGetPraiseTopics(int pos, int count, String imei, String languageid) {
        // The tag spelled priase must match the constructor's key. pos and count go into the query
        // as decimal text, so pos 0 and count 20 send pos=0 and count=20.
        String url = resolveUrl("sub_url_get_priase_topics") ;
        ISARHttpRequest request = new ISARHttpRequest(url) ;

        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", imei);
        params.put("pos", String.valueOf(pos));
        params.put("count", String.valueOf(count));
        params.put("language", languageid);
        request.setUrlParams(params);

        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * 获取点赞的作品信息
     */
    public ISARHttpResponseInfo doGetPersonalInfo(int pos, int count, String eid, String languageid) throws IOException {
        // Despite the Get in its name, this is a POST with body fields. The imei comes from
        // HDARConstants, not from a parameter.
        String url = resolveUrl("sub_url_get_personal_info") ;
        ISARHttpRequest request = new ISARHttpRequest(url) ;

        // Uses the three-field header set, without appKey and appid.
        request.setHeaderParams(this.getSimpleHeaderParams());
        Map<String, String> params = new HashMap<String, String> () ;

        params.put("imei", HDARConstants.APP_IMEI);
        params.put("pos", String.valueOf(pos));
        params.put("count", String.valueOf(count));
        params.put("editor_id", eid) ;
        params.put("language", languageid);
        request.setBodyParams(params);

        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * 视创作品后台搜索
     * @param key        主题id
     * @param pos        从第几个开始
     * @param count      请求多少个
     * @param searchKey  查询的关键字
     * @param languageid 语言id
     * @return 一个作品信息的列表
     */
    public ISARHttpResponseInfo doGetSearchTheme(String key, int pos, int count, String searchKey, String languageid) {
        String url = resolveUrl("sub_url_get_random_data")  ;

        // A non-empty key becomes an extra path segment, so key t1 gives base +
        // /api/resource/random/t1; with no key, the bare path is used.
        if(!TextUtils.isEmpty(key)) {
            url += "/" + key ;
        }

        ISARHttpRequest request = new ISARHttpRequest(url) ;
        // Uses the same shorter header set as doGetPersonalInfo.
        request.setHeaderParams(this.getSimpleHeaderParams());
        Map<String, String> params = new HashMap<String, String> () ;

        params.put("imei", HDARConstants.APP_IMEI);
        params.put("pos", String.valueOf(pos));
        params.put("count", String.valueOf(count));
        params.put("language", languageid) ;

        // search_key is added only when non-empty, so an empty search sends just imei, pos, count
        // and language.
        if (!TextUtils.isEmpty(searchKey)) {
            params.put("search_key", searchKey);
        }

        request.setUrlParams(params);
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * e录登录
     * @param name 用户名
     * @param password 密码
     * @return 一个登录成功的信息
     */
    public ISARHttpResponseInfo doLogin(String name, String password) throws IOException {
        String url = resolveUrl("sub_url_post_urer_login") ;
        ISARHttpRequest request = new ISARHttpRequest(url) ;

        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> params = new HashMap<String, String> () ;

        // Name and password go as POST body fields, not in the query.
        params.put("editor_name", name);
        params.put("editor_password", password);

        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * e录注销
     * @return 一个注销登录成功的信息
     */
    public ISARHttpResponseInfo doLogout() throws IOException {
        String url = resolveUrl("sub_url_get_user_logout") ;
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        // A GET carrying only the header set, with no query or body parameters.
        request.setHeaderParams(this.getHeaderParams());
        return ISARHttpServer.INSTANCE.doGet(request);
    }

    /**
     * 在作品列表中点赞
     * @return 服务器的响应信息
     */
    public ISARHttpResponseInfo doPraiseTopic(String resourceId) throws IOException {
        // Same URL as doCancelPraiseTopic: the slash-ended path plus the resource id. Liking is a
        // POST with imei in the body.
        String url = resolveUrl("sub_url_post_praise_topic") + resourceId ;
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> params = new HashMap<String, String> () ;
        params.put("imei", HDARConstants.APP_IMEI);
        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }

    /**
     * 在作品列表中取消点赞
     * @return 服务器的响应信息
     */
    public ISARHttpResponseInfo doCancelPraiseTopic(String resourceId) throws IOException {
        // Cancelling uses DELETE on the same URL. imei moves to the query string because it is set
        // as URL parameters here.
        String url = resolveUrl("sub_url_post_praise_topic") + resourceId ;
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        request.setHeaderParams(this.getHeaderParams());
        Map<String, String> params = new HashMap<String, String> () ;
        params.put("imei", HDARConstants.APP_IMEI);
        request.setUrlParams(params);

        return ISARHttpServer.INSTANCE.doDelete(request);
    }

    /**
     * 用户反馈
     */
    public ISARHttpResponseInfo doFeedBack(String email, String content) throws IOException {
        String url = resolveUrl("sub_url_post_feed_back") ;
        ISARHttpRequest request = new ISARHttpRequest(url) ;
        request.setHeaderParams(this.getHeaderParams());

        Map<String, String> params = new HashMap<String, String> () ;
        params.put("email", email);
        params.put("content", content);
        // The app version name from HDARConstants is sent along with the email and text.
        params.put("version", HDARConstants.APP_VERSION_NAME);

        request.setBodyParams(params);
        return ISARHttpServer.INSTANCE.doPost(request);
    }


    // ------------------------------------------------------------------------------------------ //
    // 获取到所有的Header信息，一般为Get
    private Map<String, String> getHeaderParams() {
        // Full header set used by most requests: imei, user agent, version name, app key and app
        // id, all read from HDARConstants, with a fresh map built for each request.
        Map<String, String> headerParam = new HashMap<String, String>();

        headerParam.put("imei", HDARConstants.APP_IMEI);
        headerParam.put("User-Agent", HDARConstants.USER_AGENT);
        headerParam.put("version", HDARConstants.APP_VERSION_NAME);
        headerParam.put("appKey", HDARConstants.APP_KEY);
        headerParam.put("appid", HDARConstants.APP_ID);

        // Only the header names are logged here, not their values.
        Logger.LOGD(logTag + " getHttpHeaderPrams() headerParam : " + headerParam.keySet());
        return headerParam;
    }

    // 我们用于在上报时候获取到 HTTP 的头部信息
    private Map<String, String> getSimpleHeaderParams() {
        // Subset of getHeaderParams without appKey and appid, used by doGetPersonalInfo and
        // doGetSearchTheme.
        Map<String, String> headerParam = new HashMap<String, String>();

        headerParam.put("imei", HDARConstants.APP_IMEI);
        headerParam.put("User-Agent", HDARConstants.USER_AGENT);
        headerParam.put("version", HDARConstants.APP_VERSION_NAME);

        // Unlike getHeaderParams, this logs the whole map, values included.
        Logger.LOGD(logTag + " getHttpHeaderPrams() headerParam : " + headerParam);
        return headerParam;
    }


    /**
     * Declared after the static block, but read only inside instance methods, which cannot run
     * before class initialization has assigned it.
     */
    private static final String logTag = ServerRequest.class.getSimpleName() ;
}
