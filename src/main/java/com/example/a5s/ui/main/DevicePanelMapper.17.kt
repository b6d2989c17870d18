package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.i18n.DeviceLabelStore
import com.example.a5s.quec.CachedTsl
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.Locale
import kotlin.math.roundToInt

// This file shows part 19 of 20 of the top-level declarations in DevicePanelMapper.kt.
// This part deals with PV and energy summary metrics, label resolution and loose JSON parsing.
// Members from other parts that this part uses:
//   private fun normalizeProductKeyIdentity(value: String): String
//   private fun isCelsiusUnit(unit: String, celsiusUnit: String): Boolean
//   private fun formatTemperatureValue(context: Context, number: Double, unit: String, code: String): String?
//   private fun formatFixed(value: Double, digits: Int): String
//   private fun propertyByCode(cachedTsl: CachedTsl?, code: String): CachedModelBasic?
//   private fun extractUnit(specsJson: String): String?
//   private fun findNestedValue(params: Map<String, *>, childKey: String): Any?
//   private fun findValue(params: Map<String, *>, vararg keys: String): Any?
//   private fun JsonElement.toLooseValue(): Any?
//   private fun normalizeRawString(value: Any?): String

private val PV_COMPUTED_ENERGY_PRIORITY_CODES = listOf("pv_total_energy_as", "pv_energy_as")

private val e3800LfpProductIdentities = setOf(
    "vcedsfcdaacfd",
    "SYdYGESUd",
    "u3BXMpw6DLUj",
)

private fun prettifyMetricName(context: Context, code: String): String {
    val lc = code.lowercase()
    val groupPrefix = when {
        // Phase prefixes match only as whole underscore-separated tokens, so "l1" inside a longer
        // word is not treated as a phase.
        Regex("(?:^|_)l1(?:_|$)").containsMatchIn(lc) -> "L1 "
        Regex("(?:^|_)l2(?:_|$)").containsMatchIn(lc) -> "L2 "
        Regex("(?:^|_)l3(?:_|$)").containsMatchIn(lc) -> "L3 "
        else -> ""
    }
    val isVoltage = lc.contains("voltage") || lc.endsWith("_v") || lc == "v"
    // Branch order matters: "power" is checked before voltage and current so codes like
    // "power_current" are labelled as power.
    val base = when {
        lc.contains("power") -> context.getString(R.string.metric_power)
        isVoltage -> context.getString(R.string.metric_voltage)
        lc.contains("frequency") || lc.contains("hz") -> context.getString(R.string.metric_frequency)
        lc.contains("current") || lc.endsWith("_a") || lc == "a" -> context.getString(R.string.metric_current)
        lc.contains("temperature") || lc.contains("temp") -> context.getString(R.string.metric_temperature)
        lc.contains("energy") -> context.getString(R.string.metric_energy)
        lc.contains("state") || lc.contains("status") -> context.getString(R.string.metric_status)
        else -> code.split('_', '-', ' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { part ->
                part.replaceFirstChar { it.uppercase() }
            }
    }
    return groupPrefix + base
}

private fun formatPvMetricValue(context: Context, rawValue: Any?, unit: String, code: String = ""): String {
    val num = when (rawValue) {
        is Number -> rawValue.toDouble()
        is String -> rawValue.toDoubleOrNull()
        // A missing value maps to the placeholder, which the summary builders treat as "no metric"
        // and drop.
        null -> return MAIN_UI_PLACEHOLDER
        else -> null
    }
    if (num != null) {
        val lc = code.trim().lowercase()
        val celsius = context.getString(R.string.temp_celsius)
        val inferredUnitProvided = when {
            lc.contains("frequency") || lc.contains("hz") -> "Hz"
            // This check precedes "power" and "energy" so a "power_factor" code is shown as PF
            // rather than watts.
            lc.contains("power_factor") || lc.contains("pf") || lc.contains("factor") -> "PF"
            lc.contains("temperature") || lc.contains("temp") -> celsius
            lc.contains("current") || lc.endsWith("_a") || lc == "a" -> "A"
            lc.contains("energy") || lc.contains("generation") || lc.contains("total_energy") -> "kWh"
            lc.contains("power") -> "W"
            lc.contains("voltage") || lc.endsWith("_v") || lc == "v" -> if (lc.contains("ac")) "Vac" else "Vdc"
            else -> ""
        }
        // An explicit TSL unit always wins; the unit inferred from the code name is used only when
        // the property declares none, so a code like "pv_power" with no specs still renders as
        // watts.
        val resolvedUnit = unit.trim().ifBlank { inferredUnitProvided }
        // Temperature formatting gets first refusal and returns early; if it yields null the
        // generic unit normalization below applies.
        formatTemperatureValue(context, num, resolvedUnit, lc)?.let { return it }
        // A bare "V" becomes Vac only when the code contains "ac"; otherwise it is treated as DC.
        // Unknown units pass through unchanged, or map to the localized Celsius string.
        val normalizedUnit = when (resolvedUnit.uppercase()) {
            "VDC" -> "Vdc"
            "VAC", "V" -> if (lc.contains("ac")) "Vac" else "Vdc"
            "A" -> "A"
            "W" -> "W"
            "KWH" -> "kWh"
            "HZ" -> "Hz"
            "PF" -> "PF"
            else -> null
        } ?: if (isCelsiusUnit(resolvedUnit, celsius)) celsius else resolvedUnit
        // PF shows two decimals, Vdc and A always one; other units drop decimals for whole
        // numbers, e.g. 230.0 with W gives "230W" and 12.34 gives "12.3W".
        val valueText = if (normalizedUnit.equals("PF", ignoreCase = true)) {
            formatFixed(num, 2)
        } else if (normalizedUnit.equals("Vdc", ignoreCase = true) || normalizedUnit.equals("A", ignoreCase = true)) {
            formatFixed(num, 1)
        } else if (num % 1.0 == 0.0) {
            num.roundToInt().toString()
        } else {
            formatFixed(num, 1)
        }
        return if (normalizedUnit.isBlank()) valueText else "$valueText$normalizedUnit"
    }
    // Non-numeric values such as booleans or text states fall back to their raw string form.
    val raw = normalizeRawString(rawValue)
    return if (raw.isBlank()) MAIN_UI_PLACEHOLDER else raw
}

private fun pvMetricSortOrder(code: String): Int {
    val lc = code.lowercase()
    return when {
        lc.contains("power") -> 0
        lc.contains("voltage") || lc.endsWith("_v") || lc == "v" -> 1
        lc.contains("frequency") || lc.contains("hz") -> 2
        lc.contains("current") || lc.endsWith("_a") || lc == "a" -> 3
        lc.contains("temperature") || lc.contains("temp") -> 4
        else -> 10
    }
}

/**
 * Energy metrics share the PV ordering: power, voltage, frequency, current, temperature, then
 * everything else.
 */
private fun energyMetricSortOrder(code: String): Int = pvMetricSortOrder(code)

private fun buildPvSummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    code: String,
): PvDcMetricUiState? {
    val resolvedCode = resolveSettingCode(params, cachedTsl, code) ?: return null
    val value = findValue(params, resolvedCode) ?: return null
    val property = propertyByCode(cachedTsl, resolvedCode)
    val unit = property?.specsJson?.let { extractUnit(it) }.orEmpty()
    val valueText = formatPvMetricValue(context, value, unit, resolvedCode)
    // A row whose value formats to the placeholder is hidden rather than shown empty.
    if (valueText == MAIN_UI_PLACEHOLDER) {
        return null
    }
    // A few aggregate codes use fixed labels instead of the TSL name so they read the same across
    // products.
    val label = when (resolvedCode.lowercase()) {
        "total_energy", "pv_total_energy" -> context.getString(R.string.metric_total_energy)
        "tpsp", "total_power_since_power_on", "total_input_power" -> context.getString(R.string.metric_tpsp)
        "total_input_energy" -> context.getString(R.string.metric_total_energy)
        else -> {
            val propertyName = property?.name?.takeIf { it.isNotBlank() } ?: prettifyMetricName(context, resolvedCode)
            resolvePropertyLabel(context, resolvedCode, propertyName, cachedTsl?.productKey.orEmpty())
        }
    }
    return PvDcMetricUiState(
        label = label,
        value = valueText,
        code = resolvedCode,
    )
}

private fun buildEnergySummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    code: String,
): PvDcMetricUiState? {
    val resolvedCode = resolveSettingCode(params, cachedTsl, code) ?: return null
    val property = propertyByCode(cachedTsl, resolvedCode)
    // Unlike the PV summary, energy metrics also search nested param objects and keep placeholder
    // values visible.
    val value = findValue(params, resolvedCode) ?: findNestedValue(params, resolvedCode) ?: return null
    val displayName = property?.name?.takeIf { it.isNotBlank() } ?: prettifyMetricName(context, resolvedCode)
    val label = resolvePropertyLabel(context, resolvedCode, displayName, cachedTsl?.productKey.orEmpty())
    val specs = property?.specsJson
    return PvDcMetricUiState(
        label = label,
        value = formatPvMetricValue(context, value, specs?.let { extractUnit(it) }.orEmpty(), resolvedCode),
        code = resolvedCode,
    )
}

private fun buildScopedSummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    candidates: List<String>,
    fallbackLabel: String,
): PvDcMetricUiState? {
    val resolvedCode = resolveStrictMetricCode(
        params = params,
        cachedTsl = cachedTsl,
        candidates = candidates,
    ) ?: return null
    val property = propertyByCode(cachedTsl, resolvedCode)
    val value = findValue(params, resolvedCode)
        ?: findNestedValue(params, resolvedCode)
        ?: return null
    val label = property?.name?.takeIf { it.isNotBlank() } ?: fallbackLabel
    val valueText = formatPvMetricValue(
        context = context,
        rawValue = value,
        unit = property?.specsJson?.let { extractUnit(it) }.orEmpty(),
        code = resolvedCode,
    )
    if (valueText == MAIN_UI_PLACEHOLDER) {
        return null
    }
    return PvDcMetricUiState(
        label = resolvePropertyLabel(context, resolvedCode, label, cachedTsl?.productKey.orEmpty()),
        value = valueText,
        code = resolvedCode,
    )
}

private fun resolveStrictMetricCode(
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    candidates: List<String>,
): String? {
    // Candidates are tried in list order, so earlier entries take priority when several are
    // defined.
    candidates.firstOrNull { propertyByCode(cachedTsl, it) != null }?.let { return it }
    // When the TSL defines properties but none of the candidates, the metric is suppressed instead
    // of guessed from params; params are searched only when no TSL properties are known.
    if (cachedTsl?.properties.orEmpty().isNotEmpty()) {
        return null
    }
    return candidates.firstOrNull { findValue(params, it) != null || findNestedValue(params, it) != null }
}

private fun buildComputedPvSummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    factor: Double,
    label: String,
    code: String,
    unit: String,
): PvDcMetricUiState? {
    // The source value is read from the first available energy code and multiplied by factor; e.g.
    // 10 with factor 0.5 yields 5 formatted with the given unit and code.
    val sourceCode = resolveStrictMetricCode(params, cachedTsl, PV_COMPUTED_ENERGY_PRIORITY_CODES) ?: return null
    val voltage = findValue(params, sourceCode) ?: findNestedValue(params, sourceCode) ?: return null
    // Non-numeric source values produce no metric rather than a placeholder row.
    val voltageValue = (voltage as? Number)?.toDouble() ?: (voltage as? String)?.toDoubleOrNull() ?: return null
    val scaled = voltageValue * factor
    return PvDcMetricUiState(
        label = label,
        value = formatPvMetricValue(context, scaled, unit, code),
        code = code,
    )
}

private fun formatLocalPvFactor(value: Float, suffix: String): String {
    return "${formatLocalPvRaw(value)} $suffix"
}

private fun formatLocalPvRaw(value: Float): String {
    // Whole values print without decimals, e.g. 3.0 gives "3"; others use two decimals, e.g. 0.125
    // gives formatFixed(0.125, 2).
    val rounded = if (value % 1f == 0f) value.roundToInt().toString() else formatFixed(value.toDouble(), 2)
    return rounded
}

private fun resolvePropertyLabel(
    context: Context,
    code: String,
    fallback: String,
    productKey: String = "",
): String {
    // For E3800 LFP products this code reuses the label of the AC charge stop property; this check
    // must precede the generic override below.
    if (code.equals("ups_start_charge_value_as", ignoreCase = true) && isE3800LfpProduct(productKey)) {
        return DeviceLabelStore.propertyLabel(
            context,
            "ac_charge_stop_value_iaos",
            "AC charge limit",
        )
    }
    if (code.lowercase(Locale.US) == "ups_start_charge_value_as") {
        return context.getString(R.string.property_ups_start_charge_value)
    }
    // Blank fallbacks cascade to the code itself, then to a localized "unknown" string, so the
    // label store always receives a non-blank default.
    val safeFallback = fallback.ifBlank { code.ifBlank { context.getString(R.string.property_unknown) } }
    return DeviceLabelStore.propertyLabel(context, code, safeFallback)
}

private fun isE3800LfpProduct(productKey: String): Boolean {
    // Product keys are normalized before lookup so the set must hold normalized identities.
    val normalizedProductKey = normalizeProductKeyIdentity(productKey)
    return normalizedProductKey in e3800LfpProductIdentities
}

// Parses raw as JSON; returns null when it cannot be parsed.
private fun parseLooseJsonValue(raw: String): Any? {
    // Malformed JSON is swallowed by runCatching and yields null instead of throwing.
    return runCatching { sharedGson.fromJson(raw, JsonElement::class.java) }
        .getOrNull()
        ?.toLooseValue()
}

private val sharedGson = Gson()
