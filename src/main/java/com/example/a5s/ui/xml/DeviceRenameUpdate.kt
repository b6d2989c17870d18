/*
 * Renames the devices that match a product and device key pair or a channel id, and reports
 * whether any matched. applyDeviceRenameUpdate trims the name and returns the input untouched when
 * the name is blank or no identity is given. Otherwise it maps each device through
 * matchesRenameTarget and copies each match with the new name, set both on the model and inside
 * its raw JSON by withDeviceName. The original list is returned unless some copy differs from its
 * source.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import com.google.gson.Gson
import com.google.gson.JsonParser

internal fun applyDeviceRenameUpdate(
    devices: List<Device>,
    productKey: String?,
    deviceKey: String?,
    channelId: String?,
    renamedName: String,
    gson: Gson = Gson()
): DeviceRenameUpdateResult {
    val next = renamedName.trim()
    if (next.isBlank()) {
        return DeviceRenameUpdateResult(devices = devices, handled = false)
    }
    if ((productKey.isNullOrBlank() || deviceKey.isNullOrBlank()) && channelId.isNullOrBlank()) {
        return DeviceRenameUpdateResult(devices = devices, handled = false)
    }
    var handled = false
    var changed = false
    val nextList = devices.map { device ->
        val matched = matchesRenameTarget(device, productKey, deviceKey, channelId)
        if (!matched) return@map device
        handled = true
        val updatedDevice = device.copy(
            name = next,
            rawDeviceJson = withDeviceName(device.rawDeviceJson, next, gson)
        )
        if (updatedDevice != device) changed = true
        updatedDevice
    }
    if (!handled) {
        return DeviceRenameUpdateResult(devices = devices, handled = false)
    }
    return DeviceRenameUpdateResult(devices = if (changed) nextList else devices, handled = true)
}

private fun matchesRenameTarget(
    device: Device,
    productKey: String?,
    deviceKey: String?,
    channelId: String?
): Boolean {
    val identityProduct = productKey?.takeIf { it.isNotBlank() }
    val identityDevice = deviceKey?.takeIf { it.isNotBlank() }
    // A complete key pair takes priority: with productKey "p", deviceKey "d" and channelId "c",
    // only devices with p and d match and the channel is ignored. If either key is blank, matching
    // falls through to the channel.
    if (identityProduct != null && identityDevice != null) {
        return device.productKey == identityProduct && device.deviceKey == identityDevice
    }
    val identityChannel = channelId?.takeIf { it.isNotBlank() } ?: return false
    return device.channelId == identityChannel
}

private fun withDeviceName(
    rawJson: String?,
    name: String,
    gson: Gson
): String? {
    if (rawJson.isNullOrBlank()) return rawJson
    return runCatching {
        val element = JsonParser.parseString(rawJson)
        // JSON that is not an object is returned as it was, and so is any input whose parse fails,
        // through getOrDefault.
        if (!element.isJsonObject) return rawJson
        element.asJsonObject.addProperty("deviceName", name)
        gson.toJson(element)
    }.getOrDefault(rawJson)
}
