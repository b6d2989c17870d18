/*
 * Same registry pattern, holding one IBleServiceImpl under IBleService. Loading this class
 * therefore constructs the implementation, which in turn fetches the shared multi-connection
 * service.
 */
package com.galrenex.app.blesdk.utils;

import com.galrenex.app.blesdk.bleservice.IBleService;
import com.galrenex.app.blesdk.bleservice.IBleServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class BleServiceLocater {

    private static Map<String, Object> services = new HashMap<>();

    static {
        services.put(IBleService.class.getName(), new IBleServiceImpl());
    }

    public static <T> T getService(Class<T> tClass) {
        return (T) services.get(tClass.getName());
    }
}
