/*
 * Small stateless string helpers: MD5 hex digest, newline flattening, e-mail and URL checks, and a
 * compact timestamp.
 */
package com.albeno.sdk.util;

import android.webkit.URLUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class HDARStringUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * 32位小写MD5(UTF-8)
     */
    public static String getMD5(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(str.getBytes(StandardCharsets.UTF_8));
            for (byte b : result) {
                // Masking gives a value from 0 to 255, so each of the 16 digest bytes prints as
                // exactly two digits. For example, 0x0A becomes "0a", which makes 32 characters in
                // all.
                sb.append(String.format("%02x", b & 0xFF));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 换行替换为空格
     */
    public static String replaceWithSpace(String str) {
        // "\r\n" comes first among the alternatives, so a Windows line break becomes one space
        // rather than two.
        return str.replaceAll("\\r\\n|\\r|\\n", " ");
    }

    public static boolean checkEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * 当前时间，如 20240131235959
     */
    public static String currentTimeToString() {
        // A fixed locale keeps the output independent of the device's default locale.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * 是否为http/https地址
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
