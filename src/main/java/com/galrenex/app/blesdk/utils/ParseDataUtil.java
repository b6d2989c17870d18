/*
 * Walks Bluetooth advertising data as length-type-value records, where the length byte counts the
 * type byte plus the payload, and returns the payload of the first manufacturer-specific record
 * (type 0xFF). Null or empty input gives null; no match or a malformed record gives an empty
 * array.
 */
package com.galrenex.app.blesdk.utils;

public class ParseDataUtil {
    public static byte[] getByte(byte[] manufacturerData) {
        if (manufacturerData == null || manufacturerData.length == 0) {
            return null;
        }
        byte[] result = new byte[]{};
        int i = 0;
        while (i < manufacturerData.length) {
            //首位表示长度位
            //如果下一位是特定码时结束
            int length = manufacturerData[i] & 0xff;
            int nextIndex = i + 1;
            if (nextIndex >= manufacturerData.length) {
                break;
            }
            int type = manufacturerData[nextIndex] & 0xff;
            if (type == 0xff) {
                // The record must have a type byte and fit inside the array; otherwise the walk
                // stops with an empty result.
                if (length < 1 || i + 1 + length > manufacturerData.length) {
                    break;
                }
                // Example: for 02 01 06 03 FF AA BB, the first record is skipped to index 3
                // (0+2+1), FF is found there, 3+1+3 is within 7, and the two bytes AA BB are
                // copied from index 5.
                byte[] newByte = new byte[length - 1];
                i = i + 2;
                System.arraycopy(manufacturerData, i, newByte, 0, newByte.length);
                result = newByte;
                break;
            } else {
                i = i + length;
                // A zero length byte ends the walk instead of stepping one byte forward.
                if (length == 0) {
                    break;
                }
                i = i + 1;
            }


        }
        return result;
    }
}
