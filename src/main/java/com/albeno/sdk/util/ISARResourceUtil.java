/*
 * Fetches lists of resource items from an HTTP server and keeps recent results in small text files
 * under the app's external files folder, so later calls can show them without the network. Each
 * public getter takes an isCache flag: true reads and parses the JSON saved in its cache file,
 * while false builds an ISARHttpRequest with the shared header map, sends it through
 * ISARHttpServer.INSTANCE and, on HTTP 200, may overwrite that file before parsing the body into
 * ISARRandomInfo objects. The device id, package name, app key, app id and signature MD5 are
 * resolved once in the constructor and reused by every request. Caught exceptions are printed
 * rather than thrown, and a result that was never built comes back as null.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.model.ISARPersonalInfo;
import com.albeno.sdk.model.ISARRandomInfo;
import com.albeno.sdk.server.ISARHttpRequest;
import com.albeno.sdk.server.ISARHttpServer;
import com.albeno.sdk.server.ISARHttpServerURL;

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
 *  与 服务器交互，接口接口数据 工具类
 */
public class ISARResourceUtil {
    /**
     * Root for all paths below: sdkDir is appFilesDir/isarsdk and cacheDir is sdkDir/cache, and
     * each cache file sits directly in cacheDir.
     */
    private String appFilesDir; //应用自己的文件目录
    private String sdkDir; //SDK顶级目录
    private String cacheDir; //缓存目录
    private String lastRandomFile; //最近缓存随机数据文件路径
    private String lastAccountResourceFile; //最近缓存公众号发布资源文件路径
    private String lastFavoriteFile; //最近缓存喜欢的专题
    private String lastSearchFile; //最近缓存的热词搜索
    private String lastTipImageFile; //提示动画的最新缓存数据文件

    /**
     * Sent as the imei header on every request and, for some calls, also as a URL or body
     * parameter.
     */
    private String deviceId; //当前设备id(优先取IMEI，其次取androidId)
    private String appId; //开发者账号ApplicationId
    private String packageName; //当前应用包名
    private String appKey; //开发者账号App Key
    private String signMd5; //当前应用签名md5

    /**
     * Resolves every path and identity field up front, so each getter only reads these fields and
     * never touches the Context again.
     */
    public ISARResourceUtil(Context context) {
        this.appFilesDir = context.getExternalFilesDir(null).getAbsolutePath();
        this.sdkDir = this.appFilesDir + File.separator + "isarsdk";
        this.cacheDir = this.sdkDir + File.separator + "cache";
        this.lastRandomFile = this.cacheDir + File.separator + "last_random.txt";
        this.lastAccountResourceFile = this.cacheDir + File.separator + "last_account_resource.txt";
        this.lastFavoriteFile = this.cacheDir + File.separator + "last_favorite.txt";
        this.lastSearchFile = this.cacheDir + File.separator + "last_search.txt";
        this.lastTipImageFile = this.cacheDir + File.separator + "last_tip_image.txt";

        PackageManager pm = context.getPackageManager();

        try {
            //获取设备imei，若获不到，则取androidId代替
            this.deviceId = ISARDeviceUtil.getDeviceId(context);
            // Fallback chain: IMEI, then Android id, then the current time in milliseconds, so in
            // the last case the id differs between instances.
            if (null == this.deviceId) {
                this.deviceId = ISARDeviceUtil.getAndroidId(context);

                if (null == this.deviceId) {
                    this.deviceId = String.valueOf(System.currentTimeMillis());
                }
            }

            // The package name is looked up again through PackageManager and then used to find the
            // signing certificate for signMd5.
            this.packageName = pm.getPackageInfo(context.getPackageName(), 0).packageName;

            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // Both keys come from the application's meta-data entries in the manifest.
            this.appKey = metaData.getString("com.mitazo.www.app_key");
            this.appId = metaData.getString("com.mitazo.www.app_id");

            this.signMd5 = ISARSignUtil.getSignMd5Str(context, this.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one page of account resources; with isCache it ignores index and count and returns
     * whatever page 0 was last saved.
     */
    public List<ISARRandomInfo> getAccountResourceList(int index, int count, boolean isCache) {
        List<ISARRandomInfo> resourceInfoList = null;

        File file = new File(this.lastAccountResourceFile);

        if (isCache) {
            String jsonStr = this.readFileText(file);
            // readFileText returns an empty string for a missing file, so a cache miss returns
            // null instead of an empty list.
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONArray ja = new JSONArray(jsonStr);
                    int len = ja.length();
                    resourceInfoList = new ArrayList<ISARRandomInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        resourceInfoList.add(new ISARRandomInfo(jo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getAccountResourceListUrl());

            //请求头参数
            Map<String, String> headerParams = this.getHeaderParams();
            request.setHeaderParams(headerParams);

            //url参数
            Map<String, String> urlParams = new HashMap<String, String>();
            // Unlike the other getters, this request sends the device id only in the header, not
            // in the URL parameters.
            urlParams.put("pos", String.valueOf(index));
            urlParams.put("count", String.valueOf(count));

            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo respInfo = ISARHttpServer.INSTANCE.doGet(request);

                // Any other status code leaves the result null without touching the cache file.
                if (200 == respInfo.getHttpRespCode()) {
                    String jsonStr = respInfo.getRespStr();

                    // Only the first page is saved, so the cache always holds page 0; for example,
                    // index=20, count=20 fetches items 20 to 39 and leaves the file unchanged.
                    if (index == 0) { //首页缓存
                        this.writeFileText(file, jsonStr);
                    }

                    // The body is written before it is parsed, so a body that fails to parse still
                    // replaces the previous cache.
                    JSONArray ja = new JSONArray(jsonStr);
                    int len = ja.length();
                    resourceInfoList = new ArrayList<ISARRandomInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        resourceInfoList.add(new ISARRandomInfo(jo));
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return resourceInfoList;
    }

    /**
     * Result is a two-element list: element 0 is the ISARPersonalInfo and element 1 is the List of
     * ISARRandomInfo; it is null on any failure. The cache file is named by editor_id directly,
     * and a fetched first page is written to it.
     */
    public List<Object> getPersonalInfoList(int index, int count, String editor_id, String language, boolean isCache) {
        List<Object> resultList = null;
        List<ISARRandomInfo> resourceInfoList = null;
        ISARPersonalInfo personalInfo = null;

        // One cache file per editor, named by the editor_id string itself.
        File file = new File(this.cacheDir + File.separator + editor_id);

        if (isCache) {
            String jsonStr = this.readFileText(file);
            try {
                // No emptiness check here: a missing cache file reads as an empty string, the
                // JSONObject constructor throws, and the caught exception leaves the result null.
                JSONObject respJo = new JSONObject(jsonStr);
                JSONArray ja = respJo.getJSONArray("resource_list");

                int len = ja.length();
                resourceInfoList = new ArrayList<ISARRandomInfo>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    resourceInfoList.add(new ISARRandomInfo(jo));
                }

                // The same response object feeds both the personal info and, through
                // resource_list, the item list.
                personalInfo = new ISARPersonalInfo(respJo);

                resultList = new ArrayList<Object>(2);
                resultList.add(personalInfo);
                resultList.add(resourceInfoList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getPersonalInfoListUrl());

            //请求头参数
            Map<String, String> headerParams = this.getHeaderParams();
            request.setHeaderParams(headerParams);

            //请求体参数
            Map<String, String> bodyParams = new HashMap<String, String>(5);
            bodyParams.put("imei", this.deviceId);
            bodyParams.put("pos", String.valueOf(index));
            bodyParams.put("count", String.valueOf(count));
            bodyParams.put("editor_id", editor_id);
            bodyParams.put("language", language);
            request.setBodyParams(bodyParams);

            try {
                ISARHttpResponseInfo respInfo = ISARHttpServer.INSTANCE.doPost(request);

                if (200 == respInfo.getHttpRespCode()) {
                    String jsonStr = respInfo.getRespStr();

                    JSONObject respJo = new JSONObject(jsonStr);
                    JSONArray ja = respJo.getJSONArray("resource_list");

                    int len = ja.length();
                    resourceInfoList = new ArrayList<ISARRandomInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        resourceInfoList.add(new ISARRandomInfo(jo));
                    }

                    personalInfo = new ISARPersonalInfo(respJo);
                    // 首页缓存, kept only when the editor_id names a file right in the cache folder
                    if (index == 0 && new File(this.cacheDir).equals(file.getParentFile())) {
                        this.writeFileText(file, jsonStr);
                    }

                    // Element order matters to callers: index 0 is the personal info, index 1 the
                    // list.
                    resultList = new ArrayList<Object>(2);
                    resultList.add(personalInfo);
                    resultList.add(resourceInfoList);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return resultList;
    }

    /**
     * Favourite topics share one cache file whatever the editor or language, so switching language
     * keeps showing the previous language's cached list until a fetch succeeds.
     */
    public List<ISARRandomInfo> getPraiseTopics(int index, int count, String editorId, String language, boolean isCache) {
        List<ISARRandomInfo> randomInfoList = null;

        File file = new File(this.lastFavoriteFile);

        if (isCache) {
            String jsonStr = this.readFileText(file);
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONArray ja = new JSONArray(jsonStr);
                    int len = ja.length();
                    randomInfoList = new ArrayList<ISARRandomInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        randomInfoList.add(new ISARRandomInfo(jo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getPraiseTopicsUrl());

            //请求头参数
            Map<String, String> headerParams = this.getHeaderParams();
            request.setHeaderParams(headerParams);

            //url参数
            Map<String, String> urlParams = new HashMap<String, String>(4);
            urlParams.put("imei", this.deviceId);
            urlParams.put("pos", String.valueOf(index));
            urlParams.put("count", String.valueOf(count));
            // Language goes only into the URL, not into the cache file name.
            urlParams.put("language", language);

            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo respInfo = ISARHttpServer.INSTANCE.doGet(request);

                if (200 == respInfo.getHttpRespCode()) {
                    String jsonStr = respInfo.getRespStr();

                    // Unlike the other getters, every successful page is saved, so the cache holds
                    // the most recently fetched page, not necessarily page 0.
                    this.writeFileText(file, jsonStr);

                    JSONArray ja = new JSONArray(jsonStr);
                    int len = ja.length();
                    randomInfoList = new ArrayList<ISARRandomInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        randomInfoList.add(new ISARRandomInfo(jo));
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return randomInfoList;
    }

    /**
     * Passing any vararg turns this into a search: the cache is bypassed and only params[0] is
     * sent as search_key. Search results are never written to the random-list cache.
     */
    public List<ISARRandomInfo> getRandomInfoList(int pos, int count, boolean isCache, String... params) {
        List<ISARRandomInfo> randomInfoList = null;

        File file = new File(this.lastRandomFile);

        // A call with any vararg, even one whose value is null, counts as a search.
        boolean existSearchKey = params.length > 0;

        // A search always goes to the network, even when isCache is true.
        if (isCache && !existSearchKey) {
            String jsonStr = this.readFileText(file);
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    JSONArray ja = new JSONArray(jsonStr);
                    int len = ja.length();
                    randomInfoList = new ArrayList<ISARRandomInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        randomInfoList.add(new ISARRandomInfo(jo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ISARHttpRequest request = new ISARHttpRequest(ISARHttpServerURL.getRandomInfoListUrl());

            //请求头参数
            Map<String, String> headerParams = this.getHeaderParams();
            request.setHeaderParams(headerParams);

            //url参数
            Map<String, String> urlParams = new HashMap<String, String>(4);
            urlParams.put("imei", this.deviceId);
            urlParams.put("pos", String.valueOf(pos));
            urlParams.put("count", String.valueOf(count));

            if (existSearchKey) {
                // Extra varargs after the first are ignored.
                urlParams.put("search_key", params[0]);
            }

            request.setUrlParams(urlParams);

            try {
                ISARHttpResponseInfo respInfo = ISARHttpServer.INSTANCE.doGet(request);

                if (200 == respInfo.getHttpRespCode()) {
                    String jsonStr = respInfo.getRespStr();

                    // For example, pos=0 with no search key saves the body; pos=0 with a search
                    // key does not, so the cached list stays the unfiltered first page.
                    if (pos == 0 && !existSearchKey) { //首页缓存
                        this.writeFileText(file, jsonStr);
                    }

                    JSONArray ja = new JSONArray(jsonStr);
                    int len = ja.length();
                    randomInfoList = new ArrayList<ISARRandomInfo>(len);
                    for (int i = 0; i < len; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        randomInfoList.add(new ISARRandomInfo(jo));
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        return randomInfoList;
    }

    /**
     * 获取http客户端请求头参数
     *
     * @return 请求头参数Map
     */
    private Map<String, String> getHeaderParams() {
        // Built fresh for each request, so callers may change the returned map freely.
        Map<String, String> headerParams = new HashMap<String, String>();
        // The device id is both a header and, in most calls, a parameter; the server receives it
        // in two places.
        headerParams.put("imei", this.deviceId);
        headerParams.put("User-Agent", HDARConstants.USER_AGENT);
        headerParams.put("version", HDARConstants.SDK_VERSION);

        return headerParams;
    }

    /**
     * 覆盖式文件写入
     */
    private void writeFileText(File file, String str) {
        // A null or empty body is never written, so the previous cache file survives an empty
        // response.
        if (!TextUtils.isEmpty(str)) {
            if (file.exists()) {
                // Deleting first turns the append-mode writer below into a full overwrite.
                file.delete();
            }

            try {
                FileWriter fw = new FileWriter(file, true);
                fw.write(str);
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取文本文件
     */
    private String readFileText(File file) {
        // Stays empty when the file is missing or unreadable, which callers treat as no cache.
        String str = "";
        FileInputStream fin = null;
        ByteArrayOutputStream bos = null;
        try {
            fin = new FileInputStream(file);

            // Reads in 8 KB chunks into memory, so the whole file is held at once; the cache files
            // are expected to be small JSON texts.
            byte[] buf = new byte[8 * 1024];
            int len = 0;
            bos = new ByteArrayOutputStream();
            while ((len = fin.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }

            fin.close();
            // Bytes are decoded with the platform default charset.
            str = bos.toString();
            bos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }
}
