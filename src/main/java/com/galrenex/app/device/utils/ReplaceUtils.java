/*
 * Renames productKey to pk and deviceKey to dk, either as keys of a parameter map or as text in a
 * JSON string.
 */
package com.galrenex.app.device.utils;

import java.util.Map;

public class ReplaceUtils {


    public static Map<String, String> replaceDkAndPk(
            Map<String, String> newParams) {
        // The given map is changed in place and returned. A key whose value is null is left as it
        // is.
        if (newParams.get("productKey") != null) {
            String pk = newParams.get("productKey");
            newParams.remove("productKey");
            newParams.put("pk", pk);
        }
        if (newParams.get("deviceKey") != null) {
            String dk = newParams.get("deviceKey");
            newParams.remove("deviceKey");
            newParams.put("dk", dk);
        }
        return newParams;
    }


    public static String replaceDkAndPk(
            String json) {
        // Every occurrence is replaced, values included, so "productKeyList" becomes "pkList".
        if(json.contains("productKey")){
            json = json.replace("productKey","pk");
        }

        if(json.contains("deviceKey")){
            json = json.replace("deviceKey","dk");
        }
        return json;
    }

}
