/*
 * Runs the requests that ISARHttpRequest describes over HttpURLConnection, through a single enum
 * instance. Each public method opens a connection through openConnection. That method appends URL
 * parameters and sets timeouts, redirect handling, headers and a Cookie header from the app's
 * cookie store. The method then either reads the whole reply in readResponse or streams it to a
 * file in saveToFile. readResponse stores each Set-Cookie back into that store under the
 * responding host, so cookies reach later requests to that host and its subdomains.
 */
package com.albeno.sdk.server;

import com.albeno.ar.util.EyegicCookieStore;
import com.albeno.sdk.model.ISARHttpResponseInfo;
import com.albeno.sdk.util.HDARConstants;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import com.albeno.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 功能说明：HTTP请求的执行(HttpURLConnection)
 */
public enum ISARHttpServer {

    /**
     * The instance keeps no mutable fields; the only shared state is the cookie store.
     */
    INSTANCE;

    private static final String TAG = ISARHttpServer.class.getSimpleName();

    /**
     * 15 s to connect and 30 s of waiting for data; going past either throws
     * SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * Written before each part and, with a trailing "--", once at the end of the body.
     */
    private static final String BOUNDARY = "----ISARFormBoundary7MA4YWxkTrZu0gW";
    private static final String LINE_END = "\r\n";

    /**
     * GET请求，url参数拼到query中。网络异常时返回响应码 -1。
     */
    public ISARHttpResponseInfo doGet(ISARHttpRequest request) {
        // Only IOException is caught. Any status, including 404 or 500, comes back as a normal
        // response with its body.
        try {
            HttpURLConnection conn = openConnection(request, "GET");
            return readResponse(conn);
        } catch (IOException e) {
            Logger.LOGW(TAG + " doGet " + request.getUrl() + " failed: " + e);
            ISARHttpResponseInfo info = new ISARHttpResponseInfo();
            // The exception message takes the place of the body text, and no headers are set.
            info.setHttpRespCode(-1);
            info.setRespStr(e.getMessage());
            return info;
        }
    }

    /**
     * POST请求：有文件参数时为multipart，否则为表单
     */
    public ISARHttpResponseInfo doPost(ISARHttpRequest request) throws IOException {
        Logger.LOGD(TAG + " doPost " + request.getCommand() + " " + request.getUrl());
        HttpURLConnection conn = openConnection(request, "POST");
        // Must come before getOutputStream so the connection accepts a request body.
        conn.setDoOutput(true);

        Map<String, String> fileParams = request.getFileParams();
        // A null or empty file map falls back to a URL-encoded form; a null body map then sends an
        // empty body.
        if (fileParams != null && !fileParams.isEmpty()) {
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeMultipart(out, request.getBodyParams(), fileParams);
            out.close();
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(encodeParams(request.getBodyParams()).getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        return readResponse(conn);
    }

    /**
     * DELETE请求，url参数拼到query中
     */
    public ISARHttpResponseInfo doDelete(ISARHttpRequest request) throws IOException {
        HttpURLConnection conn = openConnection(request, "DELETE");
        return readResponse(conn);
    }

    /**
     * 下载到 targetPath，返回HTTP响应码(200时写入文件)
     */
    public int downloadFile(ISARHttpRequest request) throws IOException {
        HttpURLConnection conn = openConnection(request, "GET");
        // Other codes, such as a 3xx when redirects are off, write nothing and leave any existing
        // file untouched.
        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            saveToFile(conn, new File(request.getTargetPath()), request.getARReqListener());
        }
        conn.disconnect();
        return code;
    }

    /**
     * 视频播放器的下载：同 downloadFile，并把进度通知给请求的监听
     */
    public int downloadFileForVideoPlayer(ISARHttpRequest request) throws IOException {
        // Only delegates; progress already comes from saveToFile through the request's listener.
        return downloadFile(request);
    }

    /**
     * 下载m3u8列表中的各个分片到 targetPath 目录，返回分片的本地路径(按列表顺序)
     */
    public List<String> downloadFileForm3u8(ISARHttpRequest request) throws IOException {
        HttpURLConnection conn = openConnection(request, "GET");
        ISARHttpResponseInfo playlist = readResponse(conn);
        // A playlist that does not return 200 gives null rather than an empty list.
        if (playlist.getHttpRespCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }

        List<String> segments = new ArrayList<>();
        // trim removes a trailing \r, so CRLF playlists work. Blank lines and # tags are dropped,
        // and each remaining line is a segment URI: "#EXTINF:10,\nseg0.ts\n" yields [seg0.ts].
        for (String line : playlist.getRespStr().split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                segments.add(line);
            }
        }

        List<String> paths = new ArrayList<>(segments.size());
        URL playlistUrl = new URL(request.getUrl());
        ISARRequestListener listener = request.getARReqListener();
        for (int i = 0; i < segments.size(); i++) {
            // Relative URIs resolve against the playlist URL, so "seg0.ts" beside
            // ".../v/list.m3u8" becomes ".../v/seg0.ts". Absolute URIs are kept as they are.
            URL segmentUrl = new URL(playlistUrl, segments.get(i));
            // The local name is the last segment of the URL path, so any query string is dropped.
            String name = segmentUrl.getPath().substring(segmentUrl.getPath().lastIndexOf('/') + 1);
            File target = new File(request.getTargetPath(), name);

            ISARHttpRequest segmentRequest = new ISARHttpRequest(segmentUrl.toString());
            // A segment request gets the playlist's headers, but no URL parameters and no
            // listener, so byte progress is not reported per segment.
            segmentRequest.setHeaderParams(request.getHeaderParams());
            segmentRequest.setTargetPath(target.getAbsolutePath());
            // The first failed segment ends the whole download with null; files already written
            // stay on disk.
            if (downloadFile(segmentRequest) != HttpURLConnection.HTTP_OK) {
                return null;
            }
            paths.add(target.getAbsolutePath());
            if (listener != null) {
                // Counts finished segments: with 3 segments it reports 33, 66 and 100.
                listener.onProgress((i + 1) * 100 / segments.size());
            }
        }
        return paths;
    }

    /**
     * 不跟随重定向地请求一次，响应头中含重定向地址(Location)
     */
    public ISARHttpResponseInfo getRedirectUrl(ISARHttpRequest request) throws IOException {
        HttpURLConnection conn = openConnection(request, "GET");
        // Overrides the request's own flag, which openConnection has already applied.
        conn.setInstanceFollowRedirects(false);
        return readResponse(conn);
    }

    private HttpURLConnection openConnection(ISARHttpRequest request, String method) throws IOException {
        String url = request.getUrl();
        // Uses & when the URL already has a query: "a?x=1" with {y: 2} gives "a?x=1&y=2".
        String query = encodeParams(request.getUrlParams());
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        Logger.LOGD(TAG + " " + method + " " + url);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(request.isRedirect());

        Map<String, String> headers = request.getHeaderParams();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        // sessions (editor and app-user login) ride on the app's cookie store
        StringBuilder cookies = new StringBuilder();
        // Lower-cased to match the lower-cased domains compared in domainMatches.
        String host = conn.getURL().getHost().toLowerCase(Locale.ROOT);
        // Only the domain is checked, not path, expiry or secure flags. Matching cookies are sent
        // as name=value pairs joined by "; ".
        for (Cookie cookie : EyegicCookieStore.getInstance(HDARConstants.getContext()).getCookies()) {
            if (!domainMatches(host, cookie.getDomain())) {
                continue;
            }
            cookies.append(cookies.length() > 0 ? "; " : "").append(cookie.getName()).append('=').append(cookie.getValue());
        }
        if (cookies.length() > 0) {
            conn.setRequestProperty("Cookie", cookies.toString());
        }
        return conn;
    }

    /**
     * Ignores a leading dot. The host must equal the domain or end with "." plus the domain: for
     * ".b.c", host "a.b.c" matches and "xb.c" does not. A null or empty domain never matches.
     */
    private static boolean domainMatches(String host, String domain) {
        if (domain == null) {
            return false;
        }
        domain = domain.toLowerCase(Locale.ROOT);
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return !domain.isEmpty() && (host.equals(domain) || host.endsWith("." + domain));
    }

    /**
     * Loads status, headers and the whole body into memory, then disconnects, so the returned info
     * needs no open connection.
     */
    private ISARHttpResponseInfo readResponse(HttpURLConnection conn) throws IOException {
        ISARHttpResponseInfo info = new ISARHttpResponseInfo();
        int code = conn.getResponseCode();
        info.setHttpRespCode(code);
        info.setHeaderMap(conn.getHeaderFields());
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // The status line comes under a null key in getHeaderFields, which equalsIgnoreCase
            // handles.
            if (!"Set-Cookie".equalsIgnoreCase(field.getKey())) {
                continue;
            }
            for (String header : field.getValue()) {
                // Keeps only the first name=value pair: "sid=ab=c; Path=/" gives sid and "ab=c".
                // Attributes are ignored, and the domain is always the responding host.
                String[] pair = header.split(";", 2)[0].split("=", 2);
                BasicClientCookie cookie = new BasicClientCookie(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
                cookie.setDomain(conn.getURL().getHost());
                EyegicCookieStore.getInstance(HDARConstants.getContext()).addCookie(cookie);
            }
        }

        // For 400 and above the error stream is read. It can be null, which leaves an empty body,
        // so error replies keep their body without throwing.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
        }
        // Charset from Content-Type, or UTF-8 by default; decoding waits until getRespStr.
        info.setRespBody(bos.toByteArray(), getCharset(conn.getContentType()));
        conn.disconnect();
        Logger.LOGD(TAG + " response " + code + " " + conn.getURL());
        return info;
    }

    private void saveToFile(HttpURLConnection conn, File target, ISARRequestListener listener) throws IOException {
        target.getParentFile().mkdirs();
        // The content length is -1 when unknown, and no progress is reported then.
        long total = conn.getContentLength();
        long done = 0;
        InputStream in = conn.getInputStream();
        FileOutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            done += len;
            if (listener != null && total > 0) {
                // Percent of bytes written: 8192 of 32768 gives 25. Long arithmetic keeps done *
                // 100 from overflowing for files over about 21 MB.
                listener.onProgress((int) (done * 100 / total));
            }
        }
        out.close();
        in.close();
    }

    private void writeMultipart(DataOutputStream out, Map<String, String> bodyParams,
                                Map<String, String> fileParams) throws IOException {
        if (bodyParams != null) {
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                // One part per text field, with a name header and the value; a null value is
                // written as empty.
                out.write(("--" + BOUNDARY + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + LINE_END
                        + (entry.getValue() == null ? "" : entry.getValue()) + LINE_END)
                        .getBytes(StandardCharsets.UTF_8));
            }
        }
        // Files come after all text fields. Each part carries the file's own name and a generic
        // binary type, and its bytes are streamed in 8 KB chunks.
        for (Map.Entry<String, String> entry : fileParams.entrySet()) {
            File file = new File(entry.getValue());
            out.write(("--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END
                    + LINE_END).getBytes(StandardCharsets.UTF_8));
            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 参数编码为 a=1&b=2 (UTF-8)，null值作空串
     */
    private String encodeParams(Map<String, String> params) throws IOException {
        // URLEncoder uses form encoding, so {q: "a b"} gives "q=a+b". Pairs follow the map's
        // iteration order.
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Takes the first charset parameter, whatever its case, and strips quotes: "text/html;
     * Charset=\"GBK\"" gives GBK. With no Content-Type or no charset, UTF-8 is used.
     */
    private String getCharset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    return part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }
}
