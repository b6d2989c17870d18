/*
 * Computes SHA-256 digests of UTF-8 text or raw bytes and renders them as lowercase hex, logging
 * any failure and returning an empty string in that case.
 */
package com.galrenex.sdk.iot.channel.kit.util;

import com.galrenex.basic.queclog.QLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SHA256Util {
    private static final String TAG = "SHA256Util";

    /**
     * sha256摘要
     *
     * @param content 内容
     * @return 十六进制摘要，失败时返回空串
     */
    public static String digest(String content) {
        // Any exception, including a NullPointerException for null content, is logged and turned
        // into the empty-string result.
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(content.getBytes(StandardCharsets.UTF_8));
            return byte2Hex(messageDigest.digest());
        } catch (Exception e) {
            QLog.e(TAG, e);
        }
        return "";
    }


    /**
     * sha256摘要
     *
     * @param content 内容
     * @return 十六进制摘要，失败时返回空串
     */
    public static String digest(byte[] content) {
        // Works like the String overload but hashes the bytes as given, with no charset step.
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(content);
            return byte2Hex(messageDigest.digest());
        } catch (Exception e) {
            QLog.e(TAG, e);
        }
        return "";
    }

    /**
     * 二进制转十六进制
     *
     * @param sign 二进制
     * @return 十六进制字符串
     */
    private static String byte2Hex(byte[] sign) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < sign.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff"; a single digit such as "a" for 10 is padded to "0a", which keeps the 32
            // digest bytes at 64 characters.
            String hex = Integer.toHexString(0xFF & sign[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

}
