/*
 * Static registry that maps an interface's class name to a single instance. It is filled once at
 * class load with a new MultiConnectionBleServiceImpl under the IBleMultiConnectionService name.
 */
package com.galrenex.app.blesdk.utils;

import com.galrenex.app.blesdk.bleservice.IBleMultiConnectionService;
import com.galrenex.app.blesdk.bleservice.MultiConnectionBleServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class BleMultiConnectionServiceLocater {

    private static Map<String, Object> services = new HashMap<>();

    static {
        services.put(IBleMultiConnectionService.class.getName(), new MultiConnectionBleServiceImpl());
    }

    /**
     * Returns null for any class that is not registered; because the cast is unchecked, a wrong T
     * fails only where the result is used.
     */
    public static <T> T getService(Class<T> tClass) {
        return (T) services.get(tClass.getName());
    }
}
