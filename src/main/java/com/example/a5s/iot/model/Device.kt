/*
 * Immutable snapshot of one device, combining per-transport online flags, identity keys, the
 * latest params map and raw JSON copies; networkOnline derives from the Wi-Fi and ws flags only.
 */
package com.example.a5s.iot.model

data class Device(
    val id: String,
    val name: String,
    val model: String,
    val online: Boolean,
    val wifiOnline: Boolean = false,
    val wsOnline: Boolean = false,
    val bleOnline: Boolean = false,
    val productKey: String? = null,
    val deviceKey: String? = null,
    val channelId: String? = null,
    val params: Map<String, Any> = emptyMap(),
    /** 最近一次 params 更新的时间（毫秒） */
    val lastParamsUpdateMillis: Long? = null,
    val rawDeviceJson: String? = null,
    val isLocalBleOnly: Boolean = false,
    val wifiProvisioned: Boolean = false,
    val supportsWifiProvisioning: Boolean = false,
    val isCloudBacked: Boolean = false,
    val preferredTransport: PreferredTransport = PreferredTransport.AUTO,
    val bleAddress: String? = null,
    val pairDeviceJson: String? = null,
    val shareCode: String? = null,
) {
    /**
     * BLE is excluded, so a device with only bleOnline true reports false here.
     */
    val networkOnline: Boolean
        get() = wifiOnline || wsOnline
}
