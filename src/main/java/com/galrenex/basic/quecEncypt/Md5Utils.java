/*
 * substring(8, 24) keeps characters 8 through 23, dropping 8 hex characters from each end.
 */
package com.galrenex.basic.quecEncypt;

/**
 * 16-character MD5: the middle 16 hex characters of the 32-character digest.
 */
public class Md5Utils {

    public static String md5By16(String str) {
        return MD5STo16Byte.getMD5Str32(str).substring(8, 24);
    }
}
