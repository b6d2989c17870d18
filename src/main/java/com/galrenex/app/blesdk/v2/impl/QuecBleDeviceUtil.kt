/*
 * Normalises MAC text for scan filters.
 */
package com.galrenex.app.blesdk.v2.impl

/**
 * MAC 过滤条件转为扫描过滤器要求的 "AA:BB:CC:DD:EE:FF" 形式
 */
internal object QuecBleDeviceUtil {
    fun formatBluetoothAddress(mac: String?): String? {
        if (mac.isNullOrEmpty()) return mac
        val hex = mac.replace(":", "").replace("-", "").uppercase()
        // Only exactly 12 characters, after colons and dashes are removed, are regrouped:
        // "aa-bb-cc-dd-ee-ff" gives "AA:BB:CC:DD:EE:FF". Null, empty and other lengths are
        // returned unchanged.
        if (hex.length != 12) return mac
        return hex.chunked(2).joinToString(":")
    }
}
