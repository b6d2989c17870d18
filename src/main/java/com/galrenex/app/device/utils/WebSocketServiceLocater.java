/*
 * Looks up service implementations by interface name in a static map filled once at class load.
 * getService returns null for any class not registered there.
 */
package com.galrenex.app.device.utils;

import com.galrenex.app.websocket.deviceservice.IWebSocketService;
import com.galrenex.app.websocket.deviceservice.IWebSocketServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class WebSocketServiceLocater {

    private static Map<String, Object> services = new HashMap<>();

    static {
        services.put(IWebSocketService.class.getName(), new IWebSocketServiceImpl());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) services.get(clazz.getName());
    }

}
