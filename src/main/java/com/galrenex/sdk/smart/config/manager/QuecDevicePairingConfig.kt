/*
 * Process-wide mutable pairing settings: Wi-Fi and BLE timeouts, both 90 by default, plus fid.
 */
package com.galrenex.sdk.smart.config.manager

object QuecDevicePairingConfig {
    var wifiPairTimeout: Int =90
    var blePairTimeout: Int =90
    var fid: String? = null
}
