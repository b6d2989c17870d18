/*
 * Locale.ROOT keeps the lower-casing independent of the device's default locale, so the same
 * string gives the same 32 characters on every device.
 */
package com.galrenex.basic.quecEncypt;

import com.galrenex.basic.common.utils.QuecEncryptUtil;

import java.util.Locale;

/**
 * MD5 of a string as 32 lower-case hex characters.
 */
public class MD5STo16Byte {

    public static String getMD5Str32(String str) {
        return QuecEncryptUtil.encryptMD5ToString(str).toLowerCase(Locale.ROOT);
    }
}
