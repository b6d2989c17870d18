package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import com.example.a5s.ui.base.TemperatureUnitSettings
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

fun resolveWb12200RingCharging(current: Double?, deviceStatus: Int?): Boolean {
    return when {
        // A current beyond 0.05 in either direction decides on its own; within that band the
        // device status decides.
        current != null && current > 0.05 -> true
        current != null && current < -0.05 -> false
        deviceStatus != null -> deviceStatus == 1
        else -> false
    }
}

fun resolveWb12200PowerAccent(deviceStatus: Int?, ringCharging: Boolean): Wb12200PowerAccent {
    // Status 1 means charging and statuses 2 and 3 mean discharging; any other status follows the
    // ring state.
    return when (deviceStatus) {
        1 -> Wb12200PowerAccent.Charging
        2, 3 -> Wb12200PowerAccent.Discharging
        else -> if (ringCharging) Wb12200PowerAccent.Charging else Wb12200PowerAccent.Discharging
    }
}

private fun resolveWb12200PowerValue(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    deviceStatus: Int?,
    powerAccent: Wb12200PowerAccent
): Double? {
    // Status 3 prefers AC output and status 2 prefers DC output; for unknown statuses each side
    // falls back to the other.
    return when (deviceStatus) {
        1 -> resolveWb12200ChargingPower(params, cachedTsl)
        2 -> resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = false)
        3 -> resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = true)
        else -> {
            if (powerAccent == Wb12200PowerAccent.Charging) {
                resolveWb12200ChargingPower(params, cachedTsl)
                    ?: resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = false)
            } else {
                resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = false)
                    ?: resolveWb12200ChargingPower(params, cachedTsl)
            }
        }
    }
}

private fun resolveWb12200ChargingPower(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?
): Double? {
    // The total input is tried first, then AC input, then DC input, with the nested packet value
    // preferred over the flat key each time.
    return findResolvedNumber(params, cachedTsl, "total_input_power")
        ?: findResolvedNestedNumber(params, cachedTsl, "ac_data_input_hm", "ac_power")
        ?: findResolvedNumber(params, cachedTsl, "ac_power")
        ?: findResolvedNestedNumber(params, cachedTsl, "dc_data_input_hm", "dc_input_power")
        ?: findResolvedNumber(params, cachedTsl, "dc_input_power")
}

private fun resolveWb12200DischargingPower(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    preferAcOutput: Boolean
): Double? {
    val primaryOutput = if (preferAcOutput) {
        findResolvedNestedNumber(params, cachedTsl, "ac_data_output_hm", "ac_output_power")
            ?: findResolvedNumber(params, cachedTsl, "ac_output_power")
    } else {
        findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_power")
            ?: findResolvedNumber(params, cachedTsl, "dc_output_power")
    }
    val secondaryOutput = if (preferAcOutput) {
        findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_power")
            ?: findResolvedNumber(params, cachedTsl, "dc_output_power")
    } else {
        findResolvedNestedNumber(params, cachedTsl, "ac_data_output_hm", "ac_output_power")
            ?: findResolvedNumber(params, cachedTsl, "ac_output_power")
    }
    // A reported total output always wins over the per-port values, and the preferred port is
    // tried before the other one.
    return findResolvedNumber(params, cachedTsl, "total_output_power")
        ?: primaryOutput
        ?: secondaryOutput
}

fun resolvePrimaryBatteryPercent(params: Map<String, Any?>): Int? {
    val candidateCodes = candidateCodesFor("battery_percentage")
    val raw = candidateCodes.firstNotNullOfOrNull { code ->
        findExactParamValue(params, code)?.let(::extractInt)
    }
    // The first candidate code that gives a number is used and clamped to 0..100, so 120 is shown
    // as 100.
    return raw?.coerceIn(0, 100)
}

fun resolveListPrimaryFigure(productKey: String?, params: Map<String, Any?>): ListPrimaryFigure {
    if (usesV3000Template(productKey)) {
        val batteryPercent = resolveV3000ListBatteryPercent(params)
        // A SOC of zero is treated as missing, so the voltage path below runs instead of showing
        // 0%.
        if (batteryPercent != null && batteryPercent > 0) {
            return ListPrimaryFigure("$batteryPercent%", batteryPercent)
        }
        // Fall back to voltage when AC SOC is unavailable or zero (avoid false 0%).
    }
    // V3000 reaches this point only when no positive SOC was found.
    if (usesECharger1200Template(productKey) || usesV3000Template(productKey)) {
        val hostPacketObject = findValue(params, "host_packet_data_jdb")
        // Keys from the host packet object come first; the top-level voltage is added only when
        // the packet lacks that key.
        val merged = buildMap {
            asLooseMap(hostPacketObject).forEach { (key, value) -> put(key, value) }
            findValue(params, "host_packet_voltage")?.let { putIfAbsent("host_packet_voltage", it) }
        }
        val voltageFromPacket = findMapValueIgnoreCase(merged, "host_packet_voltage")
            ?: findValue(params, "host_packet_voltage")
        val voltage = if (usesV3000Template(productKey)) {
            // V3000 voltages go through v3000ScaleNumberRaw, while the eCharger reading is used as
            // it is.
            v3000ScaleNumberRaw(voltageFromPacket)
        } else {
            extractDouble(voltageFromPacket)
        }
        return if (voltage != null) {
            val tier = resolveECharger1200VoltageTier(voltage)
            // The bar percent comes from the voltage tier's progress. For example, a progress of
            // 0.456 gives 46. Without a tier, only the voltage text is shown.
            ListPrimaryFigure(
                percentText = String.format(Locale.US, "%.1fV", voltage),
                batteryPercent = tier?.let { resolvedTier ->
                    (eCharger1200VoltageProgress(voltage, resolvedTier) * 100f)
                        .roundToInt()
                        .coerceIn(0, 100)
                }
            )
        } else {
            // For these templates the code never falls back to the battery percent; with no
            // voltage, empty text is shown.
            ListPrimaryFigure("", null)
        }
    }
    val batteryPercent = resolvePrimaryBatteryPercent(params)
    return ListPrimaryFigure(
        percentText = batteryPercent?.let { "$it%" }.orEmpty(),
        batteryPercent = batteryPercent
    )
}

/** V3000 list battery percent: first SOC code that yields a number, clamped to 0..100. */
private fun resolveV3000ListBatteryPercent(params: Map<String, Any?>): Int? {
    val candidates = candidateCodesFor("battery_percentage_us") + candidateCodesFor("host_packet_soc_us")
    return candidates
        .firstNotNullOfOrNull { code -> findExactParamValue(params, code)?.let(::extractInt) }
        ?.coerceIn(0, 100)
}

fun resolveHostBatteryPercent(hostValues: Map<String, Any?>): Int? {
    return extractInt(findMapValueIgnoreCase(hostValues, "host_packet_electric_percentage"))
        ?.coerceIn(0, 100)
}

private fun findExactParamValue(params: Map<String, Any?>, key: String): Any? {
    // A top-level key wins over any nested match, and the search only descends when no top-level
    // key matches case-insensitively.
    params.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.let { return it }
    params.values.forEach { value ->
        findExactParamValue(value, key)?.let { return it }
    }
    return null
}

private fun findExactParamValue(value: Any?, key: String): Any? {
    when (value) {
        is Map<*, *> -> return findExactParamValue(value.map { (k, v) -> k.toString() to v }.toMap(), key)
        is List<*> -> {
            value.forEach { item ->
                findExactParamValue(item, key)?.let { return it }
            }
        }
        is Array<*> -> {
            value.forEach { item ->
                findExactParamValue(item, key)?.let { return it }
            }
        }
        is String -> {
            // String values are parsed as maps, so keys inside JSON-like text are searched too;
            // strings that parse to nothing are skipped.
            val parsed = asLooseMap(value)
            if (parsed.isNotEmpty()) {
                return findExactParamValue(parsed, key)
            }
        }
    }
    return null
}

private fun findMapValueIgnoreCase(source: Map<String, Any?>, vararg keys: String): Any? {
    keys.forEach { key ->
        source.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.let { return it }
    }
    // The second pass matches by substring, so "host_packet_voltage" can also hit a key such as
    // "x_host_packet_voltage_y"; exact matches for every key are tried first.
    keys.forEach { key ->
        source.entries.firstOrNull { it.key.contains(key, ignoreCase = true) }?.value?.let { return it }
    }
    return null
}

private fun findExactMapValueIgnoreCase(source: Map<String, Any?>, vararg keys: String): Any? {
    keys.forEach { key ->
        source.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.let { return it }
    }
    return null
}

private fun extractInt(value: Any?): Int? {
    return when (value) {
        is Number -> value.toInt()
        is String -> value.toDoubleOrNull()?.roundToInt()
        else -> null
    }
}

private fun extractDouble(value: Any?): Double? {
    return when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
}

fun preciseDataPointValue(value: Any?, stringValue: String?): Any? {
    return when (value) {
        is Float -> stringValue?.takeIf { it.isNotBlank() }?.toDoubleOrNull() ?: value
        else -> value ?: stringValue
    }
}

private fun isCelsiusUnit(unit: String, celsiusUnit: String): Boolean {
    // Spaces are removed and case is folded, so "° c" matches "°C".
    val normalized = unit.trim().replace(" ", "").uppercase(Locale.US)
    val celsius = celsiusUnit.trim().replace(" ", "").uppercase(Locale.US)
    return normalized == celsius ||
        normalized == "C" ||
        normalized == "°C" ||
        normalized == "℃"
}

private fun isFahrenheitUnit(unit: String, fahrenheitUnit: String): Boolean {
    val normalized = unit.trim().replace(" ", "").uppercase(Locale.US)
    val fahrenheit = fahrenheitUnit.trim().replace(" ", "").uppercase(Locale.US)
    return normalized == fahrenheit ||
        normalized == "F" ||
        normalized == "°F" ||
        normalized == "℉"
}

private fun preferredTemperatureScale(context: Context): TemperatureScale {
    return if (TemperatureUnitSettings.usesFahrenheit(context)) {
        TemperatureScale.Fahrenheit
    } else {
        TemperatureScale.Celsius
    }
}

private fun convertTemperature(
    value: Double,
    from: TemperatureScale,
    to: TemperatureScale
): Double {
    if (from == to) return value
    if (from == TemperatureScale.Celsius && to == TemperatureScale.Fahrenheit) {
        return value * 9.0 / 5.0 + 32.0
    }
    // Every pair that is not the same scale and not Celsius to Fahrenheit is treated as Fahrenheit
    // to Celsius, which is enough while only two scales exist.
    return (value - 32.0) * 5.0 / 9.0
}

/** Reads whole-number temperatures sent as unsigned 16- or 32-bit values as signed ones. */
fun decodeUnsignedTemperature(raw: Double): Double {
    // Non-integral values are returned unchanged, so only whole readings are treated as unsigned
    // words; abs(raw) > MAX_VALUE is true only for infinities, which also pass through.
    if (raw % 1.0 != 0.0 || abs(raw) > Double.MAX_VALUE) return raw
    return when {
        // A 16-bit word with the top bit set is read as negative, e.g. 65526 becomes -10.
        raw >= 32768.0 && raw < 65536.0 -> raw - 65536.0
        // The same rule for 32-bit words: 4294967286 becomes -10. Values from 65536 up to
        // 2147483647 are kept as they are.
        raw >= 2147483648.0 && raw <= 4294967295.0 -> raw - 4294967296.0
        else -> raw
    }
}

private fun formatTemperatureValue(
    context: Context,
    number: Double,
    unit: String,
    code: String = ""
): String? {
    val celsiusLabel = context.getString(R.string.temp_celsius)
    val fahrenheitLabel = context.getString(R.string.temp_fahrenheit)
    val sourceScale = when {
        isFahrenheitUnit(unit, fahrenheitLabel) -> TemperatureScale.Fahrenheit
        isCelsiusUnit(unit, celsiusLabel) -> TemperatureScale.Celsius
        // When the unit is not recognised, a code that names a temperature is assumed to be
        // Celsius; any other unknown unit gives null.
        code.contains("temperature", ignoreCase = true) ||
            code.contains("temp", ignoreCase = true) -> TemperatureScale.Celsius
        else -> return null
    }
    val targetScale = preferredTemperatureScale(context)
    val display = convertTemperature(
        decodeUnsignedTemperature(number),
        sourceScale,
        targetScale
    )
    // Whole values show no decimals, for example 25.0 shows as "25", and anything else shows one
    // decimal place.
    val value = if (display % 1.0 == 0.0) formatFixed(display, 0) else formatFixed(display, 1)
    return "$value${TemperatureUnitSettings.label(context)}"
}


private fun formatEChargerMetric(
    value: Double?,
    unit: String,
    fractionalDigits: Int,
    placeholderUnit: Boolean = false,
    spaceBeforeUnit: Boolean = true
): String {
    val unitSeparator = if (spaceBeforeUnit) " " else ""
    if (value == null) {
        return if (placeholderUnit) {
            "$MAIN_UI_PLACEHOLDER$unitSeparator$unit"
        } else {
            MAIN_UI_PLACEHOLDER
        }
    }
    val formatted = when {
        // When fractionalDigits is zero or less, the value is rounded. Whole values drop their
        // decimals even when fractionalDigits is above zero.
        fractionalDigits <= 0 -> value.roundToInt().toString()
        value % 1.0 == 0.0 -> value.roundToInt().toString()
        else -> formatFixed(value, fractionalDigits)
    }
    return "$formatted$unitSeparator$unit"
}

private fun formatEChargerTemperature(context: Context, value: Double?): String {
    if (value == null) return MAIN_UI_PLACEHOLDER
    val celsiusLabel = context.getString(R.string.temp_celsius)
    // The eCharger temperature is always treated as Celsius, and the "dc_temp" code keeps the
    // conversion path even if the label is not recognised.
    return formatTemperatureValue(context, value, celsiusLabel, "dc_temp") ?: MAIN_UI_PLACEHOLDER
}

private fun buildEChargerMarker(
    label: String,
    voltage: Double?,
    tier: ECharger1200VoltageTier?,
    accent: ECharger1200BatteryStatus
): ECharger1200MarkerUiState? {
    // No marker is built without both a voltage and a tier.
    if (voltage == null || tier == null) return null
    return ECharger1200MarkerUiState(
        label = label,
        voltageLabel = formatEChargerMetric(voltage, "V", 1, placeholderUnit = true, spaceBeforeUnit = false),
        progress = eCharger1200VoltageProgress(voltage, tier),
        accent = accent
    )
}

private fun formatFixed(value: Double, digits: Int): String {
    val pattern = DecimalFormat().apply {
        // US symbols keep "." as the decimal point whatever the device locale, and grouping is
        // off, so 1234.5 stays "1234.5".
        decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        minimumFractionDigits = digits
        maximumFractionDigits = digits
        isGroupingUsed = false
    }
    return pattern.format(value)
}
