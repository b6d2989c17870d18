package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import kotlin.math.roundToInt

/*
 * Builds the V3000 dashboard and statistics UI states from device parameters,
 * including the energy rows and the electric readings that feed them.
 */
fun buildV3000DashboardState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    showWifiStatus: Boolean,
    wifiConnected: Boolean,
    showBleStatus: Boolean,
    bleConnected: Boolean
): V3000DashboardUiState {
    val inputPowerW = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "dc_input_power_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "dc_input_power_io")
    val inputVoltageV = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "port_1_input_voltage_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "port_1_input_voltage_io")
    val inputCurrentA = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "port_1_input_current_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "port_1_input_current_io")
    val port1TemperatureC = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "port_1_input_temp_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "port_1_input_temp_io")
    // Each reading tries the nested block first and then the flat code; for AC power the aggregate
    // code is preferred over the L1 phase code.
    val acInputPowerW = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "ac_input_power_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "ac_input_power_io")
        ?: findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "l1_ac_input_power_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_input_power_io")
    val acInputVoltageV = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "l1_ac_input_voltage_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_input_voltage_io")
    val acInputSupportsFrequency = v3000AcInputHasFrequency(params, cachedTsl)
    // The frequency is read only when the AC input reports frequency support; otherwise it stays
    // null and the AC input frequency text below is also null rather than a placeholder.
    val acInputFrequencyHz = if (acInputSupportsFrequency) {
        findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "l1_ac_input_frequency_io")
            ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_input_frequency_io")
    } else {
        null
    }
    val acInputTemperatureC = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "l1_ac_input_temp_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_input_temp_io")
    val acOutputPowerW = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_output_hm_out", "ac_output_power_out")
        ?: findV3000ScaledNumber(params, cachedTsl, "ac_output_power_out")
        ?: findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_output_hm_out", "l1_ac_output_power_out")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_output_power_out")
    val acOutputVoltageV = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_output_hm_out", "l1_ac_output_voltage_out")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_output_voltage_out")
    val acOutputFrequencyHz = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_output_hm_out", "l1_ac_output_frequency_out")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_output_frequency_out")
    val acOutputTemperatureC = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_output_hm_out", "l1_ac_output_temp_out")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_output_temp_out")

    // When the setting code cannot be resolved, the packet is looked up under its default code, so
    // the rest of the packet logic still runs.
    val packetCode = resolveSettingCode(params, cachedTsl, "host_packet_data_jdb_us") ?: "host_packet_data_jdb_us"
    val packetMap = buildMap<String, Any?> {
        // Fields carried inside the packet map win: the top-level voltage and SOC values are added
        // only with putIfAbsent, so they fill gaps and never overwrite a packet field.
        putAll(findValue(params, packetCode).asLooseMap())
        findValue(params, "host_packet_voltage_us", "host_packet_voltage")?.let { putIfAbsent("host_packet_voltage_us", it) }
        findValue(params, "host_packet_soc_us", "host_packet_soc")?.let { putIfAbsent("host_packet_soc_us", it) }
    }
    val remainingVoltageV = candidateCodesFor("host_packet_voltage_us")
        .firstNotNullOfOrNull { code -> v3000ScaleNumberRaw(findMapValueIgnoreCase(packetMap, code)) }
        ?: findV3000ScaledNumber(params, cachedTsl, "host_packet_voltage_us")
    val batteryPercentFromResolved = findResolvedNumber(params, cachedTsl, "battery_percentage_us")
    // Battery percent is taken from the resolved setting first, then from the packet SOC, then
    // from the nested packet lookup; the first non-null source wins even if it is zero.
    val batteryPercent = batteryPercentFromResolved
        ?: candidateCodesFor("host_packet_soc_us").firstNotNullOfOrNull { code ->
            extractDouble(findMapValueIgnoreCase(packetMap, code))
        }
        ?: findResolvedNestedNumber(params, cachedTsl, "host_packet_data_jdb_us", "host_packet_soc_us")
    val (batteryProgress, showPercentSign) = eCharger1200BatteryProgress(
        batteryPercent = batteryPercent,
        remainingVoltageV = remainingVoltageV
    )
    val tier = resolveECharger1200VoltageTier(remainingVoltageV)
    // When both cutoff voltages are present the higher one is used for the marker; if neither is
    // present the marker gets null.
    val inputCutoffVoltageV = listOfNotNull(
        findV3000ScaledNumber(params, cachedTsl, "dc_input_cutoff_voltage_io"),
        findV3000ScaledNumber(params, cachedTsl, "ac_input_cutoff_voltage_io")
    ).maxOrNull()
    val outputStartVoltageV = findV3000ScaledNumber(params, cachedTsl, "ac_output_start_voltage_out")

    val deviceStatusCode = resolveSettingCode(params, cachedTsl, "device_status_hm_us")
    val deviceStatusValue = extractInt(findValue(params, deviceStatusCode ?: "device_status_hm_us"))
        ?: extractInt(findValue(params, "device_status_hm"))
    val dashboardAcActive = resolveDashboardSwitchState(params, cachedTsl, "ac_switch_hm_out")
    // When the AC switch reads off, the output power is forced to 0.0 so a stale reading cannot
    // show output. A null switch state keeps the measured power.
    val dashboardAcOutputPowerW = if (dashboardAcActive == false) 0.0 else acOutputPowerW
    // Charging wins over discharging below, so a device reporting input power while the AC switch
    // is on is shown as Charging. A missing power value counts as 0.0.
    val chargingStatusActive = deviceStatusValue == 1 || (inputPowerW ?: 0.0) > 0.0 || (acInputPowerW ?: 0.0) > 0.0
    val dischargingStatusActive = dashboardAcActive == true ||
        deviceStatusValue == 2 ||
        deviceStatusValue == 3 ||
        (dashboardAcOutputPowerW ?: 0.0) > 0.0
    // Status 5 maps to Protection before any power check, so it overrides both charging and
    // discharging.
    val strategyStatus = when (deviceStatusValue) {
        5 -> ECharger1200BatteryStatus.Protection
        else -> when {
            chargingStatusActive -> ECharger1200BatteryStatus.Charging
            dischargingStatusActive -> ECharger1200BatteryStatus.Discharging
            else -> ECharger1200BatteryStatus.Idle
        }
    }

    val acSwitchCode = resolveExistingSettingCode(params, cachedTsl, "ac_switch_hm_out") ?: "ac_switch_hm_out"
    val acSwitchTitle = resolveEChargerSettingLabel(context, acSwitchCode, context.getString(R.string.v3000_setting_ac_output))
    // An unknown switch state is shown unchecked, but acOutputSwitchAvailable below still reports
    // it as unavailable.
    val acSwitchChecked = dashboardAcActive ?: false
    val acSwitchRawValue = rawValue(params, acSwitchCode, if (acSwitchChecked) "true" else "false")
    val acSwitchOptions = localizedSettingOptions(
        context = context,
        productKey = cachedTsl?.productKey,
        code = acSwitchCode,
        options = optionsForCode(cachedTsl, acSwitchCode, params)
    ).ifEmpty {
        // Falls back to a plain on/off pair whose raw values match the "true"/"false" default used
        // for acSwitchRawValue.
        listOf(
            SettingOption(context.getString(R.string.settings_on), "true"),
            SettingOption(context.getString(R.string.settings_off), "false")
        )
    }

    return V3000DashboardUiState(
        deviceTitle = deviceName.ifBlank { resolveV3000FamilyDefaultTitle(cachedTsl?.productKey) },
        showWifiStatus = showWifiStatus,
        wifiConnected = wifiConnected,
        showBleStatus = showBleStatus,
        bleConnected = bleConnected,
        port1 = V3000MetricUiState(
            powerText = formatEChargerMetric(inputPowerW, "W", fractionalDigits = 0, placeholderUnit = true),
            voltageText = formatEChargerMetric(inputVoltageV, "V", fractionalDigits = 1, placeholderUnit = true),
            currentText = formatEChargerMetric(inputCurrentA, "A", fractionalDigits = 1, placeholderUnit = true),
            temperatureText = formatEChargerTemperature(context, port1TemperatureC),
            activePowerW = inputPowerW
        ),
        acInput = V3000MetricUiState(
            powerText = formatEChargerMetric(acInputPowerW, "W", fractionalDigits = 0, placeholderUnit = true),
            voltageText = formatEChargerMetric(acInputVoltageV, "V", fractionalDigits = 1, placeholderUnit = true),
            currentText = if (acInputSupportsFrequency) {
                formatEChargerMetric(acInputFrequencyHz, "Hz", fractionalDigits = 0, placeholderUnit = true)
            } else {
                null
            },
            temperatureText = formatEChargerTemperature(context, acInputTemperatureC),
            activePowerW = acInputPowerW
        ),
        acOutput = V3000MetricUiState(
            powerText = formatEChargerMetric(dashboardAcOutputPowerW, "W", fractionalDigits = 0, placeholderUnit = true),
            voltageText = formatEChargerMetric(acOutputVoltageV, "V", fractionalDigits = 1, placeholderUnit = true),
            currentText = formatEChargerMetric(acOutputFrequencyHz, "Hz", fractionalDigits = 0, placeholderUnit = true),
            temperatureText = formatEChargerTemperature(context, acOutputTemperatureC),
            activePowerW = dashboardAcOutputPowerW
        ),
        batteryChargePercentText = if ((batteryPercent ?: 0.0) > 0.0) {
            // A percent of zero or less is treated as missing and the remaining voltage is shown
            // instead. Otherwise the value is rounded and clamped, e.g. 100.6 becomes 100.
            context.getString(R.string.common_percent_value, batteryPercent!!.roundToInt().coerceIn(0, 100))
        } else {
            formatEChargerMetric(remainingVoltageV, "V", fractionalDigits = 1, placeholderUnit = true, spaceBeforeUnit = false)
        },
        batteryProgress = batteryProgress,
        remainingVoltageV = remainingVoltageV,
        showPercentSign = showPercentSign,
        voltageTier = tier,
        batteryStatus = strategyStatus,
        inputFlowActive = inputPowerW?.let { it > 0.0 } ?: false,
        dcInputFlowActive = acInputPowerW?.let { it > 0.0 } ?: false,
        outputFlowActive = dashboardAcActive == true || (dashboardAcOutputPowerW?.let { it > 0.0 } ?: false),
        inputCutoffMarker = buildEChargerMarker(context.getString(R.string.v3000_marker_input_cutoff), inputCutoffVoltageV, tier, ECharger1200BatteryStatus.Charging),
        outputStartMarker = buildEChargerMarker(context.getString(R.string.v3000_marker_output_start), outputStartVoltageV, tier, ECharger1200BatteryStatus.Discharging),
        acOutputSwitchChecked = acSwitchChecked,
        acOutputSwitchAvailable = dashboardAcActive != null,
        switches = listOf(
            SettingsItem.Toggle(
                title = acSwitchTitle,
                checked = acSwitchChecked,
                rawValue = acSwitchRawValue,
                settingKey = acSwitchCode,
                options = acSwitchOptions
            )
        )
    )
}


/**
 * Builds the statistics screen by grouping energy fields into DC, AC input and AC output sections.
 */
fun buildV3000StatisticsState(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    showWifiStatus: Boolean = false,
    wifiConnected: Boolean = false,
    showBleStatus: Boolean = false,
    bleConnected: Boolean = false
): V3000StatisticsUiState {
    // Holds the ordering keys alongside the finished row so rows can be sorted after grouping.
    data class StatsEntry(val sortKey: Int, val key: String, val row: V3000StatsRow)

    val entries = LinkedHashMap<V3000StatsAccent, MutableList<StatsEntry>>()
    val seenLabels = LinkedHashMap<V3000StatsAccent, MutableSet<String>>()
    // A field is skipped when neither its raw value nor the stats lookup gives a number, or when
    // it fits no section.
    v3000EnergyCandidates(params, cachedTsl).forEach { (key, raw) ->
        val value = (v3000ScaleNumberRaw(raw)
            ?: findV3000StatsEnergyValue(params, cachedTsl, key)) ?: return@forEach
        val accent = classifyV3000EnergyField(key) ?: return@forEach
        val label = v3000EnergyFieldLabel(context, key)
        val labels = seenLabels.getOrPut(accent) { mutableSetOf() }
        /**
         * Only the first field per section with a given label is kept, so two codes sharing a
         * label do not produce duplicate rows. Which one wins depends on candidate order, not on
         * the sort key.
         */
        if (label !in labels) {
            labels += label
            entries.getOrPut(accent) { mutableListOf() } += StatsEntry(
                sortKey = v3000EnergyFieldSortKey(key),
                key = key,
                row = V3000StatsRow(label = label, valueText = formatV3000Energy(value))
            )
        }
    }

    fun buildSection(accent: V3000StatsAccent, titleRes: Int): V3000StatsSection {
        // Rows are sorted by field sort key, with the code as tie-breaker so equal keys still give
        // a stable order.
        val rows = (entries[accent] ?: mutableListOf())
            .sortedWith(
                compareBy<StatsEntry> { it.sortKey }
                    .thenBy { it.key }
            )
            .map { it.row }
        return V3000StatsSection(
            title = context.getString(titleRes),
            accent = accent,
            rows = rows
        )
    }

    // Sections come out in fixed DC, AC input, AC output order, and a section with no rows is
    // dropped rather than shown empty.
    return V3000StatisticsUiState(
        deviceTitle = context.getString(R.string.v3000_stats_title),
        showWifiStatus = showWifiStatus,
        wifiConnected = wifiConnected,
        showBleStatus = showBleStatus,
        bleConnected = bleConnected,
        sections = listOf(
            buildSection(V3000StatsAccent.Dc, R.string.v3000_stats_section_pv_dc),
            buildSection(V3000StatsAccent.AcInput, R.string.v3000_stats_section_ac_input),
            buildSection(V3000StatsAccent.AcOutput, R.string.v3000_stats_section_ac_output)
        ).filter { it.rows.isNotEmpty() }
    )
}
