/*
 * String inputs are encoded as UTF-8 before hashing, and every digest goes through digest and then
 * toHex. encryptAES and hash turn their failures into null, while digest turns a missing algorithm
 * into an unchecked exception.
 */
package com.galrenex.basic.common.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest and AES helpers: string digests come back as upper-case hex, file hashes as lower-case hex.
 */
public class QuecEncryptUtil {

    /**
     * MD5 yields 16 bytes, so the result is 32 hex characters; the SHA-256 string form gives 64.
     */
    public static String encryptMD5ToString(String data) {
        return toHex(digest(data.getBytes(StandardCharsets.UTF_8), "MD5"), true);
    }

    public static String encryptSHA256ToString(String data) {
        return toHex(encryptSHA256(data.getBytes(StandardCharsets.UTF_8)), true);
    }

    public static byte[] encryptSHA256(byte[] data) {
        return digest(data, "SHA-256");
    }

    /**
     * AES with the given transformation (e.g. "AES/CBC/PKCS5Padding"); null when encryption fails.
     */
    public static byte[] encryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // A key that is not 16, 24 or 32 bytes long, or an IV the mode cannot use, throws a
            // GeneralSecurityException, which becomes null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Hash of a file's content, algorithm "md5" or "sha256"; null when the file cannot be read.
     */
    public static String hash(String path, String algorithm) {
        try (InputStream in = new FileInputStream(path)) {
            // Any algorithm other than "sha256", in any case, falls back to MD5; "SHA-1", for
            // example, gives an MD5 hash.
            MessageDigest md = MessageDigest.getInstance("sha256".equalsIgnoreCase(algorithm) ? "SHA-256" : "MD5");
            // The file is read in 8192-byte chunks, so a large file is never held in memory whole.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest(), false);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static byte[] digest(byte[] data, String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-256 are required on every Java platform, so this is not expected for the
            // two names used here.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes, boolean upperCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter prints a negative byte as its unsigned value, so -1 becomes "FF" and 10
            // becomes "0A"; two digits per byte keep the length fixed.
            sb.append(String.format(upperCase ? "%02X" : "%02x", b));
        }
        return sb.toString();
    }
}
