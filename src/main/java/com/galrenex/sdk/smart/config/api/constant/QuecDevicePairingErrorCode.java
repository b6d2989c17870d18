/*
 * Lists the pairing status codes 301 to 326, one for each step or failure of device pairing:
 * waiting, BLE connection, binding-code retrieval, BLE authentication, binding, Wi-Fi join
 * failures, cloud connection and refusal.
 */
package com.galrenex.sdk.smart.config.api.constant;

/**
 * The values are consecutive with no gaps and sit just above SMART_CONFIG_CODE_FAILED (300), so
 * none of them collides with a value in SmartConfigDeviceConst.
 */
public class QuecDevicePairingErrorCode {

    /**
     * 设备配对中
     */
    public static final int QUEC_PAIRING_WAITING = 301;
    public static final int QUEC_PAIRING_BLE_CONNECTING = 302;
    public static final int QUEC_PAIRING_BLE_CONNECTED_FAIL = 303;
    public static final int QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL = 304;
    /**
     * Success codes such as 305, 308 and 309 sit among the failure codes, so success cannot be
     * told apart by range; each value has to be matched on its own.
     */
    public static final int QUEC_PAIRING_WIFI_BINDING_SUCCESS = 305;
    public static final int QUEC_PAIRING_WIFI_BINDING_FAIL = 306;
    public static final int QUEC_PAIRING_BLE_CODE_AUTH_FAIL = 307;
    public static final int QUEC_PAIRING_BLE_CODE_AUTH_SUCCESS = 308;
    public static final int QUEC_PAIRING_BLE_BINDING_SUCCESS = 309;
    public static final int QUEC_PAIRING_BLE_BINDING_FAIL = 310;
    public static final int QUEC_PAIRING_FAIL = 311;
    public static final int QUEC_PAIRING_ALREADY_BOUND = 312;
    public static final int QUEC_PAIRING_ROUTER_NOT_FOUND = 313;
    public static final int QUEC_PAIRING_WI_FI_CONNECT_FAIL = 314;
    public static final int QUEC_PAIRING_WI_FI_BEACON_LOST = 315;
    public static final int QUEC_PAIRING_WI_FI_PASSWORD_ERROR = 316;
    public static final int QUEC_PAIRING_WI_FI_AP_NOT_FOUND = 317;
    public static final int QUEC_PAIRING_WI_FI_AUTH_FAIL = 318;
    public static final int QUEC_PAIRING_WI_FI_DHCP_FAIL = 319;
    public static final int QUEC_PAIRING_CLOUD_CONNECT_FAIL = 320;
    public static final int QUEC_PAIRING_DEVICE_BIND_FAIL = 321;
    public static final int QUEC_PAIRING_WI_WFI_AP_IS_FULL = 322;
    public static final int QUEC_PAIRING_WI_WFI_BLACK_LISTED = 323;
    public static final int QUEC_PAIRING_WI_WFI_NO_INTERNET = 324;
    public static final int QUEC_PAIRING_NO_SSID = 325;
    public static final int QUEC_PAIRING_NET_CONFIG_REFUSED = 326;
}
