package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import java.util.Locale

/**
 * Builds the detail screen for one energy channel: per-port metric rows, summary stats and a
 * headline power value. The public builders differ only in the codes, labels and filters they pass
 * in.
 */
private fun buildEnergyDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    kind: EnergyDetailKind,
    screenTitle: String,
    headerTitle: String,
    structCode: String,
    totalPowerCode: String,
    fallbackMetricFilter: (String) -> Boolean,
    summaryMetrics: List<PvDcMetricUiState>,
    chartSamples: List<Float>,
    forceZeroPower: Boolean
): PvDcDetailUiState {
    val placeholderText = placeholder(context)
    // If no setting code resolves, the literal struct code is used as given.
    val resolvedStructCode = resolveSettingCode(params, cachedTsl, structCode) ?: structCode
    // A missing or non-map struct value becomes an empty map, leaving only the flattened fallback
    // entries.
    val structMap = findValue(params, resolvedStructCode)?.asLooseMap().orEmpty()
    val specInfoMap = propertyByCode(cachedTsl, resolvedStructCode)?.specsJson
        ?.let(::parseNestedSpecInfoMap)
        ?: emptyMap()
    val structPropertyCodes = cachedTsl?.properties
        .orEmpty()
        .asSequence()
        .filter(::isSpecProperty)
        .mapNotNull(::propertyCodeOf)
        .toSet()

    // Candidates come from the channel's struct first, then from flattened params that pass the
    // filter. Only the last path segment is kept as the code.
    val candidateEntries = buildList {
        val seen = HashSet<String>()
        structMap.forEach { (code, value) ->
            add(code to value)
            seen += code.lowercase(Locale.ROOT)
        }
        flattenParams(params)
            .filter { (path, _) -> fallbackMetricFilter(path) }
            .forEach { (path, value) ->
                val leafCode = path.substringAfterLast('.').trim()
                // Struct entries were added first, so they win over a flattened leaf with the same
                // code, compared case-insensitively through seen. Leaves whose code matches a spec
                // property are skipped. The match uses the lowercased leaf, so it only works if
                // propertyCodeOf yields lowercase codes.
                if (leafCode.isNotEmpty() && leafCode.lowercase(Locale.ROOT) !in structPropertyCodes && seen.add(leafCode.lowercase(Locale.ROOT))) {
                    add(leafCode to value)
                }
            }
    }

    // The total power code is left out of the rows because it feeds the headline value instead.
    val perPortRows = candidateEntries
        .mapNotNull { (code, rawValue) ->
            if (code.equals(totalPowerCode, ignoreCase = true)) return@mapNotNull null
            // When the output switch is off, every code containing "power" shows 0 whatever the
            // device reports. Other metrics, such as energy or temperature, keep their raw values.
            val effectiveRawValue = if (forceZeroPower && code.contains("power", ignoreCase = true)) 0 else rawValue
            val unit = specInfoMap[code]?.unit.orEmpty()
            val displayValue = formatPvMetricValue(context, effectiveRawValue, unit, code)
            // A value that formats to the placeholder is dropped, so a metric with no usable
            // reading never gets a row.
            if (displayValue == placeholderText) return@mapNotNull null
            // Only PV DC input is split by port. Every other kind puts all its rows under port 1.
            val portIndex = if (kind == EnergyDetailKind.PvDcInput) {
                remapPvPortIndex(extractPortIndex(code), cachedTsl?.productKey, deviceName)
            } else {
                1
            }
            Triple(
                portIndex,
                energyMetricSortOrder(code),
                PvDcMetricUiState(
                    label = prettifyMetricName(context, normalizeEnergyMetricCode(code)),
                    value = displayValue,
                    code = code
                )
            )
        }
        .groupBy({ it.first }, { it.second to it.third })
        .toSortedMap()
        .map { (portIndex, rows) ->
            PvDcPortUiState(
                portIndex = portIndex,
                title = context.getString(R.string.pv_detail_port_title, portIndex),
                metrics = rows
                    .sortedWith(compareBy<Pair<Int, PvDcMetricUiState>> { it.first })
                    .map { it.second }
                    .distinctBy { it.code }
            )
        }

    // Non-PV kinds always show at least one port with a power row, even if the device sent
    // nothing. PV input with no rows shows no ports at all.
    val resolvedPorts = perPortRows.ifEmpty {
        if (kind != EnergyDetailKind.PvDcInput) {
            listOf(
                PvDcPortUiState(
                    portIndex = 1,
                    title = context.getString(R.string.pv_detail_port_title, 1),
                    metrics = listOf(
                        PvDcMetricUiState(
                            label = context.getString(R.string.metric_power),
                            value = if (forceZeroPower) {
                                formatPower(0.0)
                            } else {
                                findNestedNumber(params, resolvedStructCode, totalPowerCode)
                                    ?.let { formatPower(it) }
                                    ?: placeholderText
                            },
                            code = totalPowerCode
                        )
                    )
                )
            )
        } else {
            emptyList()
        }
    }

    // Summary metrics come first, so they win over port metrics with the same code, ignoring case.
    // Duplicates are removed before blanks are filtered out. A blank summary value can therefore
    // hide a non-blank port value with the same code.
    val stats = (summaryMetrics + resolvedPorts.flatMap { it.metrics })
        .distinctBy { it.code.lowercase(Locale.ROOT) }
        .filter { it.value.isNotBlank() }

    // A blank device name falls back to the screen title.
    val title = deviceName.ifBlank { screenTitle }
    // The headline power is taken from the first source that has a value: forced zero, then the
    // number inside the struct, then a top-level number, then the first port metric whose code
    // contains "power", and finally 0.
    val powerValue = when {
        forceZeroPower -> formatPower(0.0)
        findNestedNumber(params, resolvedStructCode, totalPowerCode) != null -> formatPower(
            findNestedNumber(params, resolvedStructCode, totalPowerCode)!!
        )
        findNumber(params, totalPowerCode) != null -> formatPower(findNumber(params, totalPowerCode)!!)
        else -> resolvedPorts
            .asSequence()
            .flatMap { it.metrics.asSequence() }
            .firstOrNull { it.code.contains("power", ignoreCase = true) }
            ?.value
            ?.ifBlank { formatPower(0.0) }
            ?: formatPower(0.0)
    }

    return PvDcDetailUiState(
        title = title,
        kind = kind,
        screenTitle = screenTitle,
        headerTitle = headerTitle,
        totalPowerValue = powerValue,
        ports = resolvedPorts,
        statsMetrics = stats,
        powerSamples = chartSamples
    )
}

/**
 * AC input never forces zero power, because it has no switch check.
 */
fun buildAcInputDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    chartSamples: List<Float> = emptyList()
): PvDcDetailUiState = buildEnergyDetailState(
    context = context,
    deviceName = deviceName,
    params = params,
    cachedTsl = cachedTsl,
    kind = EnergyDetailKind.AcInput,
    screenTitle = context.getString(R.string.device_info_ac_input),
    headerTitle = context.getString(R.string.device_info_ac_input),
    structCode = "ac_data_input_hm",
    totalPowerCode = "ac_power",
    fallbackMetricFilter = { it.contains("ac_power", ignoreCase = true) || it.contains("ac_input", ignoreCase = true) || it.equals("inverter_temp", ignoreCase = true) },
    summaryMetrics = listOfNotNull(
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("ac_charge_energy"), context.getString(R.string.ac_input_charge_energy)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("total_ac_charge_energy"), context.getString(R.string.ac_input_total_charge_energy)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("ac_input_tpsp", "ac_input_total_power_since_power_on", "ac_input_total_input_power"), context.getString(R.string.metric_tpsp)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("ac_input_total_energy"), context.getString(R.string.metric_total_energy)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("inverter_temp"), context.getString(R.string.metric_temperature))
    ),
    chartSamples = chartSamples,
    forceZeroPower = false
)

/**
 * Power is zeroed only when the dc switch resolves to exactly false. An unknown (null) state keeps
 * the reported values.
 */
fun buildDcOutputDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    chartSamples: List<Float> = emptyList()
): PvDcDetailUiState = buildEnergyDetailState(
    context = context,
    deviceName = deviceName,
    params = params,
    cachedTsl = cachedTsl,
    kind = EnergyDetailKind.DcOutput,
    screenTitle = context.getString(R.string.device_info_dc_output),
    headerTitle = context.getString(R.string.device_info_dc_output),
    structCode = "dc_data_output_hm",
    totalPowerCode = "dc_output_power",
    fallbackMetricFilter = { it.contains("dc_output", ignoreCase = true) },
    summaryMetrics = listOfNotNull(
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("dc_output_energy"), context.getString(R.string.dc_output_energy)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("total_dc_output_energy"), context.getString(R.string.total_dc_output_energy)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("dc_output_tpsp", "dc_output_total_power_since_power_on"), context.getString(R.string.metric_tpsp)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("dc_output_total_energy"), context.getString(R.string.metric_total_energy))
    ),
    chartSamples = chartSamples,
    forceZeroPower = resolveDashboardSwitchState(params, cachedTsl, "dc_switch_hm") == false
)

/**
 * Power is zeroed only when the ac switch resolves to exactly false. An unknown (null) state keeps
 * the reported values.
 */
fun buildAcOutputDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    chartSamples: List<Float> = emptyList()
): PvDcDetailUiState = buildEnergyDetailState(
    context = context,
    deviceName = deviceName,
    params = params,
    cachedTsl = cachedTsl,
    kind = EnergyDetailKind.AcOutput,
    screenTitle = context.getString(R.string.device_info_ac_output),
    headerTitle = context.getString(R.string.device_info_ac_output),
    structCode = "ac_data_output_hm",
    totalPowerCode = "ac_output_power",
    fallbackMetricFilter = { it.contains("ac_output", ignoreCase = true) },
    summaryMetrics = listOfNotNull(
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("ac_output_energy"), context.getString(R.string.ac_output_energy)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("total_ac_output_energy"), context.getString(R.string.total_ac_output_energy)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("ac_output_tpsp", "ac_output_total_power_since_power_on"), context.getString(R.string.metric_tpsp)),
        buildScopedSummaryMetric(context, params, cachedTsl, listOf("ac_output_total_energy"), context.getString(R.string.metric_total_energy))
    ),
    chartSamples = chartSamples,
    forceZeroPower = resolveDashboardSwitchState(params, cachedTsl, "ac_switch_hm") == false
)
