/*
 * Acts as the SDK's single client for its server. Each public method builds an ISARHttpRequest
 * with a URL, headers and parameters, hands it to ISARHttpServer.INSTANCE for a GET, POST,
 * redirect lookup or download, and turns the status code and JSON body into model objects or plain
 * codes. Scan upload, app init and log upload send the header set without appKey/appid; the
 * animation, key-check and list calls send the full set, and downloads and redirect lookups set no
 * headers here. Several calls keep the last good JSON body in cache files, writing it with
 * updateJsonCache and reading it back with getJsonCache, so results can be rebuilt offline or on
 * request. IO and JSON exceptions are caught and printed rather than passed on, and each method
 * reports them with its own value: -2 flow code, -1, 0, "" or null.
 */
package com.albeno.sdk.server;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.text.TextUtils;

import com.albeno.sdk.model.ISARAnimDownloadRespInfo;
import com.albeno.sdk.model.ISARAppInitInfo;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.model.ISARPersonalInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.model.ISARScanDetail;
import com.albeno.sdk.model.ISARScanResponse;
import com.albeno.sdk.util.HDARConstants;
import com.albeno.sdk.util.HDARStringUtil;
import com.albeno.sdk.util.ISARBitmapLoader;
import com.albeno.sdk.util.ISARFilesUtil;
import com.albeno.sdk.util.ISARNetUtil;
import com.albeno.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：网络请求操作客户端
 */
public enum ISARHttpClient implements ISARApis {

    /**
     * The single enum constant gives one process-wide instance. The class keeps no instance
     * fields, so all the state it shares lives in the cache files and in HDARConstants.
     */
    INSTANCE;

    /*日志TAG*/
    private static final String TAG = ISARHttpClient.class.getSimpleName();

    /**
     * 设置系统网络缓存路径，设置后的响应会缓存到文件系统中
     * @param context 安卓系统的Context
     */
    public void setCachePath(Context context) {
        // 缓存文件最大值为10M
        try {
            // Responses go to an "http" folder inside the external cache directory. Once
            // installed, HttpResponseCache serves as the default cache for HttpURLConnection
            // requests made afterwards in the process.
            File httpCacheDir = new File(context.getExternalCacheDir(), "http");
            // 10*1024*1024 = 10,485,760 bytes is the size cap. If install throws IOException the
            // error is only logged, and requests run on without a response cache.
            HttpResponseCache.install(httpCacheDir, 10*1024*1024);
            Logger.LOGI(TAG + " setCachePath :" + httpCacheDir.getAbsolutePath());
        } catch (IOException e) {
            Logger.LOGW(TAG + " setCachePath failed.");
            e.printStackTrace();
        }
    }

    /**
     * 获取Http请求中头部参数
     * return Map<String,String>
     */
    private Map<String, String> getHttpHeaderPrams(){
        // Full header set: device id, user agent, version name, appKey and appid. The values are
        // read from HDARConstants on every call, so they must be filled in before the first
        // request that uses this map.
        Map<String, String> headerParam = new HashMap<String, String>();
        headerParam.put("imei", HDARConstants.APP_IMEI);
        headerParam.put("User-Agent", HDARConstants.USER_AGENT);
        headerParam.put("version", HDARConstants.APP_VERSION_NAME);
        headerParam.put("appKey", HDARConstants.APP_KEY);
        headerParam.put("appid", HDARConstants.APP_ID);
        // Only the key names are logged, so the appKey and appid values do not reach the log from
        // this line.
        Logger.LOGD(TAG + " getHttpHeaderPrams() headerParam : " + headerParam.keySet());
        return headerParam;
    }

    /**
     * 获取Http请求中头部参数
     * return Map<String,String>
     */
    private Map<String, String> getHttpHeaderPramsWithOutKey(){
        // Same as the full header set but without appKey and appid; scanImage, initResourceUrls
        // and postUploadUserLog use this one.
        Map<String, String> headerParam = new HashMap<String, String>();
        headerParam.put("imei", HDARConstants.APP_IMEI);
        headerParam.put("User-Agent", HDARConstants.USER_AGENT);
        headerParam.put("version", HDARConstants.APP_VERSION_NAME);
        Logger.LOGD(TAG + " getHttpHeaderPrams() headerParam : " + headerParam);
        return headerParam;
    }

    /**
     * Uploads the image at imgPath as file field "pic" to the single-search URL, with optional
     * lon/lat body fields, and maps the HTTP status to a flow code. 200 gives 0 with a parsed
     * ISARScanDetail. A 203 whose body code is 17 gives 3. 400, 500, 502, 204 and any other 203
     * give -1. Other statuses, an invalid image path and any IO or JSON error give -2.
     */
    @Override
    public ISARScanResponse scanImage(String imgPath, String longitude, String latitude) {
        ISARScanResponse scanResponse = null;
        // An empty path, or a path to a file that does not exist, skips the network entirely and
        // returns -2 with "image file error".
        if(!TextUtils.isEmpty(imgPath)
                && new File(imgPath).exists()) {


            Map<String, String> headerParam = getHttpHeaderPramsWithOutKey();
            Map<String, String> filePathParam = new HashMap<String, String>();
            filePathParam.put("pic", imgPath);

            // 创建一个移动请求
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getSingleSearchUrl(),
                    ISARHttpRequestQueue.ISARCommand.START_AR_SEARCH);
            request.setHeaderParams(headerParam);

            //地理位置
            if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)){
                // Location is sent only when both coordinates are non-empty; if either is missing,
                // neither is sent.
                Map<String, String> bodyParam = new HashMap<String, String>();
                bodyParam.put("lon",longitude);
                bodyParam.put("lat",latitude);
                request.setBodyParams(bodyParam);
            }

            request.setFileParams(filePathParam);
            String responseString ;
            try {
                ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doPost(request);
                int respCode = responseInfo.getHttpRespCode();

                // The response is built from the raw server response before the switch, and each
                // case below then adds its flow and error fields to it.
                scanResponse = new ISARScanResponse(responseInfo);
                JSONObject jb ;
                switch (respCode) {
                    // Both 500 and 400 expect a JSON body holding "code" and "msg". If either
                    // field is missing, the JSONException discards this object and the catch
                    // returns a bare -2 result.
                    case 500:
                    case 400:
                        scanResponse.setFlowRespCode(-1);
                        jb = new JSONObject(responseInfo.getRespStr());
                        scanResponse.setErrorCode(jb.getString("code"));
                        scanResponse.setErrorMsg(jb.getString("msg"));
                        break;
                    // 502 and 204 are reported without reading the body, using the status number
                    // itself as the error code string.
                    case 502:
                        scanResponse.setFlowRespCode(-1);
                        scanResponse.setErrorCode("502");
                        scanResponse.setErrorMsg("server error");
                        break;
                    case 204:
                        scanResponse.setFlowRespCode(-1);
                        scanResponse.setErrorCode("204");
                        scanResponse.setErrorMsg("no content");
                        break;
                    case 203:
                        // A 203 is split on the body's numeric "code": {"code":17,"msg":...} gives
                        // flow code 3. Any other value takes the -1 branch. A missing code field
                        // also goes there, where getString("code") throws and the catch turns the
                        // result into -2.
                        jb = new JSONObject(responseInfo.getRespStr());
                        if(jb.has("code") && jb.getInt("code") == 17){
                            scanResponse.setFlowRespCode(3);
                            JSONObject jb2 = new JSONObject(responseInfo.getRespStr());
                            scanResponse.setErrorCode(jb2.getString("code"));
                            scanResponse.setErrorMsg(jb2.getString("msg"));
                        } else {
                            scanResponse.setFlowRespCode(-1);
                            scanResponse.setErrorCode(jb.getString("code"));
                            scanResponse.setErrorMsg(jb.getString("msg"));
                        }
                        break;
                    case 200:

                        // A 200 body is parsed into ISARScanDetail; a body that is not a JSON
                        // object ends in the -2 catch.
                        responseString = responseInfo.getRespStr();
                        JSONObject scanJsonObject = new JSONObject(responseString);
                        ISARScanDetail scanDetail = new ISARScanDetail(scanJsonObject);

                        //update the md5 result
                        String cachePath = HDARConstants.APP_CACHE_DIRECTORY + File.separator
                                + scanDetail.getMd5() + "_sis.txt";
                        // The body is saved as <md5>_sis.txt, named by the md5 the server
                        // returned, so getLocalScanDetail can rebuild the same detail later
                        // without a network call.
                        File SISFile = new File(cachePath);
                        // The md5 comes from the response, so the canonical-path check stops a
                        // value with separators or ".." from placing the file outside the cache
                        // directory. When the check fails, the detail is still returned but not
                        // cached.
                        if (isInCacheDirectory(SISFile)) {
                            updateJsonCache(SISFile, responseString);
                        }
                        scanResponse.setScanDetail(scanDetail);

                        scanResponse.setFlowRespCode(0);
                        break;
                    // Any other status, for example 401 or 304, gives -2 with the raw body as the
                    // error message.
                    default:
                        scanResponse.setFlowRespCode(-2);
                        scanResponse.setErrorCode("-2");
                        scanResponse.setErrorMsg(responseInfo.getRespStr());
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
                // Exceptions replace the partly filled response with a fresh one built without the
                // server response, holding -2 and the exception message in respStr.
                scanResponse = new ISARScanResponse();
                scanResponse.setFlowRespCode(-2);
                scanResponse.setRespStr(e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                scanResponse = new ISARScanResponse();
                scanResponse.setFlowRespCode(-2);
                scanResponse.setRespStr(e.getMessage());
            }

        }else{
            scanResponse = new ISARScanResponse();
            scanResponse.setFlowRespCode(-2);
            scanResponse.setRespStr("image file error");
        }

        return scanResponse;
    }

    /**
     * Rebuilds the scan detail that scanImage saved for this md5; for md5 "abc" it reads
     * APP_CACHE_DIRECTORY/abc_sis.txt. Returns null when the file is missing, resolves outside the
     * cache directory, or does not parse.
     */
    public ISARScanDetail getLocalScanDetail(String md5) {
        File SISFile = new File(HDARConstants.APP_CACHE_DIRECTORY + File.separator
                + md5 + "_sis.txt");
        ISARScanDetail scanDetail = null;
        if(SISFile.exists() && isInCacheDirectory(SISFile)) {
            String responseString = getJsonCache(SISFile);
            JSONObject scanJsonObject = null;
            try {
                scanJsonObject = new JSONObject(responseString);
                scanDetail = new ISARScanDetail(scanJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return scanDetail;
    }

    public void doStopLastHttpConnection() {
    }

    /**
     * 描述：从缓存中获得动画集合对象
     * @param scanMD5
     * @return
     */
    public ISARAnimDownloadRespInfo getOnlineCacheAnimationString(String scanMD5){

        //缓存信息
        File cacheFile = new File(HDARConstants.APP_CACHE_DIRECTORY+File.separator
                +scanMD5 +"_anim.txt");
        // Reads the <scanMD5>_anim.txt copy written by getOnlineAnimationString, with no network
        // call. A missing or unreadable file yields "", which fails to parse and gives flow code
        // -2 with the parse message.
        String historyJsonStr = getJsonCache(cacheFile);

        // Wrapping an empty ISARHttpResponseInfo returns the cached data in the same response type
        // that getOnlineAnimationString returns.
        ISARAnimDownloadRespInfo downloadRespInfo = new ISARAnimDownloadRespInfo(new ISARHttpResponseInfo());
        downloadRespInfo.setRespStr(historyJsonStr);
        ISARRandomInfo randomInfo;
        try {
            randomInfo = new ISARRandomInfo(new JSONObject(historyJsonStr));
            downloadRespInfo.setFlowRespCode(0);
            downloadRespInfo.setRandomInfo(randomInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            downloadRespInfo.setFlowRespCode(-2);
            downloadRespInfo.setRespStr(e.getMessage());
        }
        return downloadRespInfo;
    }

    /**
     * Fetches the animation description for a scan with GET <animation url>/<scanMD5> and the full
     * headers. It falls back to the <scanMD5>_anim.txt cache when offline, when a 200 body does
     * not parse, and on 304 when the cache file exists. Flow code 0 means randomInfo is set; an
     * empty md5, IO errors and cache data that does not parse give -2. Any other status returns
     * the wrapped server response with no flow code or randomInfo set here.
     */
    @Override
    public ISARAnimDownloadRespInfo getOnlineAnimationString(Context mContext,String scanMD5) {
        ISARAnimDownloadRespInfo downloadRespInfo;
        if(TextUtils.isEmpty(scanMD5)){
            downloadRespInfo = new ISARAnimDownloadRespInfo();
            downloadRespInfo.setFlowRespCode(-2);
            downloadRespInfo.setRespStr("md5 is empty");
            return downloadRespInfo;
        }
        String animationUrl = ISARHttpServerURL.getAnimationUrl() + "/" +scanMD5;
        Logger.LOGD("animationUrl:"+animationUrl);
        ISARHttpRequest request = new ISARHttpRequest(animationUrl);
        request.setHeaderParams(getHttpHeaderPrams());

        try {
            // Offline, the cache is read directly. If the file is absent, the empty string fails
            // to parse and the outer catch returns -2.
            if(!ISARNetUtil.isNetworkConnected(mContext)) {
                File cacheFile = new File(HDARConstants.APP_CACHE_DIRECTORY+File.separator
                        +scanMD5 +"_anim.txt");
                String historyJsonStr = getJsonCache(cacheFile);
                downloadRespInfo = new ISARAnimDownloadRespInfo(new ISARHttpResponseInfo());
                downloadRespInfo.setRespStr(historyJsonStr);
                ISARRandomInfo randomInfo = new ISARRandomInfo(new JSONObject(historyJsonStr));
                downloadRespInfo.setFlowRespCode(0);
                downloadRespInfo.setRandomInfo(randomInfo);
                return downloadRespInfo;
            }
            // The cache file is fixed before the request, so the 200, parse-failure and 304
            // branches all use the same <md5>_anim.txt.
            File cacheFile = new File(HDARConstants.APP_CACHE_DIRECTORY+File.separator
                    +scanMD5 +"_anim.txt");
            ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doGet(request);
            downloadRespInfo = new ISARAnimDownloadRespInfo(responseInfo);
            String responseString ;
            if(downloadRespInfo.getHttpRespCode() == 200) {
                responseString = downloadRespInfo.getRespStr();

                ISARRandomInfo randomInfo;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    randomInfo = new ISARRandomInfo(jsonObject);
                    // The body is written only after it parsed as a JSON object and ISARRandomInfo
                    // accepted it, so a 200 body that fails to parse never replaces the stored
                    // copy.
                    if (isInCacheDirectory(cacheFile)) {
                        updateJsonCache(cacheFile, responseString);
                    }
                } catch (JSONException e) {
                    // For a 200 body that does not parse, the last cached copy is used and respStr
                    // is switched to it. If the cache also fails to parse, the JSONException
                    // thrown here escapes the inner catch, and the outer one returns -2.
                    String historyJsonStr = getJsonCache(cacheFile);
                    JSONObject jsonObject = new JSONObject(historyJsonStr);
                    randomInfo = new ISARRandomInfo(jsonObject);
                    downloadRespInfo.setRespStr(historyJsonStr);
                }

                downloadRespInfo.setFlowRespCode(0);
                downloadRespInfo.setRandomInfo(randomInfo);
            }else if(downloadRespInfo.getHttpRespCode() == 304
                    && cacheFile.exists()){
                // 304 (not modified) lets the cached body stand in as the response. A 304 with no
                // cache file falls through, leaving randomInfo unset.
                String historyJsonStr = getJsonCache(cacheFile);

                downloadRespInfo.setRespStr(historyJsonStr);
                ISARRandomInfo randomInfo = new ISARRandomInfo(new JSONObject(historyJsonStr));
                downloadRespInfo.setFlowRespCode(0);
                downloadRespInfo.setRandomInfo(randomInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
            downloadRespInfo = new ISARAnimDownloadRespInfo();
            downloadRespInfo.setFlowRespCode(-2);
            downloadRespInfo.setRespStr(e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            downloadRespInfo = new ISARAnimDownloadRespInfo();
            downloadRespInfo.setFlowRespCode(-2);
            downloadRespInfo.setRespStr(e.getMessage());
        }
        return downloadRespInfo;
    }

    /**
     * Loads the theme picture, the optional share picture and each non-empty float-screen image
     * through ISARBitmapLoader. It then stores on randomInfo the theme and share paths, each
     * APP_CACHE_DIRECTORY plus the MD5 of the picture's URL. These paths are computed, not checked
     * for existence, and sharePicPath stays "" when there is no share md5. Float-screen images are
     * loaded, but their paths are not recorded. randomInfo must be non-null.
     */
    @Override
    public ISARRandomInfo loadAnimationIcons(Context context, ISARRandomInfo randomInfo) {
        // Theme and share picture URLs are built with the size argument 400; float-screen entries
        // use the overload without it.
        String animThemePicURL = ISARNetUtil.getUrlFromMD5(randomInfo.getThemePicMd5(), 400);
        ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(animThemePicURL);

        String animThemePicPath =HDARConstants.APP_CACHE_DIRECTORY + File.separator + HDARStringUtil.getMD5(animThemePicURL);
        String shareThemePicPath = "";
        if(!TextUtils.isEmpty(randomInfo.getSharePicMd5())) {
            String sharePicURL = ISARNetUtil.getUrlFromMD5(randomInfo.getSharePicMd5(), 400);
            ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(sharePicURL);

            shareThemePicPath = HDARConstants.APP_CACHE_DIRECTORY + File.separator + HDARStringUtil.getMD5(sharePicURL);
        }

        if(randomInfo.mFloatScreenUrl != null) {
            for(String floatScreenUrl : randomInfo.mFloatScreenUrl){
                if(!TextUtils.isEmpty(floatScreenUrl)) {
                    String floatScreenURL = ISARNetUtil.getUrlFromMD5(floatScreenUrl);
                    ISARBitmapLoader.getInstance().loadBitmapByUrlOnHttp(floatScreenURL);
                }
            }
        }

        randomInfo.themePicPath = animThemePicPath;
        randomInfo.sharePicPath = shareThemePicPath;

        return randomInfo;
    }

    /**
     * Downloads the zip at url to APP_TRAC_DIRETCORY/<name>.zip, where name is what
     * ISARFilesUtil.getFileNameFromPath returns for the url. It unzips the file into that same
     * directory and returns APP_TRAC_DIRETCORY/<id>.dat. Returns "" when id or url is empty or no
     * zip of usable size exists. The .dat path is returned once unzipping has been tried, whether
     * or not that file exists.
     */
    @Override
    public String getTemplateFilePath(String id, String url) {
        String templatePath = "";
        if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {

            String md5 = ISARFilesUtil.getFileNameFromPath(url, false);
            ISARHttpRequest request = new ISARHttpRequest(url);
            String zipPTath = HDARConstants.APP_TRAC_DIRETCORY + File.separator + md5 + ".zip";
            request.setTargetPath(zipPTath);
            File file = new File(zipPTath);
            // A download IOException is only printed; the size check below decides whether the
            // method goes on.
            try {
                ISARHttpServer.INSTANCE.downloadFile(request);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Files under 5000 bytes are treated as failed downloads and removed: a 4,999-byte
            // file is deleted and the method returns "", while a 5,000-byte one is unzipped.
            if(file.exists() && file.length() < 5000L) {
                file.delete();
            }

            if (!file.exists()) {
                templatePath = "";
            } else {
                try {
                    // Unzip errors are printed and ignored; the returned path does not reflect
                    // them.
                    ISARFilesUtil.UnZipFolder(zipPTath, file.getParent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                templatePath = HDARConstants.APP_TRAC_DIRETCORY + File.separator + id + ".dat";
            }
        }

        return templatePath;
    }

    /**
     * 描述：判断文件是否位于缓存目录内
     * @param file
     * @return
     */
    private boolean isInCacheDirectory(File file) {
        // Resolves both paths canonically, which removes ".." segments and follows symlinks, then
        // requires the file's path to start with the cache directory plus one separator. With
        // cache /data/c, /data/c/x_sis.txt passes, /data/c/../y resolves to /data/y and fails, and
        // /data/cx/y fails because the prefix is "/data/c/". Any resolution error returns false,
        // so the caller skips that file.
        try {
            String base = new File(HDARConstants.APP_CACHE_DIRECTORY + File.separator).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 描述：更新本地缓存
     * @param cacheData
     * @param data
     */
    private void updateJsonCache(File cacheData, String data){
        // A null or empty string leaves the existing cache file untouched, so the last good copy
        // survives an empty response.
        if(!TextUtils.isEmpty(data)) {
            // Deleting first makes the append-mode writer start from an empty file, so the result
            // replaces the old content instead of adding to it.
            if (cacheData.exists()) {
                cacheData.delete();
            }
            FileWriter fileWriter;
            try {
                // A write error is only printed; the file may then be missing or partial, and the
                // log line below is still written.
                fileWriter = new FileWriter(cacheData, true);
                fileWriter.write(data);
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.LOGD(TAG + " updateJsonCache save file " + cacheData.getAbsolutePath());
        }

    }

    /**
     * 描述：从本地文件中读取Json数据，即缓存数据
     * @param historyCache 传递过来的文件
     * @return
     */
    private String getJsonCache(File historyCache){
        // Returns "" on any IO error, including a missing file, so callers cannot tell an absent
        // cache from an empty one.
        String historyJsonStr = "";
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(historyCache);
            // Reads in 8 KiB chunks until end of stream and holds the whole file as one string.
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            byte[] buffer = new byte[1024*8];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            fileInputStream.close();
            historyJsonStr = bos.toString();
            Logger.LOGD(TAG+" history getJsonCache:"+historyJsonStr);
            if(bos != null){
                bos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return historyJsonStr;
    }

    /**
     * Returns the status code from ISARHttpServer.downloadFile, or -1 when that call throws
     * IOException.
     */
    public int downloadFile(String url, String targetPath){
        int getUrlStatusCode = -1;
        try {
            ISARHttpRequest request = new ISARHttpRequest(url);

            request.setTargetPath(targetPath);

            getUrlStatusCode = ISARHttpServer.INSTANCE.downloadFile(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getUrlStatusCode;
    }

    /**
     * Passes the listener along with the request to the player download and returns its code, or 0
     * on IOException.
     */
    public int downloadFileForVideoPlayer(String url , ISARRequestListener listener ,String targetPath){
        int getUrlStatusCode = 0;
        try {
            ISARHttpRequest request = new ISARHttpRequest();
            request.setUrl(url);

            request.setARReqListener(listener);

            request.setTargetPath(targetPath);

            getUrlStatusCode = ISARHttpServer.INSTANCE.downloadFileForVideoPlayer(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getUrlStatusCode;
    }

    /**
     * Same setup for an m3u8 download. The list comes from ISARHttpServer, and is null when that
     * call throws IOException.
     */
    public List<String>  downloadFileForm3u8(String url , ISARRequestListener listener ,String targetPath){
        List<String> getUrlStatusLists = null;
        try {
            ISARHttpRequest request = new ISARHttpRequest();
            request.setUrl(url);

            request.setARReqListener(listener);

            request.setTargetPath(targetPath);

            getUrlStatusLists = ISARHttpServer.INSTANCE.downloadFileForm3u8(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return getUrlStatusLists;
    }

    /**
     * Asks the theme-video endpoint to resolve videoUrl, sent as URL parameter "key", and returns
     * the first value of a "Location" response header. Without that header, or on IOException, it
     * returns request.getUrl() as read after the parameters were set. The header key must equal
     * "Location" exactly, because the match uses equals.
     */
    public String getRedirectFromInterface(String videoUrl){
        ISARHttpRequest request = new ISARHttpRequest();
        request.setUrl(ISARHttpServerURL.getThemeVideoUrl());
        Map<String,String> map = new HashMap<>(1);
        map.put("key",videoUrl);
        request.setUrlParams(map);

        String url = request.getUrl();
        try {
            ISARHttpResponseInfo isarHttpResponseInfo = ISARHttpServer.INSTANCE.getRedirectUrl(request);

            Map<String, List<String>> headerMap = isarHttpResponseInfo.getHeaderMap();
            if(headerMap != null){
                for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                    Logger.LOGD(TAG+" getRedirectUrl Key : " + entry.getKey()
                            + " ,Value : " + entry.getValue());
                    if("Location".equals(entry.getKey())){
                        Logger.LOGI(TAG+" getRedirectUrl found location.");
                        url = entry.getValue().get(0);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Requests videoUrl with redirects turned off, so the Location header of a redirect reply
     * stays visible, and returns that header's first value. With no such header, a null header map
     * or an IOException, videoUrl is returned unchanged.
     */
    public String getRedirectFromUrl(String videoUrl){
        ISARHttpRequest request = new ISARHttpRequest();
        request.setUrl(videoUrl);

        //不进行重定向
        request.setRedirect(false);

        String url = videoUrl;
        try {
            ISARHttpResponseInfo isarHttpResponseInfo = ISARHttpServer.INSTANCE.getRedirectUrl(request);

            Map<String, List<String>> headerMap = isarHttpResponseInfo.getHeaderMap();

            if(headerMap == null){
                return videoUrl;
            }

            for (Map.Entry<String, List<String>> entry : headerMap.entrySet()) {
                Logger.LOGD(TAG+" getRedirectUrl Key : " + entry.getKey()
                        + " ,Value : " + entry.getValue());
                if("Location".equals(entry.getKey())){
                    Logger.LOGI(TAG+" getRedirectUrl found location.");
                    url = entry.getValue().get(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Posts app_key, package and app_signature with the full header set, and returns the integer
     * "code" from a 200 or 203 JSON body. -1 means no code was obtained: an IO error, any other
     * status, or a body without an integer code.
     */
    @Override
    public int checkAppKey(String key ,String app ,String signature){
        ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getCheckAppKeyUrl());

        Logger.LOGD(TAG+" getCheckAppKeyUrl:"+ISARHttpServerURL.getCheckAppKeyUrl());

        request.setHeaderParams(getHttpHeaderPrams());
        Map<String,String> map = new HashMap<>(2);
        map.put("app_key",key);
        map.put("package",app);
        map.put("app_signature",signature);

        request.setBodyParams(map);
        request.setHeaderParams(getHttpHeaderPrams());

        ISARHttpResponseInfo isarHttpResponseInfo = null;
        int code = -1;
        try {
            isarHttpResponseInfo = ISARHttpServer.INSTANCE.doPost(request);
            if(200 == isarHttpResponseInfo.getHttpRespCode()
                    || 203
                    == isarHttpResponseInfo.getHttpRespCode()){
                try {
                    JSONObject jsonObject = new JSONObject(isarHttpResponseInfo.getRespStr());
                    code = jsonObject.getInt("code");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * GETs the app init URL with the keyless headers and returns the ISARAppInitInfo parsed from a
     * 200 JSON body. Any other status, IO error or parse error returns null, so callers must check
     * for it.
     */
    @Override
    public ISARAppInitInfo initResourceUrls(){
        ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getAppInitUrl());
        request.setHeaderParams(getHttpHeaderPramsWithOutKey());

        ISARHttpResponseInfo isarHttpResponseInfo = null;
        try {
            isarHttpResponseInfo = ISARHttpServer.INSTANCE.doGet(request);
            Logger.LOGD("Ly: initResourceUrls: ======== getRespStr>>"+isarHttpResponseInfo.getRespStr());
            if(200 == isarHttpResponseInfo.getHttpRespCode()){
                try {
                    JSONObject jsonObject = new JSONObject(isarHttpResponseInfo.getRespStr());
                    ISARAppInitInfo isarAppInitInfo = new ISARAppInitInfo(jsonObject);
                    return isarAppInitInfo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the recognition page URL without any network call: md5 "a" and similarMd5 "b" give
     * <base>?md5=a&similar_md5=b, and an empty value is left out.
     */
    public String getRecogniseH5Url(String md5, String similarMd5) {

        StringBuilder sb = new StringBuilder(ISARHttpServerURL.getRecogniseH5Url());

        // 识别图md5
        if (!TextUtils.isEmpty(md5)) {
            sb.append("?md5=").append(md5);
        }

        // 相似图
        if (!TextUtils.isEmpty(similarMd5)) {
            sb.append("&similar_md5=").append(similarMd5);
        }

        return sb.toString();
    }

    /**
     * Returns a page of ISARRandomInfo from the APP_LAST_RANDOM_CACHE file or from the server. The
     * cache is used only when isReloadCacheFile is true and no search key is given; any search key
     * forces a network request, and only searchKey[0] is sent. Returns null on an IO error, a
     * non-200 status, an empty cache or an unparseable array. An empty JSON array gives an empty
     * list, and if one element fails partway, the entries built so far are returned.
     */
    @Override
    public List<ISARRandomInfo> getRandomInfoList(int pos, int count, boolean isReloadCacheFile, String... searchKey) {
        List<ISARRandomInfo> randomInfoList = null;


        File historyCache = new File(HDARConstants.APP_LAST_RANDOM_CACHE);
        // With no search key argument the varargs array has length 0, which selects the cache path
        // when a reload is asked for.
        boolean isHasSearchKey = searchKey.length > 0;
        if(isReloadCacheFile && !isHasSearchKey) {
            String historyJsonStr = getJsonCache(historyCache);
                if (!TextUtils.isEmpty(historyJsonStr)) {
                    try {
                        JSONArray randomJsonArray = new JSONArray(historyJsonStr);
                        int size = randomJsonArray.length();
                        randomInfoList = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            Logger.LOGD(TAG + " getRandomInfoList history json:" + randomJsonArray.getJSONObject(i));
                            ISARRandomInfo randomInfo = new ISARRandomInfo(randomJsonArray.getJSONObject(i));
                            randomInfoList.add(randomInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getRandomInfoListUrl());
            request.setHeaderParams(getHttpHeaderPrams());

            Map<String, String> urlParams = new HashMap<>(4);
            urlParams.put("imei", HDARConstants.APP_IMEI);
            urlParams.put("pos", String.valueOf(pos));
            urlParams.put("count", String.valueOf(count));

            if(isHasSearchKey) {
                urlParams.put("search_key", searchKey[0]);
            }

            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo isarHttpResponseInfo = ISARHttpServer.INSTANCE.doGet(request);

                if (200 == isarHttpResponseInfo.getHttpRespCode()) {
                    String historyJsonStr = isarHttpResponseInfo.getRespStr();
                    // 只缓存第一页
                    if(pos == 0){
                        // The first page is written before it is parsed, so whatever a 200 first
                        // page returns becomes the next cached copy. Later pages never touch the
                        // cache, so the reload path always reads back page 0.
                        updateJsonCache(historyCache,historyJsonStr);
                    }
                    JSONArray randomJsonArray = new JSONArray(historyJsonStr);
                    int size = randomJsonArray.length();
                    randomInfoList = new ArrayList<>(size);
                    for (int i = 0; i < size ; i++) {
                        Logger.LOGD(TAG + " getRandomInfoList json:" + randomJsonArray.getJSONObject(i));
                        ISARRandomInfo randomInfo = new ISARRandomInfo(randomJsonArray.getJSONObject(i));
                        randomInfoList.add(randomInfo);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return randomInfoList;
    }

    /**
     * Same cache-or-network pattern as getRandomInfoList, for the account's resources, cached in
     * APP_LAST_ACCOUNT_RESOURCE_CACHE. Here isReloadCacheFile alone picks the cache, and the
     * request sends only pos and count as URL parameters besides the headers.
     */
    @Override
    public List<ISARRandomInfo> getAccountResourceList(int pos, int count, boolean isReloadCacheFile) {
        List<ISARRandomInfo> randomInfoList = null;

        File historyCache = new File(HDARConstants.APP_LAST_ACCOUNT_RESOURCE_CACHE);

        if(isReloadCacheFile ) {
            String historyJsonStr = getJsonCache(historyCache);
            if (!TextUtils.isEmpty(historyJsonStr)) {
                try {
                    JSONArray randomJsonArray = new JSONArray(historyJsonStr);
                    int size = randomJsonArray.length();
                    randomInfoList = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        Logger.LOGD(TAG + " getRandomInfoList history json:" + randomJsonArray.getJSONObject(i));
                        ISARRandomInfo randomInfo = new ISARRandomInfo(randomJsonArray.getJSONObject(i));
                        randomInfoList.add(randomInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getAccountResourceListUrl());
            request.setHeaderParams(getHttpHeaderPrams());

            Map<String, String> urlParams = new HashMap<>();
            urlParams.put("pos", String.valueOf(pos));
            urlParams.put("count", String.valueOf(count));

            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo isarHttpResponseInfo = ISARHttpServer.INSTANCE.doGet(request);

                if (200 == isarHttpResponseInfo.getHttpRespCode()) {
                    String historyJsonStr = isarHttpResponseInfo.getRespStr();
                    // 只缓存第一页
                    if(pos == 0){
                        updateJsonCache(historyCache,historyJsonStr);
                    }
                    JSONArray randomJsonArray = new JSONArray(historyJsonStr);
                    int size = randomJsonArray.length();
                    randomInfoList = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        Logger.LOGD(TAG + " getRandomInfoList json:" + randomJsonArray.getJSONObject(i));
                        ISARRandomInfo randomInfo = new ISARRandomInfo(randomJsonArray.getJSONObject(i));
                        randomInfoList.add(randomInfo);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return randomInfoList;
    }

    /**
     * Returns a two-element list: index 0 is the ISARPersonalInfo built from the whole JSON
     * object, and index 1 is the List<ISARRandomInfo> from its "resource_list" array. Callers must
     * cast each element by its position. Returns null on IO or parse errors, a non-200 status, or
     * a missing "resource_list".
     */
    @Override
    public List<Object> getPersonalInfoList(int pos, int count, String editorId, String language, boolean isReloadCacheFile) {
        List<Object> objectList = null;

        List<ISARRandomInfo> randomInfoList = null;
        ISARPersonalInfo personalInfo = null;
        // editorId becomes the file name directly, so the write below runs only when the resolved
        // path stays inside the cache directory.
        File cacheFile = new File(HDARConstants.APP_CACHE_DIRECTORY + File.separator + editorId);

        if(isReloadCacheFile) {
            // There is no empty check here: a missing cache yields "", which fails to parse and
            // leaves the result null.
            String jsonStr = getJsonCache(cacheFile);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONArray jsonArray = jsonObject.getJSONArray("resource_list");
                int size = jsonArray.length();
                randomInfoList = new ArrayList<>(size);
                for (int i = 0 ;i< size ; i++) {
                    ISARRandomInfo randomInfo = new ISARRandomInfo(jsonArray.getJSONObject(i));
                    randomInfoList.add(randomInfo);
                }
                personalInfo = new ISARPersonalInfo(jsonObject);
                objectList = new ArrayList<>(2);
                objectList.add(personalInfo);
                objectList.add(randomInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getPersonalInfoListUrl());
            request.setHeaderParams(getHttpHeaderPrams());

            // Unlike the GET list calls, these parameters go in a POST body, including editor_id
            // and language.
            Map<String, String> bodyParams = new HashMap<>(5);
            bodyParams.put("imei", HDARConstants.APP_IMEI);
            bodyParams.put("pos", String.valueOf(pos));
            bodyParams.put("count", String.valueOf(count));
            bodyParams.put("editor_id", editorId);
            bodyParams.put("language", language);

            request.setBodyParams(bodyParams);

            try {
                ISARHttpResponseInfo isarHttpResponseInfo = ISARHttpServer.INSTANCE.doPost(request);

                if (200 == isarHttpResponseInfo.getHttpRespCode()) {
                    String jsonStr = isarHttpResponseInfo.getRespStr();

                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONArray jsonArray = jsonObject.getJSONArray("resource_list");

                    int size = jsonArray.length();
                    randomInfoList = new ArrayList<>(size);
                    for (int i = 0 ;i< size ; i++) {
                        ISARRandomInfo randomInfo = new ISARRandomInfo(jsonArray.getJSONObject(i));
                        randomInfoList.add(randomInfo);
                    }
                    personalInfo = new ISARPersonalInfo(jsonObject);
                    // 只缓存第一页
                    if (pos == 0 && isInCacheDirectory(cacheFile)) {
                        // Written only after the whole page has parsed, and only for pos 0.
                        updateJsonCache(cacheFile, jsonStr);
                    }

                    objectList = new ArrayList<>(2);
                    objectList.add(personalInfo);
                    objectList.add(randomInfoList);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return objectList;
    }

    /**
     * Same cache-or-network pattern for praised topics, cached in APP_LAST_FAVORITE_CACHE and
     * requested by GET with imei, pos, count and language as URL parameters. The imei URL
     * parameter is taken from HDARConstants.APP_IMEI.
     */
    @Override
    public List<ISARRandomInfo> getPraiseTopics(int pos, int count, String imei, String language, boolean isReloadCacheFile) {
        List<ISARRandomInfo> randomInfoList = null;


        File historyCache = new File(HDARConstants.APP_LAST_FAVORITE_CACHE);

        if(isReloadCacheFile) {
            String historyJsonStr = getJsonCache(historyCache);
            if (!TextUtils.isEmpty(historyJsonStr)) {
                try {
                    JSONArray randomJsonArray = new JSONArray(historyJsonStr);
                    int size = randomJsonArray.length();
                    randomInfoList = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        Logger.LOGD(TAG + " getRandomInfoList history json:" + randomJsonArray.getJSONObject(i));
                        ISARRandomInfo randomInfo = new ISARRandomInfo(randomJsonArray.getJSONObject(i));
                        randomInfoList.add(randomInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getPraiseTopicsUrl());
            request.setHeaderParams(getHttpHeaderPrams());

            Map<String, String> urlParams = new HashMap<>(4);
            urlParams.put("imei", HDARConstants.APP_IMEI);
            urlParams.put("pos", String.valueOf(pos));
            urlParams.put("count", String.valueOf(count));
            urlParams.put("language", language);

            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo isarHttpResponseInfo = ISARHttpServer.INSTANCE.doGet(request);

                if (200 == isarHttpResponseInfo.getHttpRespCode()) {
                    String historyJsonStr = isarHttpResponseInfo.getRespStr();
                    // 只缓存第一页
                    if(pos == 0){
                        updateJsonCache(historyCache,historyJsonStr);
                    }

                    JSONArray randomJsonArray = new JSONArray(historyJsonStr);
                    int size = randomJsonArray.length();
                    randomInfoList = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        Logger.LOGD(TAG + " getRandomInfoList json:" + randomJsonArray.getJSONObject(i));
                        ISARRandomInfo randomInfo = new ISARRandomInfo(randomJsonArray.getJSONObject(i));
                        randomInfoList.add(randomInfo);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return randomInfoList;
    }

    /**
     * Completes a request built by the caller: it adds the keyless headers, attaches
     * HDARConstants.APP_BEHAVIOR_LOG_FILE as file field "log", and posts it. Returns 200 only for
     * a 200 reply whose JSON "status" is "suc". A null request, any other status, any other body
     * and IO errors all return 0.
     */
    public int postUploadUserLog(ISARHttpRequest request){
        int code = 0;

        if(request == null){
            return code;
        }

        try {
            request.setHeaderParams(getHttpHeaderPramsWithOutKey());
            Map<String, String> filePathParam = new HashMap<>();
            filePathParam.put("log", HDARConstants.APP_BEHAVIOR_LOG_FILE);
            request.setFileParams(filePathParam);

            ISARHttpResponseInfo responseInfo = ISARHttpServer.INSTANCE.doPost(request);
            String responseString;
            if (200 == responseInfo.getHttpRespCode()) {
                try {
                    responseString = responseInfo.getRespStr();
                    JSONObject jsonObject = new JSONObject(responseString);
                    if(jsonObject.has("status") &&jsonObject.getString("status").equals("suc")){
                        code = 200;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code;
    }

}
