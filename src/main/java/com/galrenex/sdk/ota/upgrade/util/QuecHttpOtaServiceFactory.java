/*
 * A singleton registry that maps an interface's class name to one shared implementation. The
 * static block registers IQuecHttpOtaServiceImpl under IQuecHttpOtaService, so every lookup for
 * that interface returns the same object.
 */
package com.galrenex.sdk.ota.upgrade.util;

import com.galrenex.sdk.ota.upgrade.service.IQuecHttpOtaService;
import com.galrenex.sdk.ota.upgrade.service.IQuecHttpOtaServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class QuecHttpOtaServiceFactory {
    private static Map<String, Object> services = new HashMap<>();

    static {
        services.put(IQuecHttpOtaService.class.getName(), new IQuecHttpOtaServiceImpl());
    }

    private QuecHttpOtaServiceFactory() {
    }

    private static QuecHttpOtaServiceFactory instance = new QuecHttpOtaServiceFactory();

    public static QuecHttpOtaServiceFactory getInstance() {
        return instance;
    }

    public <T> T getService(Class<T> clazz) {
        try {
            // An unregistered class gives null. The cast is unchecked, so a wrong type fails only
            // where the caller uses the result.
            return (T) services.get(clazz.getName());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
