/*
 * Builds 16-character strings by drawing each character independently from a 62-character alphabet
 * with one shared SecureRandom.
 */
package com.galrenex.basic.quecEncypt;

import java.security.SecureRandom;

/**
 * Random strings used as request nonces and AES key seeds.
 */
public class RandomUtil {
    /**
     * 62 symbols over 16 positions give 62^16 possible strings; nextInt(CHARS.length()) picks each
     * index uniformly in 0..61.
     */
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomLen16() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
