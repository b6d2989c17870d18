/*
 * Formats a byte array as text with a leading space before each byte, written as two uppercase hex
 * digits.
 */
package com.galrenex.sdk.mqtt.channel.utils;

public class HexUtils {
    /**
     * 将byte数组转换成指定的字符串
     */
    public static String bytesToString(byte[] bytes) {
        if (null == bytes) return null;
        String str = "";
        for (int i = 0; i < bytes.length; i++) {
            // Negative bytes print unsigned, e.g. {0x0A, -1} gives " 0A FF". An empty array gives
            // "", and null gives null.
            str += String.format(" %02X", bytes[i]);
        }
        return str;
    }
}
