/*
 * Computes the lowercase hex MD5 of an installed package's first signing certificate, used as an
 * app identity string; getSignMd5Str fetches the certificate through PackageManager and toMd5Hex
 * hashes and formats it.
 */
package com.albeno.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用于生成签名串
 */
public class ISARSignUtil {

    /**
     * Returns an empty string when the package is not found.
     */
    public static String getSignMd5Str(Context context, String packageName) {
        String signMd5Str = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo sysinfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, even if the package has several signers.
            signMd5Str = toMd5Hex(sysinfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return signMd5Str;
    }

    /**
     * Returns 32 hex characters for the 16-byte digest, or an empty string if MD5 is unavailable.
     */
    private static String toMd5Hex(byte[] byteArr) {
        StringBuffer md5str = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(byteArr);
            byte[] digestResult = digest.digest();
            for (int i = 0; i < digestResult.length; i++) {
                // 0xFF & turns a signed byte into 0 to 255 (for example -1 becomes 255, "ff");
                // single-digit values like 0x0A give "a" and are padded to "0a" to keep two
                // characters per byte.
                if (Integer.toHexString(0xFF & digestResult[i]).length() == 1) {
                    md5str.append("0").append(Integer.toHexString(0xFF & digestResult[i]));
                } else {
                    md5str.append(Integer.toHexString(0xFF & digestResult[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5str.toString();
    }
}
