/*
 * Converts between hex text and byte arrays: each pair of hex digits becomes one byte, and each
 * byte becomes two lowercase digits.
 */
package com.galrenex.basic.common.utils;

public class QuecHexStrBytesUtil {

    public static byte[] hexStr2Bytes(String hexString) {
        if (null == hexString || "".equals(hexString)) {
            return null;
        }
        // Upper-casing lets lowercase input match the uppercase lookup string in charToByte.
        hexString = hexString.toUpperCase();
        // Integer division drops a trailing odd character, so "ABC" yields the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static String bytes2HexStr(byte[] btArry) {
        StringBuilder c = new StringBuilder();
        for (byte mbyte : btArry) {
            String temp = String.format("%02x", mbyte);
            c.append(temp);
        }
        return c.toString();
    }
}
