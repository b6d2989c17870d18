/*
 * Converts two device representations into automation DeviceInfo and returns null when the product
 * or device key is missing or blank. Both stamp the JVM default time zone id.
 */
package com.example.a5s.automation

import com.example.a5s.iot.model.Device
import com.galrenex.basic.common.entity.QuecDeviceModel
import java.time.ZoneId

fun Device.toAutomationDeviceInfo(): DeviceInfo? {
    val resolvedProductKey = productKey?.takeIf { it.isNotBlank() } ?: return null
    val resolvedDeviceKey = deviceKey?.takeIf { it.isNotBlank() } ?: return null
    return DeviceInfo(
        productKey = resolvedProductKey,
        deviceKey = resolvedDeviceKey,
        deviceName = name,
        online = online,
        timeZoneId = ZoneId.systemDefault().id
    )
}

fun QuecDeviceModel.toAutomationDeviceInfo(): DeviceInfo? {
    // Prefers productKey and falls back to pk; a blank string counts as missing.
    val resolvedProductKey = productKey?.takeIf { it.isNotBlank() }
        ?: pk?.takeIf { it.isNotBlank() }
        ?: return null
    val resolvedDeviceKey = deviceKey?.takeIf { it.isNotBlank() }
        ?: dk?.takeIf { it.isNotBlank() }
        ?: return null
    val resolvedChannelId = channelId?.takeIf { it.isNotBlank() }
    val fallbackKey = resolvedDeviceKey.ifBlank { resolvedChannelId ?: "" }
    // The display name falls back from deviceName to productName, then to fallbackKey.
    val fallbackName = deviceName?.takeIf { it.isNotBlank() }
        ?: productName?.takeIf { it.isNotBlank() }
        ?: fallbackKey

    // Online means onlineStatus is greater than zero, so zero or a negative value maps to offline.
    return DeviceInfo(
        productKey = resolvedProductKey,
        deviceKey = resolvedDeviceKey,
        deviceName = fallbackName,
        online = onlineStatus > 0,
        timeZoneId = ZoneId.systemDefault().id
    )
}
