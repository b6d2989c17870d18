/*
 * Defines bit flags for a device's WAN, Wi-Fi and BLE links and their combinations, with one test
 * per link. A combined value has several bits set: CAPABILITY_WIFI_BLE is 0x02 | 0x04 = 6, so
 * isCapabilityWifi(6) and isCapabilityBle(6) are true while isCapabilityWan(6) is false.
 */
package com.galrenex.sdk.iot.channel.kit.util;

public class DeviceCapabilityUtil {

    public static final int CAPABILITY_WAN = 0x01;
    public static final int CAPABILITY_WIFI = 0x02;
    public static final int CAPABILITY_WIFI_WAN = CAPABILITY_WAN | CAPABILITY_WIFI;

    public static final int CAPABILITY_BLE = 0x04;
    public static final int CAPABILITY_WAN_BLE = CAPABILITY_WAN | CAPABILITY_BLE;

    public static final int CAPABILITY_WIFI_BLE = CAPABILITY_WIFI | CAPABILITY_BLE;
    public static final int CAPABILITY_WIFI_WAN_BLE = CAPABILITY_WIFI | CAPABILITY_WAN | CAPABILITY_BLE;

    public static boolean isCapabilityWan(int capability) {
        return (capability & CAPABILITY_WAN) != 0;
    }

    public static boolean isCapabilityWifi(int capability) {
        return (capability & CAPABILITY_WIFI) != 0;
    }

    public static boolean isCapabilityBle(int capability) {
        return (capability & CAPABILITY_BLE) != 0;
    }
}
