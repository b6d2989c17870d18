package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.i18n.DeviceLabelStore
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

private fun JsonElement.toLooseValue(): Any? {
    return when {
        isJsonNull -> null
        isJsonObject -> asJsonObject.entrySet().associate { (key, value) -> key to value.toLooseValue() }
        isJsonArray -> asJsonArray.map { item -> item.toLooseValue() }
        else -> {
            val primitive = asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                primitive.isNumber -> primitive.asNumber
                else -> primitive.asString
            }
        }
    }
}

/**
 * Strings are parsed as JSON, and anything that fails to parse or is not an object yields an empty
 * map rather than throwing.
 */
private fun Any?.asLooseMap(): Map<String, Any?> {
    return when (this) {
        is Map<*, *> -> entries.associate { (key, value) -> key.toString() to value }
        is String -> runCatching { parseLooseJsonValue(this) }
            .getOrNull()
            ?.let { it as? Map<*, *> }
            ?.entries
            ?.associate { (key, value) -> key.toString() to value }
            .orEmpty()
        else -> emptyMap()
    }
}

private fun Any?.asLooseList(): List<Any?> {
    return when (this) {
        is List<*> -> toList()
        is Array<*> -> toList()
        is Map<*, *> -> {
            val normalized = entries.associate { (key, value) -> key.toString() to value }
            // Wrapper keys are tried in this order and an empty list under one key moves on to the
            // next; if none hold items, numeric keys are read as indices, e.g. {"1": b, "0": a}
            // gives [a, b].
            listOf("items", "list", "values", "value", "data", "records")
                .firstNotNullOfOrNull { key ->
                    findMapValueIgnoreCase(normalized, key)?.asLooseList()?.takeIf(List<*>::isNotEmpty)
                }
                ?: normalized.entries
                    .mapNotNull { (key, value) -> key.toIntOrNull()?.let { index -> index to value } }
                    .sortedBy { (index, _) -> index }
                    .map { (_, value) -> value }
        }
        is String -> (parseLooseJsonValue(this) as? List<*>).orEmpty()
        else -> emptyList()
    }
}

private fun formatPower(value: Double): String = "${value.roundToInt()}w"

private fun normalizedDisplayedPower(
    rawPower: Double?,
    available: Boolean,
    forceZero: Boolean = false
): Double? {
    // An unavailable device yields null; an available one never reports negative or missing power,
    // which shows as 0.
    if (!available) return null
    if (forceZero) return 0.0
    if (rawPower == null) return 0.0
    return if (rawPower <= 0.0) 0.0 else rawPower
}

private fun powerTextForDashboard(
    power: Double?,
    available: Boolean,
    placeholderValue: String
): String {
    return if (available) {
        formatPower(power ?: 0.0)
    } else {
        placeholderValue
    }
}

/**
 * Minutes are rounded and split, e.g. 125.4 becomes "2h05min" and 7 becomes "0h07min".
 */
private fun formatDuration(minutes: Double): String {
    val total = minutes.roundToInt()
    val hours = total / 60
    val mins = total % 60
    return "${hours}h${if (mins < 10) "0" else ""}${mins}min"
}

private fun detectLastUpdateText(params: Map<String, Any?>): String {
    val candidate = findValue(
        params,
        "lastUpdateTime",
        "last_update_time",
        "updateTime",
        "update_time",
        "timestamp",
        "ts"
    ) ?: return MAIN_UI_PLACEHOLDER

    // Values below 10^12 are taken as seconds and scaled to milliseconds.
    val parsedMillis = when (candidate) {
        is Number -> candidate.toLong().let { if (it < 1_000_000_000_000L) it * 1000 else it }
        is String -> candidate.toLongOrNull()?.let { if (it < 1_000_000_000_000L) it * 1000 else it }
        else -> null
    }

    // Unparseable timestamps are shown as their raw text instead of the placeholder.
    return parsedMillis?.let(::formatMillis) ?: candidate.toString()
}

private fun flattenParams(source: Map<String, Any?>, prefix: String = ""): List<Pair<String, String>> {
    val flattened = mutableListOf<Pair<String, String>>()
    // Keys are sorted so the flattened list keeps a stable order between refreshes.
    source.entries.sortedBy { (key, _) -> key }.forEach { (key, value) ->
        val path = if (prefix.isBlank()) key else "$prefix.$key"
        when (value) {
            is Map<*, *> -> {
                flattened += flattenParams(
                    value.entries.associate { (childKey, childValue) -> childKey.toString() to childValue },
                    path
                )
            }
            is String -> {
                // A string holding a JSON object is expanded into dotted child paths; any other
                // string stays a single entry.
                val nestedMap = value.asLooseMap()
                if (nestedMap.isNotEmpty()) {
                    flattened += flattenParams(nestedMap, path)
                } else {
                    flattened += path to value
                }
            }
            null -> flattened += path to MAIN_UI_PLACEHOLDER
            else -> flattened += path to normalizeRawString(value)
        }
    }
    return flattened
}

private fun formatMillis(value: Long): String {
    // A formatting failure falls back to the plain millisecond count.
    return runCatching {
        SimpleDateFormat(devicePanelTimestampPattern(), Locale.getDefault()).format(Date(value))
    }.getOrElse { value.toString() }
}

private fun devicePanelTimestampPattern(): String {
    return buildString {
        repeat(4) { append('y') }
        append('-')
        repeat(2) { append('M') }
        append('-')
        repeat(2) { append('d') }
        append(' ')
        repeat(2) { append('H') }
        append(':')
        repeat(2) { append('m') }
        append(':')
        repeat(2) { append('s') }
    }
}

private fun optionLabelForRaw(
    context: Context,
    productKey: String,
    productName: String? = null,
    deviceName: String? = null,
    code: String,
    options: List<SettingOption>,
    rawValue: String?
): String? {
    // Blank or null raw values never get a label, so callers fall back to their own display.
    if (rawValue.isNullOrBlank()) return null
    // An exact string match is tried first; the numeric pass then pairs values like "1" and "1.0"
    // within a 0.0001 tolerance.
    val direct = options.firstOrNull { normalizeRawString(it.value) == rawValue }?.label
        ?: rawValue.toFloatOrNull()?.let { numeric ->
            options.firstOrNull { candidate ->
                candidate.value.toFloatOrNull()?.let { abs(it - numeric) < 0.0001f } == true
            }?.label
        }
    return direct?.let {
        if (shouldUsePhysicalModelOptionLabels(productKey, productName, deviceName, code)) {
            localizePhysicalModelOptionLabel(context, it)
        } else {
            val stored = DeviceLabelStore.optionLabel(context, code, rawValue, it)
            formatDynamicOptionLabel(context, stored) ?: stored
        }
    } ?: run {
        val fallback = if (shouldUsePhysicalModelOptionLabels(productKey, productName, deviceName, code)) {
            localizePhysicalModelOptionLabel(context, rawValue)
        } else {
            val stored = DeviceLabelStore.optionLabel(context, code, rawValue, rawValue)
            // The store returns its default unchanged when it has no entry, so only then is the
            // generic localizer tried.
            if (stored == rawValue) localizePhysicalModelOptionLabel(context, stored) else stored
        }
        (formatDynamicOptionLabel(context, fallback) ?: fallback).takeIf { it.isNotBlank() && it != rawValue }
    }
}

private fun normalizeRawString(value: Any?): String {
    val numeric = when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
    return when {
        numeric != null -> {
            // Whole numbers print without a decimal point, e.g. 3.0 becomes "3"; fractions keep at
            // most four digits with trailing zeros removed, e.g. 2.5000 becomes "2.5".
            if (numeric % 1.0 == 0.0) {
                numeric.roundToInt().toString()
            } else {
                formatFixed(numeric, 4).trimEnd('0').trimEnd('.')
            }
        }
        // Null maps to an empty string, which callers such as option matching treat as no value.
        value == null -> ""
        else -> value.toString()
    }
}

private val DYNAMIC_MINUTE_OPTION_REGEX = Regex("""^(\d+)\s*(?:分钟|分|min(?:utes?)?)$""", RegexOption.IGNORE_CASE)

private val DYNAMIC_HOUR_OPTION_REGEX = Regex("""^(\d+)\s*(?:小时|h(?:ours?)?)$""", RegexOption.IGNORE_CASE)

private val DYNAMIC_DAY_OPTION_REGEX = Regex("""^(\d+)\s*天前$""")

/**
 * Only whole labels of a number plus a minute, hour or day unit are rewritten; anything else
 * returns null so the caller keeps the original text.
 */
private fun formatDynamicOptionLabel(context: Context, label: String): String? {
    val normalized = label.trim()
    DYNAMIC_MINUTE_OPTION_REGEX.matchEntire(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { minutes ->
        return context.getString(R.string.duration_minutes, minutes)
    }
    DYNAMIC_HOUR_OPTION_REGEX.matchEntire(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { hours ->
        return context.getString(R.string.duration_hours, hours)
    }
    DYNAMIC_DAY_OPTION_REGEX.matchEntire(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { days ->
        return context.getString(R.string.dashboard_relative_days, days)
    }
    return null
}

/**
 * The step's magnitude sets the displayed decimals, e.g. a step of 0.05 gives 2 and anything below
 * 0.001 is capped at 4.
 */
private fun fractionalDigitsForStep(step: Double): Int {
    return when {
        step >= 1.0 -> 0
        step >= 0.1 -> 1
        step >= 0.01 -> 2
        step >= 0.001 -> 3
        else -> 4
    }
}
