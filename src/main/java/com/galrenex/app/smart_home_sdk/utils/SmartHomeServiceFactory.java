/*
 * Gives out one shared factory that returns service instances registered under their interface
 * names when the class loads.
 */
package com.galrenex.app.smart_home_sdk.utils;

import com.galrenex.app.smart_home_sdk.service.ISmartHomeService;
import com.galrenex.app.smart_home_sdk.service.ISmartHomeServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class SmartHomeServiceFactory {
    /**
     * Keyed by the fully qualified interface name; the static block fills in its only entry.
     */
    private static Map<String, Object> services = new HashMap<>();

    private static SmartHomeServiceFactory instance = null;

    static {
        services.put(ISmartHomeService.class.getName(), new ISmartHomeServiceImpl());
        instance = new SmartHomeServiceFactory();
    }

    private SmartHomeServiceFactory() {
    }

    public static SmartHomeServiceFactory getInstance() {
        return instance;
    }

    public <T> T getService(Class<T> clz) {
        try {
            // Returns null for a class with no registration.
            return (T) services.get(clz.getName());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
