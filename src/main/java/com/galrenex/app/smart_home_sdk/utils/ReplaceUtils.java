/*
 * Renames the productKey and deviceKey parameters to pk and dk, either as map keys or as text
 * inside a string.
 */
package com.galrenex.app.smart_home_sdk.utils;

import java.util.Map;

public class ReplaceUtils {

    /**
     * Changes the given map in place and returns that same map; an entry whose value is null keeps
     * its original key.
     */
    public static Map<String, String> replaceDkAndPk(Map<String, String> queryPrams) {

        if (queryPrams.get("productKey") != null) {
            String pkValue = queryPrams.get("productKey");
            queryPrams.remove("productKey");
            queryPrams.put("pk", pkValue);
        }

        if (queryPrams.get("deviceKey") != null) {
            String dkValue = queryPrams.get("deviceKey");
            queryPrams.remove("deviceKey");
            queryPrams.put("dk", dkValue);
        }
        return queryPrams;
    }

    /**
     * String.replace swaps every occurrence, including ones inside values, so
     * "productKey=a&deviceKey=b" becomes "pk=a&dk=b".
     */
    public static String replaceDkAndPk(String queryPrams) {

        if (queryPrams.contains("productKey")) {
            String pkValue = "productKey";
            queryPrams = queryPrams.replace(pkValue, "pk");
        }

        if (queryPrams.contains("deviceKey")) {
            String dkValue = "deviceKey";
            queryPrams = queryPrams.replace(dkValue, "dk");
        }
        return queryPrams;
    }
}
