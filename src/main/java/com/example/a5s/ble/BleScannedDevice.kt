package com.example.a5s.ble

import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean

/**
 * One device found by a BLE scan, with the SDK's pairing bean it came from. Rows are identified by
 * [address]; [bind] and [enableBind] mirror the advertisement's binding flags.
 */
data class BleScannedDevice(
    val pairDevice: QuecPairDeviceBean,
    val name: String,
    val address: String,
    val productKey: String,
    val deviceKey: String,
    val productName: String? = null,
    val bind: Boolean,
    val enableBind: Boolean,
    val activeBluetooth: Boolean = pairDevice.activeBluetooth,
    val onlyBindBle: Boolean = false,
    val rssi: Int? = null
) {
    fun isBound(): Boolean = bind

    fun isEnableBind(): Boolean = enableBind
}
