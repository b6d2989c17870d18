/*
 * Maps upper-case HTTP method names to xUtils HttpMethod values, built once when the class loads;
 * lookups are case-sensitive, so "get" or "HEAD" yields null.
 */
package com.galrenex.app.quecnetwork.utils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;

public class CheckMethodMap {

    private static Map<String, HttpMethod> useMap;

    static {
        useMap = new HashMap<String, HttpMethod>();
        useMap.put("GET", HttpMethod.GET);
        useMap.put("POST", HttpMethod.POST);
        useMap.put("PUT", HttpMethod.PUT);
        useMap.put("PATCH", HttpMethod.PATCH);
        useMap.put("DELETE", HttpMethod.DELETE);
    }

    public static Map<String, HttpMethod> getCheckMap() {
        // Returns the shared map itself, not a copy.
        return useMap;
    }
}
