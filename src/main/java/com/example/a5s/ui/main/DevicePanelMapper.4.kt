package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import java.util.Locale

fun buildDashboardState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    isOnline: Boolean = false,
    showWifiStatus: Boolean = false,
    wifiConnected: Boolean = false,
    showBleStatus: Boolean = false,
    bleConnected: Boolean = false,
    lastUpdateMillis: Long? = null,
    connectionType: String? = null,
    includeRows: Boolean = false,
    showTotalPower: Boolean = false
): DashboardUiState {
    val placeholder = placeholder(context)
    val batteryPercent = resolvePrimaryBatteryPercent(params)
    val remainTime = findNumber(params, "remain_time")
    val chargeRemainTime = findNumber(params, "remain_charging_time")
    // Map abstract dashboard metrics to the product's concrete telemetry codes.
    val rawPvInputCode = resolveDashboardEnergyCode(params, cachedTsl, "dc_data_input_hm")
    val acInputCode = resolveDashboardEnergyCode(params, cachedTsl, "ac_data_input_hm")
    val rawAcInputPowerCode = resolveDashboardEnergyCode(params, cachedTsl, "ac_power")
    val rawPvInputPowerCode = resolveDashboardEnergyCode(params, cachedTsl, "dc_input_power")
    val dcOutputCode = resolveDashboardEnergyCode(params, cachedTsl, "dc_data_output_hm")
    val acOutputCode = resolveDashboardEnergyCode(params, cachedTsl, "ac_data_output_hm")
    val dcOutputPowerCode = resolveDashboardEnergyCode(params, cachedTsl, "dc_output_power")
    val acOutputPowerCode = resolveDashboardEnergyCode(params, cachedTsl, "ac_output_power")
    val hasPvInput = rawPvInputCode != null || rawPvInputPowerCode != null
    val hasAcInput = acInputCode != null || rawAcInputPowerCode != null
    val hasDcOutput = dcOutputCode != null || dcOutputPowerCode != null
    val hasAcOutput = acOutputCode != null || acOutputPowerCode != null
    // Prefer the nested value under the energy group, then fall back to the flat power code.
    val pvInputInstantBase = if (hasPvInput) {
        // The default codes fill in when only one of the pair resolved, so the nested lookup still
        // has both keys.
        findNestedNumber(params, rawPvInputCode ?: "dc_data_input_hm", rawPvInputPowerCode ?: "dc_input_power")
            ?: rawPvInputPowerCode?.let { code -> findNumber(params, code) }
    } else {
        null
    }
    val acInputInstantBase = if (hasAcInput) {
        findNestedNumber(params, acInputCode ?: "ac_data_input_hm", rawAcInputPowerCode ?: "ac_power")
            ?: rawAcInputPowerCode?.let { code -> findNumber(params, code) }
    } else {
        null
    }
    val dcOutputInstantBase = if (hasDcOutput) {
        findNestedNumber(params, dcOutputCode ?: "dc_data_output_hm", dcOutputPowerCode ?: "dc_output_power")
            ?: dcOutputPowerCode?.let { code -> findNumber(params, code) }
    } else {
        null
    }
    val acOutputInstantBase = if (hasAcOutput) {
        findNestedNumber(params, acOutputCode ?: "ac_data_output_hm", acOutputPowerCode ?: "ac_output_power")
            ?: acOutputPowerCode?.let { code -> findNumber(params, code) }
    } else {
        null
    }
    val dcOutputOn = resolveDashboardSwitchState(params, cachedTsl, "dc_switch_hm")
    val acOutputOn = resolveDashboardSwitchState(params, cachedTsl, "ac_switch_hm")
    // A switch counts as known when its output is absent or its state resolved, so a missing
    // output never reports an unknown switch.
    val dcSwitchKnown = !hasDcOutput || dcOutputOn != null
    val acSwitchKnown = !hasAcOutput || acOutputOn != null
    val ledPowerCode = resolveDashboardLedPowerCode(context, params, cachedTsl)
    val ledModeCode = resolveDashboardLedModeCode(context, params, cachedTsl)
    // Raw and display values of the LED power and mode properties.
    val displayedLedPowerValue = ledPowerCode?.let { code -> findValue(params, code) }
    val displayedLedModeValue = ledModeCode?.let { code -> findValue(params, code) }
    val displayedLedPowerText = ledPowerCode?.let { code ->
        displayValue(context, params, cachedTsl, code, "")
    }.orEmpty()
    val displayedLedModeText = ledModeCode?.let { code ->
        displayValue(context, params, cachedTsl, code, "")
    }.orEmpty()
    val hasModeCode = ledModeCode != null
    val ledPowerIsBoolean = ledPowerCode
        ?.let { code -> propertyByCode(cachedTsl, code) }
        ?.dataType
        ?.equals("BOOL", ignoreCase = true) == true
    // The mode value sets the base state, but a BOOL-typed power property overrides it. With no
    // mode code, the power value alone decides, and with neither code the LED reads off.
    val displayedLedOn = if (hasModeCode) {
        dashboardLedEnabled(displayedLedModeValue, displayedLedModeText)
    } else {
        false
    }.let { base ->
        when {
            ledPowerCode != null && ledPowerIsBoolean ->
                dashboardLedBooleanEnabled(displayedLedPowerValue, displayedLedPowerText)
            ledModeCode == null -> {
                if (ledPowerCode != null) {
                    dashboardLedEnabled(displayedLedPowerValue, displayedLedPowerText)
                } else {
                    false
                }
            }
            else -> base
        }
    }
    val ledLevel = if (hasModeCode) {
        // hasModeCode is true only when ledModeCode is non-null, so the non-null assertion cannot
        // throw here.
        dashboardLedMode(context, ledModeCode!!, displayedLedModeValue, displayedLedModeText, cachedTsl)
    } else {
        // Without a mode property the level defaults to Fifty so the state always carries a valid
        // mode.
        DashboardLedMode.Fifty
    }

    val effectivePvInputInstant = normalizedDisplayedPower(pvInputInstantBase, hasPvInput)
    val effectiveAcInputInstant = normalizedDisplayedPower(acInputInstantBase, hasAcInput)
    // Passing true when the switch reads off lets the output power be normalized against a
    // switched-off state. A null switch state does not count as off.
    val effectiveDcOutputInstant = normalizedDisplayedPower(dcOutputInstantBase, hasDcOutput, dcOutputOn == false)
    val effectiveAcOutputInstant = normalizedDisplayedPower(acOutputInstantBase, hasAcOutput, acOutputOn == false)
    // Charging is judged from the raw input powers rather than the effective ones, so a charging
    // device shows the charge-remaining time first and falls back to the discharge time, and the
    // reverse when not charging.
    val effectiveRemainTime = if (isBatteryCharging(params, pvInputInstantBase, acInputInstantBase)) {
        chargeRemainTime ?: remainTime
    } else {
        remainTime ?: chargeRemainTime
    }

    val detailRows = if (includeRows) {
        buildList {
            // The percentage is clamped to 0..100 for display. A missing value shows the
            // placeholder instead of 0.
            add(DashboardRowItem(context.getString(R.string.dashboard_row_battery), batteryPercent?.let { context.getString(R.string.common_percent_value, it.coerceIn(0, 100)) } ?: placeholder))
            add(DashboardRowItem(context.getString(R.string.dashboard_row_remain), effectiveRemainTime?.let { formatDuration(it) } ?: placeholder))
            add(DashboardRowItem(context.getString(R.string.dashboard_metric_pv_dc), powerTextForDashboard(effectivePvInputInstant, hasPvInput, placeholder)))
            add(DashboardRowItem(context.getString(R.string.dashboard_row_ac_in), powerTextForDashboard(effectiveAcInputInstant, hasAcInput, placeholder)))
            add(DashboardRowItem(context.getString(R.string.dashboard_row_dc_out), powerTextForDashboard(effectiveDcOutputInstant, hasDcOutput, placeholder)))
            add(DashboardRowItem(context.getString(R.string.dashboard_row_ac_out), powerTextForDashboard(effectiveAcOutputInstant, hasAcOutput, placeholder)))
            cachedTsl?.properties.orEmpty().forEach { property ->
                val propertyCode = property.code?.ifBlank { null } ?: return@forEach
                val propertyLabel = property.name?.ifBlank { null } ?: propertyCode
                val rowLabel = resolvePropertyLabel(context, propertyCode, propertyLabel, cachedTsl?.productKey.orEmpty())
                add(
                    DashboardRowItem(
                        label = rowLabel,
                        value = displayValue(context, params, cachedTsl, propertyCode, placeholder)
                    )
                )
            }
            // Codes are lowercased with Locale.ROOT so the comparison does not depend on the
            // device locale, for example the Turkish dotless i.
            val propertyCodes = cachedTsl?.properties.orEmpty().mapNotNull { it.code?.lowercase(Locale.ROOT) }.toSet()
            flattenParams(params).forEach { (key, value) ->
                if (key.lowercase(Locale.ROOT) !in propertyCodes) {
                    add(DashboardRowItem(key, value))
                }
            }
        }.distinctBy { it.label.lowercase(Locale.ROOT) }
    } else {
        emptyList()
    }

    // Total input is PV + AC in; total output is DC out + AC out.
    val totalsPrimaryText = totalsTextForDashboard(
        primary = effectivePvInputInstant,
        primaryAvailable = hasPvInput,
        secondary = effectiveAcInputInstant,
        secondaryAvailable = hasAcInput,
        placeholder = placeholder
    )
    val totalsSecondaryText = totalsTextForDashboard(
        primary = effectiveDcOutputInstant,
        primaryAvailable = hasDcOutput,
        secondary = effectiveAcOutputInstant,
        secondaryAvailable = hasAcOutput,
        placeholder = placeholder
    )
    return DashboardUiState(
        deviceName = deviceName,
        lastUpdateLabel = lastUpdateMillis?.let(::formatMillis) ?: detectLastUpdateText(params),
        connectionTypeLabel = connectionType
            ?: context.getString(if (isOnline) R.string.dashboard_connection_wifi else R.string.device_offline),
        isOnline = isOnline,
        showWifiStatus = showWifiStatus,
        wifiConnected = wifiConnected,
        showBleStatus = showBleStatus,
        bleConnected = bleConnected,
        batteryPercent = batteryPercent?.coerceIn(0, 100) ?: 0,
        batteryPercentAvailable = batteryPercent != null,
        remainTimeLabel = effectiveRemainTime?.let { formatDuration(it) } ?: placeholder,
        pvDcText = powerTextForDashboard(effectivePvInputInstant, hasPvInput, placeholder),
        acInText = powerTextForDashboard(effectiveAcInputInstant, hasAcInput, placeholder),
        dcOutText = powerTextForDashboard(effectiveDcOutputInstant, hasDcOutput, placeholder),
        acOutText = powerTextForDashboard(effectiveAcOutputInstant, hasAcOutput, placeholder),
        pvDcAnimating = hasPvInput && (effectivePvInputInstant ?: 0.0) > 0.0,
        acInAnimating = hasAcInput && (effectiveAcInputInstant ?: 0.0) > 0.0,
        dcOutAnimating = hasDcOutput && dcOutputOn == true,
        acOutAnimating = hasAcOutput && acOutputOn == true,
        dcOutOn = hasDcOutput && dcOutputOn == true,
        acOutOn = hasAcOutput && acOutputOn == true,
        dcSwitchKnown = dcSwitchKnown,
        acSwitchKnown = acSwitchKnown,
        ledOn = displayedLedOn,
        ledLevel = ledLevel,
        hasLedControl = ledPowerCode != null || ledModeCode != null,
        hasLedModeControl = ledModeCode != null,
        showPvDcCard = hasPvInput,
        showAcInCard = hasAcInput,
        showDcOutCard = hasDcOutput,
        showAcOutCard = hasAcOutput,
        showTotalPower = showTotalPower,
        totalInText = totalsPrimaryText,
        totalOutText = totalsSecondaryText,
        detailRows = detailRows
    )
}

/**
 * Sums the two instant powers, treating a missing value as 0. For example, 120.0 and null give
 * 120.0. The placeholder shows only when neither source exists on the product.
 */
private fun totalsTextForDashboard(
    primary: Double?,
    primaryAvailable: Boolean,
    secondary: Double?,
    secondaryAvailable: Boolean,
    placeholder: String
): String {
    val hasAny = primaryAvailable || secondaryAvailable
    if (!hasAny) return placeholder
    return formatPower((primary ?: 0.0) + (secondary ?: 0.0))
}
