/*
 * Turns plain text into Base64 ciphertext in one static call, passing key and IV through to
 * QuecAESUtils unchanged.
 */
package com.galrenex.basic.quecEncypt;

import android.util.Base64;

import com.galrenex.basic.common.utils.QuecAESUtils;

import java.nio.charset.StandardCharsets;

/**
 * AES/CBC/PKCS5Padding (QuecAESUtils) of a string with a 16-character key and IV; the result is
 * Base64 text.
 */
public class AESUtils {

    /**
     * NO_WRAP yields one line with no trailing newline, ready for a header or JSON field; a null
     * src throws NullPointerException before any encryption.
     */
    public static String Encrypt(String src, String key, String iv) throws Exception {
        byte[] encrypted = QuecAESUtils.encrypt(src.getBytes(StandardCharsets.UTF_8), key, iv);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
