package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl

private val V3000_ENERGY_KEY_REGEX = Regex("_energy(_[a-z]+)?$")
private val V3000_ENERGY_SUFFIX_REGEX = Regex("_energy_(io|out|us|lab|st|as)$")

private fun sortRows(list: List<StatsEntry>): List<V3000StatsRow> =
    list.sortedWith(compareBy({ it.sortKey }, { it.key })).map { it.row }

/** Energy keys: `_energy` with an optional lowercase suffix, or the solar generation key. */
private fun isV3000EnergyKey(key: String): Boolean {
    val lower = key.lowercase()
    if (lower == "solar_panel_power_generation") return true
    return lower.contains(V3000_ENERGY_KEY_REGEX)
}

private fun v3000EnergyCandidates(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
): List<Pair<String, Any?>> {
    val seen = linkedMapOf<String, Pair<String, Any?>>()

    fun add(rawKey: String, value: Any?) {
        val key = rawKey.substringAfterLast('.').trim()
        if (!isV3000EnergyKey(key)) return
        // Keys that differ only in case collapse to one entry. The first one seen keeps its
        // spelling and value, so raw top-level params win over flattened ones and TSL codes.
        seen.putIfAbsent(key.lowercase(), key to value)
    }

    params.forEach { (key, value) -> add(key, value) }
    flattenParams(params).forEach { (key, value) ->
        val shortKey = key.substringAfterLast('.').trim()
        // A value stored under the exact short key takes precedence over the nested value reached
        // through the flattened path.
        add(shortKey, findExactParamValue(params, shortKey) ?: value)
    }

    cachedTsl?.properties.orEmpty()
        .mapNotNull { it.code?.takeIf { code -> !code.isBlank() } }
        .filter { isV3000EnergyKey(it) }
        .forEach { code -> add(code, findExactParamValue(params, code)) }

    // Output is ordered case-insensitively by short key, not by where each key was first found.
    return seen.values.sortedBy { it.first.lowercase() }
}

fun classifyV3000EnergyField(key: String): V3000StatsAccent? {
    val k = key.lowercase()
    // Exclusions run before any accent match. A key such as `dc_output_ac_energy` would otherwise
    // be caught by the AC checks.
    val isDcOutput = k.contains("dc_output") || hasV3000Token(k, "dcd")
    if (isDcOutput) return null
    if (k.contains("port") && k.contains("output")) return null
    if (k.startsWith("battery_") || k.startsWith("host_packet_")) return null

    val isAcOutput = k.contains("ac_output") || hasV3000Token(k, "acd")
    if (isAcOutput) return V3000StatsAccent.AcOutput

    val isAcInput = k.contains("ac_input") || k.contains("ac_charge") || hasV3000Token(k, "acc")
    if (isAcInput) return V3000StatsAccent.AcInput

    // Grid input is only reached after the AC output and AC input checks, and it is classed as AC
    // input.
    if (k.contains("grid") && k.contains("input")) return V3000StatsAccent.AcInput

    val isDcSource =
        (k.contains("port") && k.contains("input")) ||
            k.contains("solar") ||
            hasV3000Token(k, "pv") ||
            k.startsWith("pv_") ||
            k.contains("_pv_") ||
            k.contains("dc_input") ||
            hasV3000Token(k, "dci")
    if (isDcSource) return V3000StatsAccent.Dc

    // These bare totals have no source token, so they fall back to the DC accent. Any other
    // unmatched key gets no accent.
    if (k == "total_energy" || k == "generate_total_energy") return V3000StatsAccent.Dc
    return null
}

private fun hasV3000Token(key: String, token: String): Boolean =
    Regex("(^|_)$token(_|$)").containsMatchIn(key)

private fun v3000EnergyFieldSortKey(key: String): Int {
    val k = key.lowercase()
    return when {
        k.startsWith("day_") -> 0
        k.startsWith("month_") -> 1
        // A prefix like `day_` wins over `_total_` in the middle, so `day_total_energy` sorts as
        // 0. Unmatched keys sort last (10), and ties are broken by key in sortRows.
        k.startsWith("total_") || k.contains("_total_") -> 2
        else -> 10
    }
}

private fun v3000EnergyFieldLabel(context: Context, key: String): String {
    // Known suffixes are stripped first, so `port_1_input_energy_out` gets the same label as
    // `port_1_input_energy`.
    val k = key.lowercase().replace(V3000_ENERGY_SUFFIX_REGEX, "_energy")
    return when {
        k.startsWith("day_") -> context.getString(R.string.v3000_stats_today)
        k.startsWith("month_") -> context.getString(R.string.v3000_stats_month)
        k.startsWith("total_") || k.contains("_total_") -> context.getString(R.string.v3000_stats_total)

        k == "port_1_input_energy" -> context.getString(R.string.v3000_stats_port_1_input)
        k == "port_2_input_energy" -> context.getString(R.string.v3000_stats_port_2_input)
        // This catches any port number not covered by a string resource above. For example,
        // `port_3_input_energy` becomes "Port 3 input".
        Regex("^port_(\\d+)_input_energy$").matchEntire(k)?.let { match ->
            "Port ${match.groupValues[1]} input"
        } != null -> "Port ${Regex("^port_(\\d+)_input_energy$").matchEntire(k)!!.groupValues[1]} input"
        k == "solar_panel_power_generation" -> context.getString(R.string.v3000_stats_solar_generation)
        k == "pv_input_energy" -> "PV input"
        k == "grid_input_energy" -> "Grid input"

        k == "l1_ac_input_energy" || k == "ac_charge_energy" -> context.getString(R.string.v3000_stats_ac_input_energy)
        k == "l1_ac_output_energy" || k == "ac_output_energy" -> context.getString(R.string.v3000_stats_ac_output_energy)

        else -> Regex("^l(\\d+)_ac_input_energy$").matchEntire(k)?.let { "L${it.groupValues[1]} input" }
            ?: Regex("^l(\\d+)_ac_output_energy$").matchEntire(k)?.let { "L${it.groupValues[1]} output" }
            ?: humanizeV3000FieldName(k)
    }
}

private fun humanizeV3000FieldName(key: String): String =
    key.removeSuffix("_energy").split("_").mapIndexed { index, part ->
        if (index == 0) part.replaceFirstChar { char -> char.uppercaseChar() } else part
    }.joinToString(" ")

/** Compact energy label for V3000 stats (e.g. `2.50 kWh`, `12.5 kWh`, `1.20 MWh`). */
private fun formatV3000Energy(value: Double): String =
    when {
        // Values are taken as kWh. For example, 2500 becomes "2.50 MWh", 12.5 becomes "12.5 kWh"
        // and 2.5 becomes "2.50 kWh". Zero, negative and NaN values all show "0 kWh".
        value >= 1000 -> "%.2f MWh".format(value / 1000.0)
        value >= 10 -> "%.1f kWh".format(value)
        value > 0 -> "%.2f kWh".format(value)
        else -> "0 kWh"
    }

/**
 * A mode control is preferred, and the power switch is used only when no mode code resolves.
 */
fun resolveDashboardLedControlCode(context: Context, params: Map<String, Any?>, cachedTsl: CachedTsl?): String? =
    resolveDashboardLedModeCode(context, params, cachedTsl)
        ?: resolveDashboardLedPowerCode(context, params, cachedTsl)

fun resolveDashboardLedPowerCode(context: Context, params: Map<String, Any?>, cachedTsl: CachedTsl?): String? =
    resolveDashboardLedAliasCode(params, cachedTsl, "dashboard_led_power")
        ?: cachedTsl?.properties.orEmpty().firstOrNull { property ->
            val code = property.code.orEmpty()
            val name = property.name.orEmpty()
            property.dataType.equals("BOOL", ignoreCase = true) &&
                isLikelyDashboardLedProperty(context, code, name) &&
                !isBacklightProperty(context, code, name)
        }?.code
        ?: params.keys.firstOrNull { key ->
            cachedTsl?.properties.orEmpty().isEmpty() &&
                isLikelyDashboardLedProperty(context, key, key) &&
                !isBacklightProperty(context, key, key) &&
                findBoolean(params, key) != null
        }

fun resolveDashboardLedModeCode(context: Context, params: Map<String, Any?>, cachedTsl: CachedTsl?): String? =
    resolveDashboardLedAliasCode(params, cachedTsl, "dashboard_led_mode")
        ?: cachedTsl?.properties.orEmpty().firstOrNull { property ->
            val code = property.code.orEmpty()
            val name = property.name.orEmpty()
            val options = optionsForCode(cachedTsl, code)
            !property.dataType.equals("BOOL", ignoreCase = true) &&
                isLikelyDashboardLedProperty(context, code, name) &&
                !isBacklightProperty(context, code, name) &&
                (options.any { option -> listOf("SOS", "50", "100").any { option.label.contains(it, ignoreCase = true) } } ||
                    property.dataType.equals("ENUM", ignoreCase = true))
        }?.code
        ?: params.keys.firstOrNull { key ->
            cachedTsl?.properties.orEmpty().isEmpty() &&
                isLikelyDashboardLedProperty(context, key, key) &&
                !isBacklightProperty(context, key, key) &&
                findBoolean(params, key) == null
        }

fun resolveDashboardLedModeValue(code: String, mode: DashboardLedMode, cachedTsl: CachedTsl?): Any? {
    val option = resolveDashboardLedModeOption(optionsForCode(cachedTsl, code), mode)
    if (option != null) return option.value
    // These fixed values apply only when the TSL has no option matching the mode.
    return when (mode) {
        DashboardLedMode.Sos -> "3"
        DashboardLedMode.Fifty -> "1"
        DashboardLedMode.Hundred -> "2"
    }
}
