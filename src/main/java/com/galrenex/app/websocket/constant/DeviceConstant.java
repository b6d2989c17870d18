/*
 * Shared string constants: two service implementation class names and the preference key for the
 * WebSocket login flag.
 */
package com.galrenex.app.websocket.constant;

public class DeviceConstant {

    public static final String Device_SERVICE_IMPL = "com.galrenex.app.device.deviceservice.IDevServiceImpl";
    public static final String WEBSOCKET_SERVICE_IMPL = "com.galrenex.app.device.deviceservice.IWebSocketServiceImpl";
    public static final String WEBSOCKET_LOGIN = "websocket_login";
}
