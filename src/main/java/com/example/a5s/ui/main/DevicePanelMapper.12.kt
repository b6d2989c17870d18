package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

private val sharedGson = Gson()

private fun formatBatteryMetricValue(
    context: Context,
    rawValue: Any?,
    unit: String,
    fallback: String
): String {
    // Non-numeric input is shown as its raw text, and the fallback is used only when that text is
    // blank.
    val number = extractDouble(rawValue)
        ?: return normalizeRawString(rawValue).ifBlank { fallback }
    // A temperature formatter that accepts the unit takes over the whole formatting; the rules
    // below cover every other unit.
    formatTemperatureValue(context, number, unit)?.let { return it }

    val celsiusUnit = context.getString(R.string.temp_celsius)
    val trimmedUnit = unit.trim()
    val normalizedUnit = when (trimmedUnit.uppercase(Locale.ROOT)) {
        "V", "VAC", "VDC" -> "V"
        "A" -> "A"
        else -> if (isCelsiusUnit(trimmedUnit, celsiusUnit)) celsiusUnit else trimmedUnit
    }

    val text = when {
        // Voltage and current always keep one decimal, so 12.0 with unit "VDC" shows as "12.0V".
        normalizedUnit == "V" || normalizedUnit == "A" -> formatFixed(number, 1)
        // A whole-number Celsius reading shows with no decimals, for example 25.0 shows as "25°C"
        // while 25.4 shows as "25.4°C".
        normalizedUnit == celsiusUnit && number % 1.0 != 0.0 -> formatFixed(number, 1)
        number % 1.0 == 0.0 -> number.roundToInt().toString()
        else -> formatFixed(number, 1)
    }
    return if (normalizedUnit.isNotBlank()) text + normalizedUnit else text
}

private fun formatBatteryStatusValue(
    context: Context,
    rawValue: Any?,
    options: List<SettingOption>,
    fallback: String
): String {
    val raw = normalizeRawString(rawValue).trim()
    if (raw.isBlank()) return fallback
    return optionLabelForRaw(
        context,
        null,
        code = "charging_pack_status",
        options = options,
        rawValue = raw
    ) ?: raw
}

private fun resolveBatteryChargingState(currentValue: Any?, statusValue: Any?, fallback: Boolean): Boolean {
    // A clearly non-zero current decides the direction; otherwise use the pack status code.
    extractDouble(currentValue)?.let { current ->
        if (current > 0.05) return true
        // Currents within ±0.05 are treated as noise, so the decision falls through to the pack
        // status code.
        if (current < -0.05) return false
    }
    // Any status code outside the listed sets keeps the caller's fallback instead of forcing a
    // direction.
    return when (normalizeRawString(statusValue)) {
        "1", "3" -> true
        "0", "2", "4", "5" -> false
        else -> fallback
    }
}

private fun parseBatteryPackList(rawValue: Any?, idToCode: Map<Int, String>): List<Map<String, Any?>> {
    val packs = asLooseList(rawValue).mapNotNull { normalizeBatteryPackItem(it, idToCode) }
    // A value holding a list of packs wins; otherwise the whole value is tried as one pack, and
    // the result is empty when that also fails.
    if (packs.isNotEmpty()) return packs
    return normalizeBatteryPackItem(rawValue, idToCode)?.let { listOf(it) } ?: emptyList()
}

private fun normalizeBatteryPackItem(rawItem: Any?, idToCode: Map<Int, String>): Map<String, Any?>? {
    val map = asLooseMap(rawItem)
    if (map.isNotEmpty()) {
        val value = findExactMapValueIgnoreCase(map, "value", "currentValue")
        // An id/code wrapper that has a value is unwrapped; if that value is neither an id/value
        // array nor a map, the item is dropped rather than kept as the wrapper itself.
        if (findExactMapValueIgnoreCase(map, "id", "code") != null && value != null) {
            val flattened = flattenBatteryIdValueArray(asLooseList(value), idToCode)
            if (flattened.isNotEmpty()) return flattened
            val nested = asLooseMap(value)
            if (nested.isNotEmpty()) return remapBatteryPackKeys(nested, idToCode)
            return null
        }
        return remapBatteryPackKeys(map, idToCode)
    }
    // A bare list is read as id/value pairs, and an empty result becomes null so the caller skips
    // the item.
    return flattenBatteryIdValueArray(asLooseList(rawItem), idToCode).takeIf { it.isNotEmpty() }
}

private fun flattenBatteryIdValueArray(items: List<Any?>, idToCode: Map<Int, String>): Map<String, Any?> =
    buildMap {
        for (item in items) {
            val entry = asLooseMap(item)
            if (entry.isEmpty()) continue
            // Entries with no usable key or no value are skipped, and when keys repeat, the later
            // entry overwrites the earlier one.
            val key = batteryEntryKey(entry, idToCode) ?: continue
            val value = findExactMapValueIgnoreCase(entry, "value", "currentValue") ?: continue
            put(key, value)
        }
    }

private fun batteryEntryKey(entry: Map<String, Any?>, idToCode: Map<Int, String>): String? {
    // A non-blank code beats the id. An id with no mapping keeps its number as the key, for
    // example id 7 becomes "7".
    findExactMapValueIgnoreCase(entry, "code")
        ?.toString()
        ?.takeIf { it.isNotBlank() }
        ?.let { return it }
    val id = extractInt(findExactMapValueIgnoreCase(entry, "id")) ?: return null
    return idToCode[id] ?: id.toString()
}

private fun remapBatteryPackKeys(packMap: Map<String, Any?>, idToCode: Map<Int, String>): Map<String, Any?> {
    // With no id mapping the map is returned as-is; otherwise numeric keys are renamed, and the
    // other keys are kept.
    if (idToCode.isEmpty()) return packMap
    return packMap.entries.associate { (key, value) ->
        val mappedKey = key.toIntOrNull()?.let { idToCode[it] } ?: key
        mappedKey to value
    }
}

/**
 * A pack is kept when its status is not "4", or when any metric has a magnitude above 0.0001.
 * Missing metrics count as zero.
 */
private fun List<Map<String, Any?>>.filterDirtyPlaceholderPacks(): List<Map<String, Any?>> {
    val metricCodes = listOf(
        "charging_pack_battery",
        "charging_pack_voltage",
        "charging_pack_current",
        "charging_pack_temp"
    )
    // Packs in status 4 whose metrics are all zero are placeholders and get dropped.
    return filter { pack ->
        normalizeRawString(findMapValueIgnoreCase(pack, "charging_pack_status")) != "4" ||
            metricCodes.any { code ->
                abs(extractDouble(findMapValueIgnoreCase(pack, code)) ?: 0.0) > 0.0001
            }
    }
}

/**
 * Packs with no readable pack number are dropped. Packs that share a number are merged, and the
 * result is sorted by number.
 */
private fun List<Map<String, Any?>>.groupByDistinctPackNumber(): List<Pair<Int, Map<String, Any?>>> =
    mapNotNull { pack ->
        extractInt(findMapValueIgnoreCase(pack, "charging_pack_num"))?.let { it to pack }
    }
        .groupBy({ it.first }, { it.second })
        .toSortedMap()
        .map { (packNumber, packs) ->
            val merged = LinkedHashMap<String, Any?>()
            // When fragments share a key, the later fragment's value wins.
            packs.forEach { merged.putAll(it) }
            packNumber to merged
        }

/**
 * Null, blank or unparsable JSON, and JSON that parses to null, all yield an empty map and never
 * throw.
 */
fun parseParamsMap(rawJson: String?): Map<String, Any?> {
    if (rawJson.isNullOrBlank()) return emptyMap()
    return runCatching {
        // Gson reads untyped JSON numbers as Double here, so numeric parameters come back as
        // Double rather than Int.
        val type: Type = object : TypeToken<Map<String, Any?>>() {}.type
        sharedGson.fromJson<Map<String, Any?>>(rawJson, type) ?: emptyMap()
    }.getOrDefault(emptyMap())
}

private fun valueItem(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    fallback: String,
    showInfo: Boolean = false,
    productKey: String = "",
    deviceKey: String = "",
    deviceName: String = ""
): SettingsItem.Value {
    // Falls back to the requested code when no matching code exists in the params or the TSL.
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    val resolvedProductKey = productKey.ifBlank { cachedTsl?.productKey ?: "" }
    // The augmented params feed the editor, the raw value and the display text, so all three see
    // the remembered voltage.
    val effectiveParams = params.withRememberedAcOutputVoltage(
        context,
        resolvedProductKey,
        deviceKey,
        cachedTsl,
        resolvedCode
    )
    val editor = editorForCode(
        context,
        cachedTsl,
        resolvedCode,
        effectiveParams,
        resolvedProductKey,
        deviceName = deviceName
    )
    // The raw value comes from the augmented params, so a remembered AC voltage can fill it when
    // the device did not report one.
    val raw = rawValue(effectiveParams, resolvedCode, fallback)
    val display = resolveV3000DisplayString(
        resolvedProductKey,
        cachedTsl,
        resolvedCode,
        raw,
        deviceName = deviceName
    ) ?: displayValue(
        context,
        effectiveParams,
        cachedTsl,
        resolvedCode,
        fallback,
        resolvedProductKey,
        deviceName = deviceName
    )
    return SettingsItem.Value(label, display, raw, showInfo, resolvedCode, editor)
}

private fun Map<String, Any?>.withRememberedAcOutputVoltage(
    context: Context,
    productKey: String,
    deviceKey: String,
    cachedTsl: CachedTsl?,
    code: String
): Map<String, Any?> {
    // This only applies to AC output voltage codes, and only when both keys are known, because the
    // stored value is scoped per product and device.
    if (!isAcOutputVoltageSetting(code) || productKey.isBlank() || deviceKey.isBlank()) return this

    // A current value read from the params refreshes the stored preference before it is used.
    var value = currentAcOutputVoltageOption(code, optionsForCode(cachedTsl, code, this), this)?.value
    if (!value.isNullOrBlank()) {
        DevicePreferenceStore.setAcOutputVoltageRaw(context, productKey, deviceKey, value)
    }
    // The stored value is read only when the params yield no option at all. A blank current value
    // is neither stored nor replaced.
    if (value == null) {
        value = DevicePreferenceStore.acOutputVoltageRaw(context, productKey, deviceKey)
    }
    // The remembered value is only added when the code is absent, so it never overrides a reported
    // value.
    if (!value.isNullOrBlank() && findValue(this, code) == null) {
        return this + (code to value)
    }
    return this
}

private fun valueItemIfSupported(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    fallback: String,
    showInfo: Boolean = false
): SettingsItem.Value? =
    if (supportsSettingCode(params, cachedTsl, code)) {
        valueItem(context, params, cachedTsl, label, code, fallback, showInfo)
    } else {
        null
    }

private fun toggleItem(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    showInfo: Boolean = false
): SettingsItem.Toggle {
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    // A missing or unreadable value shows as off.
    val checked = findBoolean(params, resolvedCode) ?: false
    val raw = rawValue(params, resolvedCode, if (checked) "true" else "false")
    val options = localizedSettingOptions(
        context,
        cachedTsl?.productKey,
        code = resolvedCode,
        options = optionsForCode(cachedTsl, resolvedCode, params)
    ).ifEmpty {
        listOf(
            SettingOption(context.getString(R.string.settings_on), "true"),
            SettingOption(context.getString(R.string.settings_off), "false")
        )
    }
    return SettingsItem.Toggle(label, checked, raw, showInfo, resolvedCode, options)
}

private fun toggleItemIfSupported(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    showInfo: Boolean = false
): SettingsItem.Toggle? =
    if (supportsSettingCode(params, cachedTsl, code)) {
        toggleItem(context, params, cachedTsl, label, code, showInfo)
    } else {
        null
    }

private fun eChargerValueItem(
    context: Context,
    productKey: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Value {
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    // An editor specific to the charger takes precedence over the generic TSL editor.
    val editor = eChargerEditorForCode(productKey, resolvedCode, params)
        ?: editorForCode(context, cachedTsl, resolvedCode, params)
    val resolvedLabel = resolveEChargerSettingLabel(context, resolvedCode, label)
    val display = formatECharger1200SettingDisplayValue(params, resolvedCode)
        ?: displayValue(
            context,
            params,
            cachedTsl,
            resolvedCode,
            eChargerSettingFallback(context, productKey, resolvedCode)
        )
    val raw = rawValue(params, resolvedCode, eChargerRawFallback(productKey, resolvedCode))
    return SettingsItem.Value(resolvedLabel, display, raw, code = resolvedCode, editor = editor)
}

private fun eChargerValueItemIfSupported(
    context: Context,
    productKey: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Value? =
    if (resolveExistingTslSettingCode(cachedTsl, code) != null) {
        eChargerValueItem(context, productKey, params, cachedTsl, label, code)
    } else {
        null
    }

fun formatECharger1200SettingDisplayValue(params: Map<String, Any?>, code: String): String? {
    val identity = normalizeSettingIdentity(code)
    // Codes are compared by normalized identity, so spelling variants of the same code match.
    val (digits, unit) = when (identity) {
        normalizeSettingIdentity("charging_limit_voltage_iaos"),
        normalizeSettingIdentity("discharge_start_voltage_iaos"),
        normalizeSettingIdentity("discharge_limiting_voltage_iaos") -> 1 to "V"
        // These limits are shown rounded to a whole number of watts.
        normalizeSettingIdentity("charging_current_limit_iaos"),
        normalizeSettingIdentity("discharge_limiting_current_iaos") -> 0 to "W"
        else -> return null
    }
    // Tries a numeric value first, then the raw text parsed as a number, and gives null when
    // neither works.
    val number = findNumber(params, code)
        ?: rawValue(params, code, "").toDoubleOrNull()
        ?: return null
    val text = if (digits <= 0) number.roundToInt().toString() else formatCompactFixed(number, digits)
    return text + unit
}

/**
 * Trailing zeros are trimmed, so 48.0 gives "48" and 48.50 gives "48.5".
 */
private fun formatCompactFixed(value: Double, digits: Int): String =
    formatFixed(value, digits).trimEnd('0').trimEnd('.')
