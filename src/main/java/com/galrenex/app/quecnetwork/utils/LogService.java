/*
 * Static registry that maps the log interface's class name to a single LogServiceImpl created at
 * class load; get returns that shared object, or null for any other class.
 */
package com.galrenex.app.quecnetwork.utils;

import com.galrenex.app.quecnetwork.logservice.ILogService;
import com.galrenex.app.quecnetwork.logservice.LogServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class LogService {

    private static Map<String, Object> services = new HashMap<String, Object>();

    static {
        services.put(ILogService.class.getName(), new LogServiceImpl());
    }

    public static <T> T get(Class<T> clazz) {
        return (T) services.get(clazz.getName());
    }
}
