/*
 * Turns the app's server calls into typed results. Most public methods make one request through
 * ServerRequest, check for a response with HTTP 200 (or a few 400 codes), parse the JSON body and
 * return a value object, a status string, a boolean or null. Caught I/O and JSON exceptions are
 * printed and turned into those fallback values instead of being thrown. Video upload is the one
 * multi-step flow: the video goes to OSS first, then its preview image, and only then is the
 * server asked to process both keys, with the running task kept in fields so cancelUploadVideo can
 * stop it. The list queries either read a JSON cache file or fetch from the server and overwrite
 * that file, then parse both sources the same way.
 */
package com.albeno.ar.server;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.albeno.ar.vo.CommentPackage;
import com.albeno.ar.vo.CommentQueryInfo;
import com.albeno.ar.vo.LocalCommentInfo;
import com.albeno.ar.vo.UserInfo;
import com.albeno.sdk.model.ISAREditorInfo;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.model.ISARPersonalInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARTipImageInfo;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApiImpl implements ServerApi{

    /**
     * TAG
     */
    private static final String   serverApiTag        = ServerApiImpl.class.getSimpleName();

    /**
     * Value
     */
    private ServerRequest         serverRequest       = null;           // 服务器请求器
    /**
     * Used in this class only for its cancel flag in cancelUploadVideo.
     */
    private QiniuFileUploader     qiniuUploader       = null;           // 七牛上传器
    private AliFileUploader       aliUploader         = null;           // 阿里上传器

    /**
     * Written when the video stage succeeds and read when the preview stage succeeds; like the
     * other upload fields it is per instance, so overlapping doUploadVideo calls on one instance
     * share it.
     */
    private String                videoObjectKey      = "";             // 上传视频预览图时，对应上传的视频的ObjectKey
    private String                uploadedObjectKey   = "";             // 已经上传的视频预览图的ObjectKey

    /**
     * Holds the video stage's task until that stage succeeds; cancelUploadVideo checks it before
     * secondaryUploadHandler.
     */
    private AliFileUploader.TaskCancelHandler     primaryUploadHandler   = null;           // 用户主动取消上传任务的对象
    /**
     * Holds the preview stage's task; set when the video stage succeeds and cleared when the
     * preview stage succeeds. Neither handler is cleared on failure.
     */
    private AliFileUploader.TaskCancelHandler     secondaryUploadHandler = null;           // 用户主动取消上传任务的对象

    /**
     * Constructors 
     * @param context
     */
    public ServerApiImpl(Context context){
        // qiniuUploader is given this same serverRequest, while aliUploader works from the
        // context.
        this.serverRequest  = ServerRequest.getInstance(context);
        this.qiniuUploader  = new QiniuFileUploader(serverRequest);
        this.aliUploader    = new AliFileUploader(context);
    }

    /**
     * Starts a chain that runs through OSS callbacks. The video is put under
     * aliFileSign(videoPath) plus ".mp4" with priImageCallback; that callback's success uploads
     * the preview image with priVideoCallback, whose success asks the server to process both keys.
     * priImageCallback is the one attached to the video and priVideoCallback the one attached to
     * the preview. The method returns as soon as the first task is queued; the listener then gets
     * onProgress from each stage and finally onUploadSuccess or onUploadFailed.
     */
    @Override
    public void doUploadVideo(final String videoPath, final String videoPreviewPath, final String title, final String desc, final UploadProgressListener listener) {
        // 视频预览图上传完成之后，请求服务器端处理上传的视频
        final AliFileUploader.ProgressCallback priVideoCallback = new AliFileUploader.ProgressCallback() {

            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                onUploadProgress((PutObjectRequest) request, currentSize, totalSize);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                onUploadComplete((PutObjectRequest) request, (PutObjectResult) result);
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) {
                onUploadError((PutObjectRequest)request, clientException, serviceException);
            }

            public void onUploadComplete(PutObjectRequest request, PutObjectResult result) {
                // The request here is the preview upload, so uploadedObjectKey gets the preview's
                // key; it goes in as the second argument, after the video key stored by the first
                // stage.
                uploadedObjectKey = request.getObjectKey();
                uploadVideoToQiniu(videoObjectKey, uploadedObjectKey, title, desc, listener);
                // Cleared only after uploadVideoToQiniu has returned, so during that blocking
                // server request a cancel still targets the finished preview task.
                secondaryUploadHandler = null;
            }

            public void onUploadError(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A failure in either stage reports onUploadFailed and ends the chain, since the
                // next stage is only started from a success callback.
                listener.onUploadFailed();
            }

            public void onUploadProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Multiplied as long before dividing, so large files keep precision: 3,000,000 of
                // 12,000,000 bytes gives 25. Each stage starts again at 0, so the listener sees 0
                // to 100 for the video and then again for the preview.
                int progress = (int) (100 * currentSize / totalSize); 
                listener.onProgress(progress);
            }

        };

        // 视频上传完成之后，再上传视频预览图
        AliFileUploader.ProgressCallback priImageCallback = new AliFileUploader.ProgressCallback() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                onUploadProgress((PutObjectRequest) request, currentSize, totalSize);
            }

            @Override
            public void onSuccess(Object request, Object result) {
                onUploadComplete((PutObjectRequest) request, (PutObjectResult) result);
            }

            @Override
            public void onFailure(Object request, ClientException clientException, ServiceException serviceException) { 
                onUploadError((PutObjectRequest)request, clientException, serviceException);
            }

            public void onUploadComplete(PutObjectRequest request, PutObjectResult result) {
                // 获取上传视频预览图时对应上传的视频的ObjectKey
                videoObjectKey = request.getObjectKey();

                // 上传视频预览图
                String prvImageFileName = AliFileUploader.aliFileSign(videoPreviewPath);
                // The preview's key is aliFileSign of its path with no extension added, unlike the
                // video's ".mp4" key; priVideoCallback is captured here, which is why it is
                // declared as a final local before this class.
                secondaryUploadHandler  = aliUploader.asyncPutObjectFromLocalFile(videoPreviewPath, prvImageFileName, priVideoCallback);
                // Swapping handlers makes cancelUploadVideo, which prefers primaryUploadHandler,
                // reach the preview task from now on.
                primaryUploadHandler    = null;
            }

            public void onUploadError(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                listener.onUploadFailed();
            }

            public void onUploadProgress(PutObjectRequest request, long currentSize, long totalSize) {
                int progress = (int) (100 * currentSize / totalSize); 
                listener.onProgress(progress);
            }
        };

        // Only the video task is started here; the returned handler lets cancelUploadVideo stop it
        // until its success callback hands over to secondaryUploadHandler.
        this.primaryUploadHandler = aliUploader.asyncPutObjectFromLocalFile(
                                            videoPath, 
                                            AliFileUploader.aliFileSign(videoPath) + ".mp4",
                                            priImageCallback);
    }


    /**
     * 请求服务器端去上传视频实体
     */
    private void uploadVideoToQiniu(String prvImageKey, String priVideoKey, final String title, final String desc, final UploadProgressListener listener) {
        // Sends the two OSS keys with title and desc and blocks for the reply. A 200 body must
        // contain video_id, share_url and thumb_url, otherwise the JSONException ends at
        // onUploadFailed. A null response, any other code or a caught exception also ends at the
        // onUploadFailed call at the bottom.
        try {
            ISARHttpResponseInfo responseInfo = this.serverRequest.doUploadQiNiuVideo(prvImageKey, priVideoKey, title, desc);
            // 根据http请求的返回码进行判断
            if (responseInfo != null && responseInfo.getHttpRespCode() == 200)
            {
                JSONObject jsonObj = new JSONObject(responseInfo.getRespStr());
                if (listener != null)
                {
                    String videoId      = jsonObj.getString("video_id");
                    String shareUrl     = jsonObj.getString("share_url");
                    String thumbnailUrl = jsonObj.getString("thumb_url");

                    // 分享的标题
                    List<String> titleList = null;
                    // Share titles are optional: a missing key, or a value that is not an array,
                    // leaves titleList null, and it is passed on that way.
                    if (jsonObj.has("weather_share_title")) 
                    {
                        JSONArray jsonShareTitleArray = null;
                        try {
                            jsonShareTitleArray = jsonObj.getJSONArray("weather_share_title");
                        } catch (JSONException e) {
                            Logger.LOGW("ServerApiImpl json share title error");
                        }
                        if (jsonShareTitleArray != null) 
                        {
                            int shareTitleSize = jsonShareTitleArray.length();
                            Logger.LOGW("ServerApiImpl json share title size=" + shareTitleSize);
                            titleList = new ArrayList<String>(shareTitleSize);
                            for (int s = 0; s < shareTitleSize; s++) {
                                // A JSONException from an element escapes to the outer catch, so
                                // the whole upload is reported as failed.
                                String titleTmp = jsonShareTitleArray.getString(s);
                                titleList.add(titleTmp);
                                Logger.LOGW("ServerApiImpl json share title title=" + titleTmp);
                            }
                        }
                    }
                    // Forces 100 because each OSS stage ran its own 0 to 100 range before this
                    // server step.
                    listener.onProgress(100);
                    listener.onUploadSuccess(videoId, shareUrl, thumbnailUrl, titleList);
                    // Returning here skips the failure call below, which every other path reaches.
                    return;
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        listener.onUploadFailed();
    }


    /**======================================================================================================
     * @method cancelUploadVideo
     * @des 取消当前正在进行的上传任务
     */
    @Override
    public void cancelUploadVideo(boolean local)
    {
        // Only one stage is cancelled, the one whose handler is set. The Qiniu uploads take local
        // as their cancel state, so false clears it before a new upload.
        qiniuUploader.setCancelled(local);
        if (local) {
            if (this.primaryUploadHandler != null) {
                this.primaryUploadHandler.cancelTask();
            } else if (this.secondaryUploadHandler != null) {
                this.secondaryUploadHandler.cancelTask();
            }
        }
    }
    

    /**======================================================================================================
     * @des 获取AR主题的H5静态页面
     */
    @Override
    public String getH5StaticUrlForARTheme(String arTheme, String lang) {
        return this.serverRequest.doGetARH5Url(arTheme, lang);
    }


    /**======================================================================================================
     * @des  获取帮助界面的H5静态页面的Url
     */
    @Override
    public String getH5StaticUrlForHelp(){
        return this.serverRequest.doGetHelpH5Url();
    }

    /*
     * Getting the phone regist auth code.
     */
    @Override
    public String getPhoneRegistAuthCode(String phoneNum){
        ISARHttpResponseInfo resp;
        try {
            resp = this.serverRequest.doGetPhoneRegistCode(phoneNum);
            // 判断结果码，然后解析数据
            if (resp != null && resp.getHttpRespCode() == 200) {
                // Returns the raw response text, not a parsed field; null means no response, a
                // non-200 code or an IOException.
                return resp.getRespStr();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Post regist and return userInfo.
     */
    @Override
    public UserInfo postUserRegist(String phoneOrEmail, String passwd, String captcha, int verifyMethod){
        // Stays null unless a 200 body has a user object; I/O and parse errors also give null.
        UserInfo user = null;
        ISARHttpResponseInfo resp;
        try {
            resp = this.serverRequest.doPostUserRegist(phoneOrEmail, passwd, captcha, verifyMethod);
            // 判断结果码，然后解析数据
            if (resp != null && resp.getHttpRespCode() == 200) {
                // 获得返回的字符串信息
                String jsonStr = resp.getRespStr();
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.has("user")) {
                    user = new UserInfo(jsonObj.getJSONObject("user"));
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
    
    /*
     * Post regist and return userInfo.
     */
    @Override
    public UserInfo postUserRegist(int verifyMethod, String phoneOrEmail, String passwd){
        // Same handling as the captcha overload; only the arguments passed to ServerRequest
        // differ.
        UserInfo user = null;
        ISARHttpResponseInfo resp;
        try {
            resp = this.serverRequest.doPostUserRegist(verifyMethod, phoneOrEmail, passwd);
            // 判断结果码，然后解析数据
            if (resp != null && resp.getHttpRespCode() == 200) {
                // 获得返回的字符串信息
                String jsonStr = resp.getRespStr();
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.has("user")) {
                    user = new UserInfo(jsonObj.getJSONObject("user"));
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
    
    /***********************************************************
     * @method postUploadResultCode
     * @description Post the barcode for test result.
     */
    @Override
    public String postUploadResultCode(String barcode){
        String md5 = null;
        try {
            ISARHttpResponseInfo resp = this.serverRequest.doPostUploadResultCode(barcode);
            // An empty 200 body is skipped before parsing; the result is null unless the JSON has
            // an md5 field.
            if (resp!= null && resp.getHttpRespCode() == 200 && !TextUtils.isEmpty(resp.getRespStr())) {
                JSONObject jsonObj = new JSONObject(resp.getRespStr());
                if (jsonObj.has("md5")) {
                    md5 = jsonObj.getString("md5");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return md5;
    }
    /*
     * For update user info.
     */
    @Override
    public UserInfo postModifyUserInfo(String key, String value, String host){
        UserInfo user = null;
        ISARHttpResponseInfo resp;
        try {
            resp = this.serverRequest.doPostModifyUserInfo(key, value, host);
            if(resp != null){
                String jsonStr = resp.getRespStr();
                // The body is logged and parsed before the status is checked, so a 400 reply's
                // JSON is ready for the second branch.
                Logger.LOGI("postModifyUserInfo doPost result:" + jsonStr.toString());
                JSONObject jsonObj = new JSONObject(jsonStr);
                // normal result like 200
                if(resp.getHttpRespCode() == 200
                    && jsonObj.has("user_modify")){
                    // A 200 reply yields a UserInfo built from the nested user_modify object.
                    user = new UserInfo(jsonObj.getJSONObject("user_modify"));
                    return user;
                }
                // deal with the 400 request
                else if(resp.getHttpRespCode() == 400
                    && jsonObj.has("code")
                    && (jsonObj.getInt("code") == 40983 || jsonObj.getInt("code") == 40975)){
                    // For these two 400 codes the whole error object goes to UserInfo, so callers
                    // get a non-null result on these errors as well; any other code, and a 200
                    // without user_modify, gives null.
                    user = new UserInfo(jsonObj);
                    return user;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return user;
        
    }
    
    /*********************************************************
     * @description  获取评论及围观信息
     */
    @Override
    public CommentPackage getCommentPackage(CommentQueryInfo queryInfo) {
        CommentPackage comPackge = null;
        ISARHttpResponseInfo resp;
        try {
            resp = this.serverRequest.doGetCommentInfo(queryInfo);
            
            if (resp != null && resp.getHttpRespCode() == 200) {
                JSONObject jsonObj = new JSONObject(resp.getRespStr());
                // An explicit error status returns null at once, the same value as every other
                // failure.
                if ((jsonObj.has("status") && jsonObj.getString("status").equals("error"))) {
                    return null;
                }

                if (jsonObj.has("comments")) {
                    // getString also accepts a non-string value and returns its JSON text, so the
                    // comments are passed on unparsed.
                    String comments = jsonObj.getString("comments"); // 评论信息
                    // looker_count is required once comments is present; if it is missing, the
                    // JSONException leaves comPackge null.
                    int looper = jsonObj.getInt("looker_count");     // 围观信息
                    comPackge = new CommentPackage(comments, looper);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return comPackge;
    }
    
    /*********************************************************
     * @description 提交评论信息
     */
    @Override
    public String postComment(LocalCommentInfo localComment){
        
        // Results as strings: "success", the server's msg text for any other status value,
        // "expire" for a 400 with code 40975, and "failed" for everything else, including a 200
        // body without status.
        String postResultTmp = "failed";
        ISARHttpResponseInfo resp;
        try {
            resp = this.serverRequest.doPostComment(localComment);
            
            if (resp != null) {
                if (resp.getHttpRespCode() == 200) {
                    JSONObject jsonObj = new JSONObject(resp.getRespStr());
                    if (jsonObj.has("status")) {
                        if (jsonObj.getString("status").equals("success")) {
                            postResultTmp = "success";
                        } else {
                            postResultTmp = jsonObj.getString("msg");
                        }
                    } else {
                        // do nothing
                    }
                } else if(resp.getHttpRespCode() == 400){
                    JSONObject jsonObj = new JSONObject(resp.getRespStr());
                    if (jsonObj.has("code")) {
                        if (jsonObj.getInt("code") == 40975) {
                            postResultTmp = "expire";
                        }
                    }
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return postResultTmp;
    }

    
    /*********************************************************
     * @description 提交AR主题播放次数
     */
    @Override
    public void postThemeLookTimes(String barcodeId, String scene_name) {
        try {
            // Fire and forget: the outcome is only logged, and failures never reach the caller.
            ISARHttpResponseInfo resp = this.serverRequest.doPostLookTimes(barcodeId, scene_name);
            if (resp != null && resp.getHttpRespCode() == 200) {
                Logger.LOGD("post look times success");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    
    /*********************************************************
     * @description 服务器记录用户分享的模式
     */
    @Override
    public String postShareInfo(String shareType, String sceneId) {
        ISARHttpResponseInfo info;
        try {
            info = this.serverRequest.doPostShareInfo(shareType, sceneId);
            // Returns the body whatever the HTTP code; null only when there is no response or an
            // IOException.
            if (info != null) {
                return info.getRespStr();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.albeno.ar.server.ServerApi#doGetStartupImages(int, java.lang.String)
     */
    @Override
    public List<ISARTipImageInfo> doGetStartupImages(int width, String locale) {
        Logger.LOGD(serverApiTag + " doGetStartupImages ret");
        // Called outside the try block, so only the parsing and file writing below are guarded.
        ISARHttpResponseInfo info = this.serverRequest.doGetStartupImages(width, locale);
        Logger.LOGD(serverApiTag + " doGetStartupImages response=" + info);
        if (null != info) {
            int httpCode = info.getHttpRespCode();
            Logger.LOGD(serverApiTag + " doGetStartupImages code=" + httpCode);
            if (200 == httpCode) {
                try {
                    String jsonStr = info.getRespStr();
                    Logger.LOGD(serverApiTag + " doGetStartupImages ret=" + jsonStr);
                    // 判断jsonStr是否为空
                    if (!TextUtils.isEmpty(jsonStr)) {
                        if (!TextUtils.isEmpty(jsonStr)) {
                            // The raw body is cached before parsing, so a body that then fails as
                            // a JSON array still replaces the previous cache.
                            File cacheFile = new File(HDARConstants.APP_LAST_TIP_IMAGE_CACHE);

                            if(cacheFile.exists()){//判断文件是否存在
                                cacheFile.delete();
                            }

                            FileWriter cacheFileWriter = new FileWriter(cacheFile, true);
                            cacheFileWriter.write(jsonStr);//将字符串写入缓存文件
                            cacheFileWriter.close();
                        }
                        // The body must be a top-level array of objects; one bad element makes the
                        // whole result null.
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        int len = jsonArray.length();
                        List<ISARTipImageInfo> result = new ArrayList<ISARTipImageInfo>(len);
                        for (int i = 0; i < len; ++i) {
                            result.add(new ISARTipImageInfo(jsonArray.getJSONObject(i)));
                        }
                        return result;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /*
     * @return history.
     */
    @Override
    public List<ISARRandomInfo> doGetPraiseTopics(int offset, int limit, String locale, String useid, boolean isLoadCache) {
        // With isLoadCache the server is not contacted and offset and limit are ignored, because
        // the cache holds whatever page was last fetched. A network result is written to the cache
        // only when it is a non-empty 200 body.
        List<ISARRandomInfo> data = null;
        String jsonStr = "";
        if(isLoadCache){
            jsonStr = this.readCacheFile(HDARConstants.APP_LAST_FAVORITE_CACHE);
        } else {
            try {
                ISARHttpResponseInfo info = this.serverRequest.doGetPraiseTopics(offset, limit, locale, useid);
                if (null != info && 200 == info.getHttpRespCode() && !TextUtils.isEmpty(info.getRespStr())) {
                    jsonStr = info.getRespStr();
                    // write cache file
                    this.writeCacheFile(jsonStr, HDARConstants.APP_LAST_FAVORITE_CACHE);
                } 
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        // An empty string, from a missing cache file or a failed request, skips parsing and
        // returns null.
        if(!TextUtils.isEmpty(jsonStr)){
            JSONArray ja;
            try {
                ja = new JSONArray(jsonStr);
                int len = ja.length();
                data = new ArrayList<ISARRandomInfo>(len);
                Logger.LOGD(serverApiTag + " history doGetPraiseTopics: list size=" + len);
                for (int i = 0; i < len; ++i) {
                    
                    Logger.LOGD(serverApiTag + " history doGetPraiseTopics: json:" + ja.getJSONObject(i));
                    data.add(new ISARRandomInfo(ja.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A bad element discards the partly filled list instead of returning part of it.
                data = null;
            }
        }
        return data;
    }
    /**
     * (non-Javadoc)
     * @return  history
     */
    @Override
    public List<Object> doGetPersonalInfo(int offset, int limit, String useid, String locale, boolean isLoadCache) {
        
        // Returns two elements in fixed order: index 0 is the ISARPersonalInfo built from the
        // whole object, and index 1 is the List<ISARRandomInfo> from resource_list. Callers must
        // cast by position.
        List<Object> dataList = null;
        String jsonStr = "";
        if(isLoadCache){
            // Each user id has its own file in the cache directory, so one user's cached data is
            // never read for another.
            jsonStr = this.readCacheFile(HDARConstants.APP_CACHE_DIRECTORY + File.separator + useid);
        } else {
            try {
                ISARHttpResponseInfo info = this.serverRequest.doGetPersonalInfo(offset, limit, useid, locale);
                if (null != info && 200 == info.getHttpRespCode() && !TextUtils.isEmpty(info.getRespStr())) {
                    jsonStr = info.getRespStr();
                    // write cache file
                    this.writeCacheFile(jsonStr, HDARConstants.APP_CACHE_DIRECTORY + File.separator + useid);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // resource_list is required; without it the whole result is null, even when the
                // personal fields are present.
                JSONArray resourceList = jsonObj.getJSONArray("resource_list");
                int len = resourceList.length();
                List<ISARRandomInfo> infoList = new ArrayList<ISARRandomInfo>(len);
                for (int i = 0; i < len; ++i) {
                    infoList.add(new ISARRandomInfo(resourceList.getJSONObject(i)));
                }
                ISARPersonalInfo personalInfo = new ISARPersonalInfo(jsonObj);
                dataList = new ArrayList<Object>(2);
                dataList.add(personalInfo);
                dataList.add(infoList);
            } catch (JSONException e) {
                e.printStackTrace();
                dataList = null;
            }
        }
        
        return dataList;
    }

    
    /**
     * @return data.
     */
    @Override
    public List<ISARRandomInfo> doGetSearchTheme(String query, int offset, int limit, String locale, String useid, boolean isLoadCache) {

        String jsonStr = "";
        // Without a keyword (doGetRandomInfo) the random list has its own cache file.
        String cacheFile = TextUtils.isEmpty(locale) ? HDARConstants.APP_LAST_RANDOM_CACHE : HDARConstants.APP_LAST_SEARCH_CACHE;
        // The cache file depends only on whether locale is empty, not on query: doGetRandomInfo's
        // empty locale selects APP_LAST_RANDOM_CACHE, and every search with a locale shares
        // APP_LAST_SEARCH_CACHE.
        if(isLoadCache){
            jsonStr = this.readCacheFile(cacheFile);
        } else {
            try {
                // The locale sent to the server is the same one that chose the cache file, so
                // random requests go out with an empty locale.
                ISARHttpResponseInfo info = this.serverRequest.doGetSearchTheme(query, offset, limit, locale, useid);
                if (null != info && 200 == info.getHttpRespCode() && !TextUtils.isEmpty(info.getRespStr())) {
                    jsonStr = info.getRespStr();
                    // write cache file
                    this.writeCacheFile(jsonStr, cacheFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        List<ISARRandomInfo> data = null;
        if(!TextUtils.isEmpty(jsonStr)){
            JSONArray ja;
            try {
                Logger.LOGD("");
                ja = new JSONArray(jsonStr);
                int len = ja.length();
                data = new ArrayList<ISARRandomInfo>(len);
                for (int i = 0; i < len; ++i) {
                    
                    Logger.LOGD(serverApiTag + " doGetSearchTheme: json:" + ja.getJSONObject(i));
                    data.add(new ISARRandomInfo(ja.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }


    @Override
    public List<ISARRandomInfo> doGetRandomInfo(String query, int offset, int limit, String useid, boolean isLoadCache) {
        // A missing or zero-length random cache turns a cache read into a network request, so the
        // first call still gets data and fills the cache.
        File cache = new File(HDARConstants.APP_LAST_RANDOM_CACHE);
        if (isLoadCache) {
            if (!cache.exists() || cache.length() == 0) {
                isLoadCache = false;
            }
        }
        // The empty locale is what routes this through the random cache file in doGetSearchTheme.
        return this.doGetSearchTheme(query, offset, limit, "", useid, isLoadCache);
    }

    /**
     * (non-Javadoc)
     * @return result.
     */
    @Override
    public ISAREditorInfo doLogin(String username, String password) {
        try {
            ISARHttpResponseInfo info = this.serverRequest.doLogin(username, password);
            if (null != info) {

                if (200 == info.getHttpRespCode()) {
                    String loginResult = info.getRespStr();
                    if (!TextUtils.isEmpty(loginResult)) {
                        // The data field is read as text and parsed as a second JSON object, whose
                        // editor_info becomes the result; a missing field at either level throws
                        // JSONException and gives null.
                        JSONObject result = new JSONObject(loginResult);
                        String data = result.getString("data");
                        if (data != null && !TextUtils.isEmpty(data)) {
                            result = new JSONObject(data);
                            return new ISAREditorInfo(result.getJSONObject("editor_info"));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * (non-Javadoc)
     * 
     * @see com.albeno.ar.server.ServerApi#doLogout()
     */
    @Override
    public boolean doLogout() {
        try {
            ISARHttpResponseInfo info = this.serverRequest.doLogout();
            // Success means only an HTTP 200; the body is not read.
            if (null != info && 200 == info.getHttpRespCode()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public boolean doPraiseTopic(String barcode) {
        try {
            ISARHttpResponseInfo info = this.serverRequest.doPraiseTopic(barcode);
            // True only for a 200 response; any other code, no response or an IOException gives
            // false.
            if (null != info && 200 == info.getHttpRespCode()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
        return false;
    }

    
    /**
     * (non-Javadoc)
     * @return result
     */
    @Override
    public boolean doCancelPraiseTopic(String barcode) {
        
        try {
            ISARHttpResponseInfo info = this.serverRequest.doCancelPraiseTopic(barcode);
            // Same handling as doPraiseTopic, using the cancel request.
            if (null != info && 200 == info.getHttpRespCode()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } 
        
        return false;
    }


    /**
     * (non-Javadoc)
     * @method doFeedback
     * @description 提交用户反馈信息
     */
    @Override
    public boolean doFeedBack(String content, String contact) {
        try {
            ISARHttpResponseInfo info = this.serverRequest.doFeedBack(content, contact);
            // Only the 200 check decides the result; the reply body is ignored.
            if (null != info && 200 == info.getHttpRespCode()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取收藏，我的,搜索的缓存数据
     * 
     * @param filePath 缓存文件路径
     * @return String
     */
    private String readCacheFile(String filePath) {
        // Returns an empty string, never null, for a missing file or a read error; callers treat
        // that as no data.
        String json = "";
        File jsonCache = new File(filePath);
        if (jsonCache.exists()) {
            FileInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new FileInputStream(jsonCache);
                // Reads in 8 KB chunks into memory, so the whole file is held at once; toString
                // decodes with the platform default charset.
                byte[] buffer = new byte[8192];
                out = new ByteArrayOutputStream();
                int count = 0;
                // 读取文件内容
                while ((count = in.read(buffer)) != -1) 
                {
                    out.write(buffer, 0, count);
                }
                in.close();

                json = out.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return json;
    }

    /**
     * 将数据写入缓存文件
     * 
     * @param jsonStr 需要写入缓存的数据
     * @param path 缓存文件路径
     */
    private void writeCacheFile(String jsonStr, String path) {
        // An empty string is never written, so an existing cache file is left untouched.
        if (!TextUtils.isEmpty(jsonStr)) {
            File cacheFile;
            try {
                cacheFile = new File(path);

                if(cacheFile.exists()){//判断文件是否存在
                    cacheFile.delete();
                }

                // Deleting first and then opening in append mode leaves only jsonStr in the file;
                // FileWriter uses the platform default charset, matching readCacheFile.
                FileWriter cacheFileWriter = new FileWriter(cacheFile, true);
                cacheFileWriter.write(jsonStr);//将字符串写入缓存文件
                cacheFileWriter.close();
            } catch (IOException e) {
                // A failed write, such as a missing parent directory, is only printed; the caller
                // still has jsonStr and goes on parsing it.
                e.printStackTrace();
            }
        }
    }


}
