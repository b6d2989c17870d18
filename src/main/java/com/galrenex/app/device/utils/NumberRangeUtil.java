/*
 * Caps the value at max first, then lifts it to min. For example, limit(12, 0, 10) gives 10 and
 * limit(-3, 0, 10) gives 0; when min is above max, min wins.
 */
package com.galrenex.app.device.utils;

/**
 * Clamps a number into [min, max].
 */
public class NumberRangeUtil {
    public static long limit(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double limit(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
