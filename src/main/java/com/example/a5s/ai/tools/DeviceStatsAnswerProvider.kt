package com.example.a5s.ai.tools

import com.example.a5s.quec.QuecDeviceStatisticsRepository.DeviceRef
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSlot
import java.util.Locale

/**
 * A token needs at least one letter and one digit, either starting with letters and containing a
 * digit, or starting with digits followed by a letter.
 */
private val DEVICE_MODEL_TOKEN_REGEX = Regex("[a-z]+[a-z0-9]*\\d+[a-z0-9]*|\\d+[a-z]+[a-z0-9]*")
private val POWER_RANGE_TOKEN_SET = DeviceDataIntentDetector.POWER_RANGE_KEYS.toSet()

private fun deviceModelTokens(query: String): List<String> {
    return DEVICE_MODEL_TOKEN_REGEX.findAll(query.lowercase(Locale.ROOT))
        .map { it.value }
        .filterNot { it in POWER_RANGE_TOKEN_SET }
        .toList()
}

// A device matches when the query names it, or when its name contains a model-like token from the query.
fun matchingDevicesForQuery(devices: List<DeviceRef>, query: String): List<DeviceRef> {
    val normalizedQuery = query.lowercase(Locale.ROOT)
    val tokens = deviceModelTokens(normalizedQuery)
    return devices.filter { device ->
        val name = device.deviceName.lowercase(Locale.ROOT)
        // Matching is by substring both ways, so one query can return several devices.
        normalizedQuery.contains(name) || tokens.any { token -> name.contains(token) }
    }
}

fun containsDeviceModelToken(query: String): Boolean {
    return deviceModelTokens(query).isNotEmpty()
}

fun supportedEnergyMetrics(
    requested: List<MetricSlot>,
    supported: List<MetricSlot>
): List<MetricSlot> {
    val supportedSet = supported.toSet()
    // Keeps the requested order and any duplicates; the set only speeds up the lookups.
    return requested.filter { it in supportedSet }
}
