/*
 * Holds the string keys that name the smart-config, device-verify and device-pairing services and
 * the MMKV entry for saved Wi-Fi credentials.
 */
package com.galrenex.sdk.smart.config.api.constant;

public class QuecSmartConfigConstant {
    public static final String QUEC_SMART_CONFIG_SERVICE = "quec_smart_config_service";
    public static final String QUEC_DEVICE_VERIFY_SERVICE = "quec_device_verify_service";
    public static final String QUEC_DEVICE_PAIRING_SERVICE = "quec_device_pairing_service";
    public static final String MMKV_WIFI_DATA = "wifi_data";
}
