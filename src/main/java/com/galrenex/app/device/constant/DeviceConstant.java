/*
 * Holds only static final String constants: two fully qualified class names kept as plain text,
 * which the compiler never checks against real classes, and six short identifier strings. As
 * compile-time constants, their values are copied into every class that reads them.
 */
package com.galrenex.app.device.constant;

public class DeviceConstant {
    public static final String WEBSOCKET_SERVICE_IMPL = "com.galrenex.app.device.deviceservice.IWebSocketServiceImpl";
    public static final String Device_SERVICE_IMPL = "com.galrenex.app.device.deviceservice.IDevServiceImpl";

    public static final String WEBSOCKET_LOGIN = "websocket_login";
    public static final String STL_PK = "product_stl_pk";
    public static final String GATE_WAY_LIST = "device_gate_way_list";

    public static final String INNER_DEVICE_USER_ID = "uid";
    public static final String INNER_MMKV_NETWORK_AVAILABLE = "isOnline";
    public static final String BUSINESS_VALUE="product_business_value";
}
