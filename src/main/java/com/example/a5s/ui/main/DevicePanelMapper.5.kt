package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import kotlin.math.abs

fun buildWb12200DashboardState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    showWifiStatus: Boolean = false,
    wifiConnected: Boolean = false,
    showBleStatus: Boolean = false,
    bleConnected: Boolean = false
): Wb12200DashboardUiState {
    val placeholder = placeholder(context)
    val batteryPercent = resolvePrimaryBatteryPercent(params)
    var remainingMinutes = findNumber(params, "remain_time")
    val chargingMinutes = findNumber(params, "remain_charging_time")
    // The resolved setting code may differ from the default key, so the packet is looked up under
    // whatever code the cached TSL maps it to.
    val batteryMetricsCode = resolveSettingCode(params, cachedTsl, "host_packet_data_jdb")
        ?: "host_packet_data_jdb"
    val batteryMetricProperty = propertyByCode(cachedTsl, batteryMetricsCode)
    val batteryMetricSpecs = batteryMetricProperty?.specsJson?.let { parseNestedSpecInfoMap(it) } ?: emptyMap()
    val batteryTempProperty = propertyByCode(cachedTsl, "battery_temp")
    val batteryTempUnit = batteryTempProperty?.specsJson?.let { extractUnit(it) }.orEmpty()
    // Nested battery packet values, completed by top-level values where the packet lacks them.
    val batteryMetricObject = buildMap<String, Any?> {
        putAll(findValue(params, batteryMetricsCode).asLooseMap())
        listOf("host_packet_voltage", "host_packet_current", "host_packet_temp").forEach { key ->
            findValue(params, key)?.let { putIfAbsent(key, it) }
        }
    }
    // The packet map is searched case-insensitively first; the top-level value covers packets that
    // carry the key with no usable entry.
    val batteryCurrentRaw = findMapValueIgnoreCase(batteryMetricObject, "host_packet_current")
        ?: findValue(params, "host_packet_current")
    val batteryCurrentA = extractDouble(batteryCurrentRaw)
    val deviceStatus = extractInt(findValue(params, "device_status_hm"))
    val ringCharging = resolveWb12200RingCharging(
        current = batteryCurrentA,
        deviceStatus = deviceStatus
    )
    val powerAccent = resolveWb12200PowerAccent(
        deviceStatus = deviceStatus,
        ringCharging = ringCharging
    )
    // While charging, the charging estimate wins; otherwise it only fills a missing remaining time.
    if (ringCharging) {
        if (chargingMinutes != null) {
            remainingMinutes = chargingMinutes
        }
    } else {
        if (remainingMinutes == null) {
            remainingMinutes = chargingMinutes
        }
    }
    val powerValue = resolveWb12200PowerValue(
        params = params,
        cachedTsl = cachedTsl,
        deviceStatus = deviceStatus,
        powerAccent = powerAccent
    )
    // The percent is clamped to 0..100 for the ring, while hasPercent keeps whether any value was
    // reported, so a missing value is not mistaken for an empty battery.
    val percent = batteryPercent?.coerceIn(0, 100) ?: 0
    val hasPercent = batteryPercent != null
    val remainingText = remainingMinutes?.let { formatDuration(it) } ?: placeholder
    val batteryCurrentValue = batteryCurrentA ?: 0.0
    val showBatteryChargingBadge = batteryCurrentValue > 0.05
    // Both badges use the same 0.05 threshold on the current, so they are always shown or hidden
    // together.
    val showBatteryDischargingBadge = batteryCurrentValue > 0.05

    return Wb12200DashboardUiState(
        deviceName,
        showWifiStatus,
        wifiConnected,
        showBleStatus,
        bleConnected,
        percent,
        hasPercent,
        remainingText,
        ringCharging,
        showBatteryChargingBadge,
        showBatteryDischargingBadge,
        if (powerAccent == Wb12200PowerAccent.Charging) {
            context.getString(R.string.wb12200_charge_power)
        } else {
            context.getString(R.string.wb12200_discharge_power)
        },
        powerValue?.let { formatPower(abs(it)) } ?: placeholder,
        powerAccent,
        formatBatteryMetricValue(
            context = context,
            rawValue = findMapValueIgnoreCase(batteryMetricObject, "host_packet_voltage") ?: findValue(params, "host_packet_voltage"),
            unit = batteryMetricSpecs["host_packet_voltage"]?.unit?.ifBlank { "V" } ?: "V",
            fallback = placeholder
        ),
        formatBatteryMetricValue(
            context = context,
            rawValue = batteryCurrentRaw,
            unit = batteryMetricSpecs["host_packet_current"]?.unit?.ifBlank { "A" } ?: "A",
            fallback = placeholder
        ),
        formatBatteryMetricValue(
            context = context,
            rawValue = findMapValueIgnoreCase(batteryMetricObject, "host_packet_temp") ?: findValue(params, "battery_temp"),
            unit = batteryMetricSpecs["host_packet_temp"]?.unit?.ifBlank { batteryTempUnit.ifBlank { "℃" } }
                ?: batteryTempUnit.ifBlank { "℃" },
            fallback = placeholder
        )
    )
}

fun buildECharger1200DashboardState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    showWifiStatus: Boolean = false,
    wifiConnected: Boolean = false,
    showBleStatus: Boolean = false,
    bleConnected: Boolean = false
): ECharger1200DashboardUiState {
    val dcInputPower = findResolvedNestedNumber(params, cachedTsl, "dc_data_input_hm", "dc_input_power")
        ?: findResolvedNumber(params, cachedTsl, "dc_input_power")
    val dcInputVoltage = findResolvedNestedNumber(params, cachedTsl, "dc_data_input_hm", "dc_input_voltage")
        ?: findResolvedNumber(params, cachedTsl, "dc_input_voltage")
    val dcInputCurrent = findResolvedNestedNumber(params, cachedTsl, "dc_data_input_hm", "dc_input_current")
        ?: findResolvedNumber(params, cachedTsl, "dc_input_current")
    val dcInputTemp = findResolvedNestedNumber(params, cachedTsl, "dc_data_input_hm", "dc_input_temp")
        ?: findResolvedNumber(params, cachedTsl, "dc_input_temp")
    val dcOutputPower = findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_power")
        ?: findResolvedNumber(params, cachedTsl, "dc_output_power")
    val dcOutputVoltage = findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_voltage")
        ?: findResolvedNumber(params, cachedTsl, "dc_output_voltage")
    val dcOutputCurrent = findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_current")
        ?: findResolvedNumber(params, cachedTsl, "dc_output_current")
    val dcOutputTemp = findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_temp")
        ?: findResolvedNumber(params, cachedTsl, "dc_output_temp")
    val batteryMetricsCode = resolveSettingCode(params, cachedTsl, "host_packet_data_jdb")
        ?: "host_packet_data_jdb"
    val batteryMetricObject = buildMap<String, Any?> {
        // A non-map packet value contributes nothing here, leaving the top-level voltage as the
        // only source.
        putAll(findValue(params, batteryMetricsCode).asLooseMap())
        findValue(params, "host_packet_voltage")?.let { putIfAbsent("host_packet_voltage", it) }
    }
    // Packet voltage takes precedence over the resolved top-level number, and both the SoC
    // estimate and the voltage tier use this one value.
    val realtimeVoltage = extractDouble(findMapValueIgnoreCase(batteryMetricObject, "host_packet_voltage"))
        ?: findResolvedNumber(params, cachedTsl, "host_packet_voltage")
    // The pair returns the progress and whether it was estimated, presumably from voltage when the
    // percentage is missing.
    val batterySocValue = eCharger1200BatteryProgress(
        findResolvedNumber(params, cachedTsl, "battery_percentage"),
        realtimeVoltage
    )
    val batterySocProgress = batterySocValue.first
    val batterySocEstimated = batterySocValue.second
    val voltageTier = resolveECharger1200VoltageTier(realtimeVoltage)
    val deviceStatus = extractInt(findValue(params, "device_status_hm"))
    val dcSwitchState = resolveDashboardSwitchState(params, cachedTsl, "dc_switch_hm")
    val actualDcOutputPower = effectiveECharger1200OutputPower(
        rawOutputPower = dcOutputPower,
        dcSwitch = dcSwitchState
    )
    val configuredDcOutputPower = findResolvedNumber(params, cachedTsl, "discharge_limiting_current_iaos")
    // A missing input power counts as 0.0, so only a reported positive input or status code 1
    // marks charging.
    val chargingBySignal = (deviceStatus == 1) || ((dcInputPower ?: 0.0) > 0.0)
    // An explicitly enabled DC switch counts as discharging even when the reported output power is
    // zero or missing.
    val dischargingBySignal = (dcSwitchState == true) || (deviceStatus == 2) || ((actualDcOutputPower ?: 0.0) > 0.0)
    // Order matters: status 5 overrides everything, and charging wins over discharging when both
    // signals are true.
    val batteryStatus = when {
        deviceStatus == 5 -> ECharger1200BatteryStatus.Protection
        chargingBySignal -> ECharger1200BatteryStatus.Charging
        dischargingBySignal -> ECharger1200BatteryStatus.Discharging
        else -> ECharger1200BatteryStatus.Idle
    }
    // A missing or blank product key falls back to a fixed key, so quick settings are always built
    // for some product.
    val productKey = cachedTsl?.productKey.orEmpty().ifBlank { "p11xEr" }
    // A blank device name is replaced by the model name so the header is never empty.
    val displayDeviceName = deviceName.ifBlank { "E-Charger-1200" }

    return ECharger1200DashboardUiState(
        displayDeviceName,
        showWifiStatus,
        wifiConnected,
        showBleStatus,
        bleConnected,
        ECharger1200MetricUiState(
            formatEChargerMetric(dcInputPower, "W", 0, true),
            formatEChargerMetric(dcInputVoltage, "V", 1, true),
            formatEChargerMetric(dcInputCurrent, "A", 1, true),
            formatEChargerTemperature(context, dcInputTemp),
            dcInputPower
        ),
        ECharger1200MetricUiState(
            formatEChargerMetric(actualDcOutputPower, "W", 0, true),
            formatEChargerMetric(dcOutputVoltage, "V", 1, true),
            formatEChargerMetric(dcOutputCurrent, "A", 1, true),
            formatEChargerTemperature(context, dcOutputTemp),
            actualDcOutputPower
        ),
        formatEChargerMetric(realtimeVoltage, "V", 1, true, false),
        realtimeVoltage,
        batterySocProgress,
        batterySocEstimated,
        voltageTier,
        batteryStatus,
        chargingBySignal || (dcInputPower ?: 0.0) > 0.0,
        dischargingBySignal || (actualDcOutputPower ?: 0.0) > 0.0,
        buildEChargerMarker(
            label = context.getString(R.string.echarger_marker_charge_cutoff),
            voltage = findResolvedNumber(params, cachedTsl, "charging_limit_voltage_iaos"),
            tier = voltageTier,
            accent = ECharger1200BatteryStatus.Charging
        ),
        buildEChargerMarker(
            label = context.getString(R.string.echarger_marker_start),
            voltage = findResolvedNumber(params, cachedTsl, "discharge_start_voltage_iaos"),
            tier = voltageTier,
            accent = ECharger1200BatteryStatus.Discharging
        ),
        dcSwitchState ?: false,
        dcSwitchState != null,
        shouldShowECharger1200OutputPowerWarning(
            dcOutputEnabled = dcSwitchState == true,
            configuredOutputPower = configuredDcOutputPower,
            actualOutputPower = actualDcOutputPower
        ),
        buildECharger1200QuickSettings(
            context = context,
            productKey = productKey,
            params = params,
            cachedTsl = cachedTsl
        )
    )
}

// A DC switch that is known to be off means no output, whatever the device reports.
fun effectiveECharger1200OutputPower(rawOutputPower: Double?, dcSwitch: Boolean?): Double? {
    // Only an explicit false forces 0.0; an unknown (null) switch state passes the raw value
    // through unchanged.
    return if (dcSwitch == false) 0.0 else rawOutputPower
}

// Warns when the DC output is on and the actual output stays more than 50 below the configured value.
fun shouldShowECharger1200OutputPowerWarning(
    dcOutputEnabled: Boolean,
    configuredOutputPower: Double?,
    actualOutputPower: Double?
): Boolean {
    // A missing, NaN or infinite configured value suppresses the warning instead of comparing
    // against it.
    val configured = configuredOutputPower?.takeIf { it.isFinite() } ?: return false
    val actual = actualOutputPower?.takeIf { it.isFinite() } ?: return false
    // Zero actual output is excluded, so a switched-on output drawing nothing never warns; e.g.
    // configured 300, actual 200 warns (gap 100), actual 260 does not (gap 40).
    return dcOutputEnabled && actual > 0.0 && configured - actual > 50.0
}
