package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import kotlin.math.roundToInt

private fun placeholder(context: Context): String = context.getString(R.string.common_double_dash)

fun buildPropertiesState(
    context: Context,
    deviceName: String,
    productKey: String,
    deviceKey: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    connectionStatusText: String = "",
    lastReceivedMillis: Long? = null
): PropertiesUiState {
    val ph = placeholder(context)
    val propertyItems = (cachedTsl?.properties ?: emptyList()).map { bp ->
        val code = bp.code ?: ""
        val name = bp.name ?: ""
        PropertyItem(
            name = resolvePropertyLabel(context, code, name.ifBlank { code.ifBlank { context.getString(R.string.property_unknown) } }, productKey),
            code = code,
            type = bp.dataType ?: "",
            value = displayValue(context, params, cachedTsl, code, ph),
            desc = bp.desc ?: ""
        )
    }

    // Raw params that the TSL does not describe are listed after the known properties.
    val tslCodes = propertyItems.map { it.code.lowercase() }.toSet()
    // Codes are compared case-insensitively, so a raw param differing from a TSL code only in case
    // is not listed twice.
    val rawItems = flattenParams(params).mapNotNull { (path, value) ->
        if (path.lowercase() !in tslCodes)
            PropertyItem(path, path, context.getString(R.string.property_type_raw), value)
        else null
    }

    return PropertiesUiState(
        productKey = productKey,
        deviceKey = deviceKey,
        deviceName = deviceName,
        connectionStatus = connectionStatusText.ifBlank { ph },
        lastReceivedAt = lastReceivedMillis?.let { formatMillis(it) } ?: ph,
        items = propertyItems + rawItems
    )
}

fun buildBatteryDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?
): BatteryDetailUiState {
    val ph = placeholder(context)
    // The nested input packet is preferred, with the top-level power value as fallback when the
    // packet or its field is missing.
    val hostDc = findNestedNumber(params, "dc_data_input_hm", "dc_input_power")
        ?: findNumber(params, "dc_input_power")
    val hostAc = findNestedNumber(params, "ac_data_input_hm", "ac_power")
        ?: findNumber(params, "ac_power")
    val isCharging = isBatteryCharging(params, hostDc, hostAc)

    val remainTime = findNumber(params, "remain_time")
    val remainChargingTime = findNumber(params, "remain_charging_time")
    val chargeTimeTitle = context.getString(R.string.battery_detail_charge_time)
    val dischargeTimeTitle = context.getString(R.string.battery_detail_discharge_time)
    // A remaining time that rounds to zero or below is treated as absent, so 0.4 minutes shows
    // nothing rather than a zero duration.
    val chargeTime = remainChargingTime?.takeIf { it.roundToInt() > 0 }?.let(::formatDuration) ?: ""
    val dischargeTime = remainTime?.takeIf { it.roundToInt() > 0 }?.let(::formatDuration) ?: ""


    // The host packet code may be renamed in the TSL, so it is resolved first and the literal code
    // is used when nothing matches.
    val hostCode = resolveSettingCode(params, cachedTsl, "host_packet_data_jdb") ?: "host_packet_data_jdb"
    val hostSpecInfoMap = propertyByCode(cachedTsl, hostCode)?.specsJson?.let(::parseNestedSpecInfoMap).orEmpty()
    val batteryTempUnit = propertyByCode(cachedTsl, "battery_temp")?.specsJson?.let(::extractUnit).orEmpty()
    // Top-level host values fill in whatever the nested host packet lacks.
    val hostMap = buildMap<String, Any> {
        putAll(findValue(params, hostCode).asLooseMap())
        listOf(
            "host_packet_electric_percentage",
            "host_packet_voltage",
            "host_packet_current",
            "host_packet_temp",
            "host_packet_status"
        ).forEach { key ->
            findValue(params, key)?.let { value ->
                putIfAbsent(key, value)
            }
        }
    }
    
    val hostCurrentValue = findMapValueIgnoreCase(hostMap, "host_packet_current")
    val hostPercent = resolveHostBatteryPercent(hostMap)
    val hostVoltage = findMapValueIgnoreCase(hostMap, "host_packet_voltage")
    // Units come from the TSL spec when declared; the literal fallbacks apply only when the spec
    // gives a blank unit.
    val hostVoltageUnit = hostSpecInfoMap["host_packet_voltage"]?.unit.orEmpty().ifBlank { "V" }

    val hostElectric = formatBatteryMetricValue(context, hostVoltage, hostVoltageUnit, ph)
    val hostCurrentUnit = hostSpecInfoMap["host_packet_current"]?.unit.orEmpty().ifBlank { "A" }
    val hostCurrent = formatBatteryMetricValue(context, hostCurrentValue, hostCurrentUnit, ph)
    // Host temperature falls back to the top-level battery_temp value, and its unit falls back
    // from the packet spec to the battery_temp spec, then to ℃.
    val hostBatteryTemp = findMapValueIgnoreCase(hostMap, "host_packet_temp")
        ?: findValue(params, "battery_temp")
    val hostBatteryTempUnit = hostSpecInfoMap["host_packet_temp"]?.unit.orEmpty().ifBlank { batteryTempUnit.ifBlank { "℃" } }
    val hostTemp = formatBatteryMetricValue(context, hostBatteryTemp, hostBatteryTempUnit, ph)
    // Current and status of the host packet decide charging first; the DC/AC input check is used
    // only when they settle nothing.
    val hostIsCharging = resolveBatteryChargingState(
        currentValue = hostCurrentValue,
        statusValue = findMapValueIgnoreCase(hostMap, "host_packet_status"),
        fallback = isCharging
    )
    val hostPack = BatteryPackUiState(
        title = "host",
        levelText = hostPercent,
    voltageText = hostElectric,
    currentText = hostCurrent,
    tempText = hostTemp,
    isCharging = hostIsCharging
    )

    val chargingCode = resolveSettingCode(params, cachedTsl, "charging_pack_data_jdb") ?: "charging_pack_data_jdb"
    val chargingSpecInfoMap = propertyByCode(cachedTsl, chargingCode)?.specsJson?.let(::parseNestedSpecInfoMap).orEmpty()
    // Maps each nested spec id to its code so pack entries keyed by id can be read under the same
    // codes as entries keyed by name.
    val chargingCodeById = chargingSpecInfoMap.values.mapNotNull { info ->
        info.id?.let { id -> id to info.code }
    }.toMap()
    val exBoxInstalledCode = resolveExistingSettingCode(params, cachedTsl, "add_bat_status_hm")
    // Packs are hidden entirely only when the expansion-box status code exists and reads
    // explicitly false; a missing or unparseable status still lists the packs.
    val batteryPacks = if (exBoxInstalledCode != null && findBoolean(params, exBoxInstalledCode) == false) {
        emptyList()
    } else {
        parseBatteryPackList(findValue(params, chargingCode), chargingCodeById).filterDirtyPlaceholderPacks()
            .groupByDistinctPackNumber()
            // Packs reporting status "4" are left out.
            .filter { (_, map) ->
                normalizeRawString(findMapValueIgnoreCase(map, "charging_pack_status")) != "4"
            }
            .map { (num, map) ->
                val packCurrentValue = findMapValueIgnoreCase(map, "charging_pack_current")
                BatteryPackUiState(
                    title = "#$num",
                    levelText = extractInt(findMapValueIgnoreCase(map, "charging_pack_battery")),
                    batteryStatusText = formatBatteryStatusValue(
                        context,
                        findMapValueIgnoreCase(map, "charging_pack_status"),
                        chargingSpecInfoMap["charging_pack_status"]?.options ?: emptyList(),
                        ph
                    ),
                    voltageText = formatBatteryMetricValue(
                        context,
                        findMapValueIgnoreCase(map, "charging_pack_voltage"),
                        chargingSpecInfoMap["charging_pack_voltage"]?.unit.orEmpty().ifBlank { "V" },
                        ph
                    ),
                    currentText = formatBatteryMetricValue(
                        context,
                        packCurrentValue,
                        chargingSpecInfoMap["charging_pack_current"]?.unit.orEmpty().ifBlank { "A" },
                        ph
                    ),
                    tempText = formatBatteryMetricValue(
                        context,
                        findMapValueIgnoreCase(map, "charging_pack_temp"),
                        chargingSpecInfoMap["charging_pack_temp"]?.unit.orEmpty().ifBlank { "℃" },
                        ph
                    ),
                    isCharging = resolveBatteryChargingState(
                        currentValue = packCurrentValue,
                        statusValue = findMapValueIgnoreCase(map, "charging_pack_status"),
                        fallback = false
                    )
                )
            }
            .sortedBy { extractFirstInt(it.title) ?: Int.MAX_VALUE }
    }

    // The charging flag picks which countdown is shown, falling back to the other when the
    // preferred one is empty; only one of the two time slots is ever filled.
    val activeText = if (hostPack.isCharging) chargeTime.ifBlank { dischargeTime } else dischargeTime.ifBlank { chargeTime }
    return BatteryDetailUiState(
        title = context.getString(R.string.battery_detail_title),
        deviceName = deviceName,
        timeTitleA = chargeTimeTitle,
        timeTextA = if (hostPack.isCharging) activeText else "",
        timeTitleB = dischargeTimeTitle,
        timeTextB = if (hostPack.isCharging) "" else activeText,
        hostPack = hostPack,
        batteryPacks = batteryPacks
    )
}

fun buildPvDcDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    chartSamples: List<Float> = emptyList()
): PvDcDetailUiState {
    // Null metrics are dropped and duplicates by code keep the first, so the order of this list
    // sets which source wins for a shared code.
    val metrics = listOfNotNull(
        buildPvSummaryMetric(context, params, cachedTsl, "tpsp"),
        buildScopedSummaryMetric(context, params, cachedTsl, PV_GENERATION_ENERGY_CODES, context.getString(R.string.metric_total_energy)),
        buildPvSummaryMetric(context, params, cachedTsl, "total_energy"),
        buildPvSummaryMetric(context, params, cachedTsl, "pv_total_energy"),
        buildPvSummaryMetric(context, params, cachedTsl, "total_input_energy"),
        buildComputedPvSummaryMetric(
            context = context,
            params = params,
            cachedTsl = cachedTsl,
            factor = PvSummarySettingsStore.co2Factor(context),
            label = context.getString(R.string.pv_summary_co2_savings),
            code = "co2_savings",
            unit = context.getString(R.string.pv_summary_unit_kg)
        ),
        buildComputedPvSummaryMetric(
            context = context,
            params = params,
            cachedTsl = cachedTsl,
            factor = PvSummarySettingsStore.earningFactor(context),
            label = context.getString(R.string.pv_summary_earning),
            code = "earning_savings",
            unit = PvSummarySettingsStore.currencyUnit(context)
        )
    ).distinctBy { it.code }
    // Power is read from the nested DC packet first; the matcher accepts any key containing
    // dc_input or pv, case-insensitive.
    return buildEnergyDetailState(
        context = context,
        deviceName = deviceName,
        params = params,
        cachedTsl = cachedTsl,
        kind = EnergyDetailKind.PvDcInput,
        mainTitle = context.getString(R.string.dashboard_metric_pv_dc),
        powerTitle = context.getString(R.string.device_info_pv_dc_input),
        nestedParentKey = "dc_data_input_hm",
        nestedPowerKey = "dc_input_power",
        keyMatcher = { key -> key.contains("dc_input", ignoreCase = true) || key.contains("pv", ignoreCase = true) },
        currentMetrics = metrics,
        chartSamples = chartSamples,
        false
    )
}
