/*
 * Static registry mapping an interface's class name to one shared implementation, filled once when
 * the class loads.
 */
package com.galrenex.app.websocket.utils;

import com.galrenex.app.websocket.deviceservice.IWebSocketService;
import com.galrenex.app.websocket.deviceservice.IWebSocketServiceImpl;

import java.util.HashMap;
import java.util.Map;

public class WebSocketServiceLocater {

    private static Map<String, Object> services = new HashMap<>();

    static {
        services.put(IWebSocketService.class.getName(), new IWebSocketServiceImpl());
    }

    public static <T> T getService(Class<T> interfaceClass) {
        // Any interface other than IWebSocketService finds no entry and yields null.
        return (T) services.get(interfaceClass.getName());
    }

}
