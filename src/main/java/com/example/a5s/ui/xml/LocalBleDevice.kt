/*
 * Holds one device record: keys, name, model, address, optional JSON strings, Wi-Fi provisioning
 * flags, transport preference and guest-mode visibility.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.PreferredTransport

/**
 * lastSeenMillis defaults to the time of construction, but copy() keeps the old value unless
 * passed. Since equals() compares it too, otherwise identical records made at different times are
 * unequal.
 */
data class LocalBleDevice(
    val productKey: String,
    val deviceKey: String,
    val name: String,
    val model: String,
    val address: String,
    val regionKey: String? = null,
    val rawDeviceJson: String? = null,
    val wifiProvisioned: Boolean = false,
    val supportsWifiProvisioning: Boolean = false,
    val pairDeviceJson: String? = null,
    val preferredTransport: PreferredTransport = PreferredTransport.AUTO,
    val visibleInGuestMode: Boolean = false,
    val lastSeenMillis: Long = System.currentTimeMillis()
)
