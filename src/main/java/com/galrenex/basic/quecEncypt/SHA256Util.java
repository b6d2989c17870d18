/*
 * Lower-cases with Locale.ROOT, so the hex digest is identical on every device locale and compares
 * equal across devices.
 */
package com.galrenex.basic.quecEncypt;

import com.galrenex.basic.common.utils.QuecEncryptUtil;

import java.util.Locale;

/**
 * SHA-256 of a string as lower-case hex, used for request signatures.
 */
public class SHA256Util {

    public static String getSHA256StrJava(String str) {
        return QuecEncryptUtil.encryptSHA256ToString(str).toLowerCase(Locale.ROOT);
    }
}
