/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding. Each overload builds
 * a new Cipher on every call. The key comes either from a string's UTF-8 bytes or from raw bytes,
 * and the IV always comes from a string.
 */
package com.galrenex.basic.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密的工具类
 */
public class QuecAESUtils {
    /**
     * For AES the encoded key must be 16, 24 or 32 bytes long and the IV exactly 16 bytes, or
     * Cipher.init throws.
     */
    public static final String KEY="YOUR_AES_KEY_16B";
    public static final String IV="YOUR_AES_IV_16B_";

    public static byte[] encrypt(byte[] content, String password, String iv) throws Exception {
        byte[] raw = password.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is encoded with the platform default charset, while the key uses UTF-8
        // explicitly; on Android the default charset is UTF-8.
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        return cipher.doFinal(content);
    }

    public static byte[] encrypt(byte[] content, byte[] raw, String iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        return cipher.doFinal(content);
    }


    /**
     * Decryption needs the same key and IV that encrypted the content; a mismatch or corrupted
     * input usually fails the padding check in doFinal and throws.
     */
    public static byte[] decrypt(byte[] content, String password, String iv) throws Exception {
        byte[] raw = password.getBytes("utf-8");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        return cipher.doFinal(content);
    }

    public static byte[] decrypt(byte[] content, byte[] pwd, String iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(pwd, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        return cipher.doFinal(content);
    }
}
