/*
 * Converts loosely typed values to long or double, returning 0 instead of throwing when the input
 * is null, of another type or not a number.
 */
package com.galrenex.app.device.utils;

/**
 * @todo 数字转换
 */
public class NumberConvertUtil {
    /**
     * 对象转换
     * @param obj
     * @return
     */
    public static long numberToLong(Object obj){
        // Double and Float are truncated toward zero, so 3.6 gives 3 and -3.6 gives -3. Any other
        // boxed type, such as Short, falls through to 0.
        try {
            if (obj instanceof Double) {
                return Double.valueOf((Double) obj).longValue();
            } else if (obj instanceof Float) {
                return Float.valueOf((Float) obj).longValue();
            } else if (obj instanceof Integer) {
                return Integer.valueOf((Integer) obj).longValue();
            } else if (obj instanceof Long) {
                return (Long) obj;
            } else if (obj instanceof String) {
                return  strToLong((String) obj);
            }
        }catch (Exception e){}
        return 0;
    }

    /**
     * 字符串转long
     * @param number
     * @return
     */
    public static long strToLong(String number) {
        if (number==null){return 0;}
        long res = 0;
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            try {
                // A decimal string is rounded instead, so "3.6" gives 4, unlike a Double 3.6 in
                // numberToLong. Text that is no number leaves res at 0.
                res = Math.round(Double.parseDouble(number));
            } catch (NumberFormatException e1) {
            }
        }
        return res;

    }

    /**
     * 字符串转double
     * @param number
     * @return
     */
    public static double strToDouble(String number) {
        if (number==null){return 0;}
        double res = 0;
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {}
        return res;

    }

}
