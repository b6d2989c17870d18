/*
 * Pairs a BLE device with a reset flag that starts false.
 */
package com.galrenex.sdk.smart.config.bean

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice

public data class ResetBleDeviceBean(
    val bleDevice: QuecBleDevice,
    var isReset: Boolean = false
)
