/*
 * Holds everything a device panel overlay needs as one immutable value: identity and keys,
 * optional model and params JSON, online and transport state, BLE and pairing details, and the
 * originating on-screen rectangle in pixels.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.PreferredTransport

/**
 * Equality and copy cover all twenty-one properties, origin pixels included.
 */
data class DevicePanelOverlayData(
    val instanceId: Long,
    val deviceName: String,
    val productKey: String,
    val deviceKey: String,
    val channelId: String?,
    val deviceModelJson: String?,
    val paramsJson: String?,
    val isOnline: Boolean,
    val lastUpdateMillis: Long?,
    val connectionType: String?,
    val isLocalBleOnly: Boolean,
    val isCloudBacked: Boolean,
    val wifiProvisioned: Boolean,
    val supportsWifiProvisioning: Boolean,
    val preferredTransport: PreferredTransport,
    val bleAddress: String?,
    val pairDeviceJson: String?,
    val originLeftPx: Float,
    val originTopPx: Float,
    val originWidthPx: Float,
    val originHeightPx: Float,
)
