/*
 * Flags a repeated tap on the same button id within a time window, 1500 ms by default, using
 * static state shared by all callers.
 */
package com.galrenex.basic.common.utils;

/**
 * 重复点击检查
 */

public class RepeatedClickUtil {

    private static long lastClickTime;
    private static int lastButtonId = -1;
    private static final long DIFF = 1500;

    public static boolean isFastDoubleClick(int buttonId) {
        long diff = DIFF;
        return isFastDoubleClick(buttonId, diff);
    }

    public static boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A repeated tap returns before the state is updated, so the window is counted from the
        // last accepted tap.
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < diff) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
