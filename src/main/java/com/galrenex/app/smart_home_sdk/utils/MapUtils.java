/*
 * Puts a value into a string map only when it is neither null nor empty, so blank parameters are
 * dropped.
 */
package com.galrenex.app.smart_home_sdk.utils;

import android.text.TextUtils;

import java.util.Map;

public class MapUtils {
    public static void setMapValue(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

}
