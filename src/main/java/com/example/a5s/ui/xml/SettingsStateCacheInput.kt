/*
 * Cache key for SettingsStateCacheHolder: data-class equality over every property, with params
 * compared by map contents, decides whether the cached settings state is reused.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl

internal data class SettingsStateCacheInput(
    val deviceName: String,
    val productKey: String,
    val params: Map<String, Any?>,
    val cachedTsl: CachedTsl?,
    val isLocalBleOnly: Boolean,
    val wifiProvisioned: Boolean,
    val supportsWifiProvisioning: Boolean,
    val preferredTransport: PreferredTransport,
    val shareAvailable: Boolean,
    val showTotalPower: Boolean,
)
