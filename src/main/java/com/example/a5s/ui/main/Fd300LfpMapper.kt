/*
 * Turns a device's raw parameter map into display text and flags for a dashboard screen and a
 * detail screen. Both builders read values through fd300Value and fd300NestedNumber. fd300Value
 * matches keys case-insensitively, first exactly and then by substring. fd300NestedNumber looks
 * inside a parent group, given either as a map or as a JSON string, and otherwise falls back to a
 * top-level key. Raw values become numbers or switch states, and the formatters turn them into
 * unit-suffixed strings, with MAIN_UI_PLACEHOLDER for anything missing. Calls share only the Gson
 * instance and the number formats.
 */
package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private val fd300Gson = Gson()

/**
 * US symbols keep a dot as the decimal separator whatever the device locale is.
 */
private val INT_FORMAT = DecimalFormat("0", DecimalFormatSymbols(Locale.US))
private val ONE_DECIMAL = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US))
private val CURRENCY_FORMAT = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

fun buildFd300LfpDashboardState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    showWifiStatus: Boolean = false,
    wifiConnected: Boolean = false,
    showBleStatus: Boolean = false,
    bleConnected: Boolean = false
): Fd300LfpDashboardUiState {
    val batteryPercent = fd300Number(params, "battery_percentage")
    // The level is truncated and then clamped, so 104.7 becomes 104 and then 100. A missing value
    // shows as 0, while batteryAvailable reports false.
    val batteryLevel = batteryPercent?.toInt()?.coerceIn(0, 100) ?: 0

    val remainMinutes = fd300Number(params, "remain_time")
    val remainTimeText = formatRemainTime(remainMinutes)

    val dcInputPower = fd300NestedNumber(params, "dc_data_input_hm", "dc_input_power") ?: 0.0
    val xt60InputPower = fd300NestedNumber(params, "dc_data_input_hm", "XT60_1_input_power")
    // The sum stays null unless at least one USB-C port reports power, so the text shows the
    // placeholder rather than 0W.
    val usbcInputSum = listOfNotNull(
        fd300NestedNumber(params, "dc_data_input_hm", "UsbC_1_input_power"),
        fd300NestedNumber(params, "dc_data_input_hm", "UsbC_2_input_power")
    ).sum().takeIf { hasAnyUsbcInput(params) }
    var dcOutputPower = fd300NestedNumber(params, "dc_data_output_hm", "dc1_output_power")
    var usbOutputPower = sumUsbOutputPower(params)

    val deviceStatus = fd300Number(params, "device_status_hm")?.toInt()
    // The charging ring and icon light up when the status code is 1 or when any DC input power is
    // positive.
    val isOn = deviceStatus == 1 || dcInputPower > 0.0

    val dcOutputOpen = fd300Switch(params, "dc_switch_hm")
    val usbOutputOpen = fd300Switch(params, "usb_switch_hm")
    // A switch reported off forces its power to 0, so a stale reading cannot show as flowing
    // output. An unknown switch (null) keeps the measured power.
    if (dcOutputOpen == false) dcOutputPower = 0.0
    if (usbOutputOpen == false) usbOutputPower = 0.0

    return Fd300LfpDashboardUiState(
        title = deviceName.ifBlank { context.getString(R.string.fd300_title_default) },
        showWifiStatus = showWifiStatus,
        wifiConnected = wifiConnected,
        showBleStatus = showBleStatus,
        bleConnected = bleConnected,
        batteryPercent = batteryLevel,
        batteryAvailable = batteryPercent != null,
        remainTimeText = remainTimeText,
        pvInputText = formatWatt(xt60InputPower),
        pvInputActive = (xt60InputPower ?: 0.0) > 0.0,
        ringCharging = isOn,
        showChargingIcon = isOn,
        usbInputText = formatWatt(usbcInputSum),
        usbInputActive = (usbcInputSum ?: 0.0) > 0.0,
        dcOutputText = formatWatt(dcOutputPower),
        dcOutputActive = fd300OutputFlowActive(dcOutputOpen, dcOutputPower),
        usbOutputText = formatWatt(usbOutputPower),
        usbOutputActive = fd300OutputFlowActive(usbOutputOpen, usbOutputPower),
        dcOutputEnabled = dcOutputOpen == true,
        dcOutputStateConfirmed = dcOutputOpen != null,
        usbOutputEnabled = usbOutputOpen == true,
        usbOutputStateConfirmed = usbOutputOpen != null
    )
}

/**
 * A known switch state decides on its own; power is consulted only when the state is unknown. For
 * example, (null, 12.0) gives true and (false, 12.0) gives false.
 */
fun fd300OutputFlowActive(switchState: Boolean?, outputPower: Double?): Boolean {
    return when (switchState) {
        true -> true
        false -> false
        null -> (outputPower ?: 0.0) > 0.0
    }
}

fun buildFd300LfpDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    co2Factor: Float,
    earningFactor: Float
): Fd300LfpDetailUiState {
    val xt60Voltage = fd300NestedNumber(params, "dc_data_input_hm", "XT60_1_input_voltage")
    val xt60Current = fd300NestedNumber(params, "dc_data_input_hm", "XT60_1_input_current")
    val xt60Power = fd300NestedNumber(params, "dc_data_input_hm", "XT60_1_input_power")
    val totalEnergy = fd300Number(params, "total_energy")
    // Both derived values are null when total_energy is missing, so their texts fall back to the
    // placeholder.
    val co2 = totalEnergy?.times(co2Factor)
    val earning = totalEnergy?.times(earningFactor)

    val pv = Fd300LfpPvSectionUiState(
        totalPowerText = formatWatt(xt60Power),
        voltageText = formatVolt(xt60Voltage),
        currentText = formatAmp(xt60Current),
        totalEnergyText = formatKwh(totalEnergy),
        co2Text = formatKg(co2),
        earningText = formatEarning(earning)
    )

    val usbc1Voltage = fd300NestedNumber(params, "dc_data_input_hm", "UsbC_1_input_voltage")
    val usbc1Current = fd300NestedNumber(params, "dc_data_input_hm", "UsbC_1_input_current")
    val usbc1Power = fd300NestedNumber(params, "dc_data_input_hm", "UsbC_1_input_power")
    val usbc2Voltage = fd300NestedNumber(params, "dc_data_input_hm", "UsbC_2_input_voltage")
    val usbc2Current = fd300NestedNumber(params, "dc_data_input_hm", "UsbC_2_input_current")
    val usbc2Power = fd300NestedNumber(params, "dc_data_input_hm", "UsbC_2_input_power")
    // Absent ports count as nothing here, so the total text below is shown only if at least one
    // port actually reported.
    val usbcTotalPower = listOfNotNull(usbc1Power, usbc2Power).sum()

    val usbInput = Fd300LfpUsbInputSectionUiState(
        totalPowerText = formatWatt(usbcTotalPower.takeIf { usbc1Power != null || usbc2Power != null }),
        ports = listOf(
            Fd300LfpPortRowUiState(
                label = "C1",
                voltageText = formatVolt(usbc1Voltage),
                currentText = formatAmp(usbc1Current),
                powerText = formatWatt(usbc1Power)
            ),
            Fd300LfpPortRowUiState(
                label = "C2",
                voltageText = formatVolt(usbc2Voltage),
                currentText = formatAmp(usbc2Current),
                powerText = formatWatt(usbc2Power)
            )
        )
    )

    val dcVoltage = fd300NestedNumber(params, "dc_data_output_hm", "dc1_output_voltage")
    val dcCurrent = fd300NestedNumber(params, "dc_data_output_hm", "dc1_output_current")
    val dcPower = fd300NestedNumber(params, "dc_data_output_hm", "dc1_output_power")
    // The substring fallback in fd300Value would also match total_dc_output_energy. That key is
    // removed first, so a missing today value cannot pick up the lifetime total.
    val dcOutputEnergyToday = fd300Number(params.filterKeys { !it.equals("total_dc_output_energy", ignoreCase = true) }, "dc_output_energy")
    val dcOutputEnergyTotal = fd300Number(params, "total_dc_output_energy")

    val dcOutput = Fd300LfpDcOutputSectionUiState(
        totalPowerText = formatWatt(dcPower),
        voltageText = formatVolt(dcVoltage),
        currentText = formatAmp(dcCurrent),
        thisEnergyText = formatKwh(dcOutputEnergyToday),
        totalEnergyText = formatKwh(dcOutputEnergyTotal)
    )

    // Each label builds keys such as C1_output_voltage inside dc_data_output_hm, and the list
    // order sets the row order. These are the same ports that sumUsbOutputPower adds up.
    val usbPortLabels = listOf("C1", "C2", "C3", "C4", "A1", "A2", "A3")
    val usbOutputRows = usbPortLabels.map { port ->
        Fd300LfpPortRowUiState(
            label = port,
            voltageText = formatVolt(fd300NestedNumber(params, "dc_data_output_hm", "${port}_output_voltage")),
            currentText = formatAmp(fd300NestedNumber(params, "dc_data_output_hm", "${port}_output_current")),
            powerText = formatWatt(fd300NestedNumber(params, "dc_data_output_hm", "${port}_output_power"))
        )
    }
    val usbOutput = Fd300LfpUsbOutputSectionUiState(
        totalPowerText = formatWatt(sumUsbOutputPower(params)),
        ports = usbOutputRows
    )

    return Fd300LfpDetailUiState(
        title = deviceName.ifBlank { context.getString(R.string.fd300_title_default) },
        pvSection = pv,
        usbInputSection = usbInput,
        dcOutputSection = dcOutput,
        usbOutputSection = usbOutput
    )
}

private fun hasAnyUsbcInput(params: Map<String, Any?>): Boolean {
    return fd300NestedNumber(params, "dc_data_input_hm", "UsbC_1_input_power") != null ||
        fd300NestedNumber(params, "dc_data_input_hm", "UsbC_2_input_power") != null
}

private fun sumUsbOutputPower(params: Map<String, Any?>): Double? {
    val powers = listOf(
        "C1_output_power", "C2_output_power", "C3_output_power", "C4_output_power",
        "A1_output_power", "A2_output_power", "A3_output_power"
    ).mapNotNull { fd300NestedNumber(params, "dc_data_output_hm", it) }
    // Returns null when no port reports, so the total shows the placeholder instead of 0W.
    return powers.takeIf { it.isNotEmpty() }?.sum()
}

private fun fd300Number(params: Map<String, Any?>, key: String): Double? {
    val raw = fd300Value(params, key) ?: return null
    return coerceDouble(raw)
}

private fun fd300Value(params: Map<String, Any?>, key: String): Any? {
    // An exact key wins; a key that exists but holds null also falls through to the substring
    // search. That search returns the first containing key in the map's iteration order.
    val exact = params.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value
    if (exact != null) return exact
    return params.entries.firstOrNull { it.key.contains(key, ignoreCase = true) }?.value
}

private fun fd300NestedNumber(params: Map<String, Any?>, parentKey: String, childKey: String): Double? {
    // The top-level child key is used when the parent group is absent, and also when the group
    // lacks the child or holds null for it.
    val parent = fd300Value(params, parentKey) ?: return fd300Number(params, childKey)
    val childMap = fd300AsMap(parent)
    val childValue = childMap.entries.firstOrNull { it.key.equals(childKey, ignoreCase = true) }?.value
    if (childValue != null) return coerceDouble(childValue)
    return fd300Number(params, childKey)
}

/**
 * Numbers are true when non-zero, and known words map to true or false. Other numeric strings
 * count by their value, so "2.5" gives true, while blank or unknown text such as "maybe" gives
 * null.
 */
private fun fd300Switch(params: Map<String, Any?>, key: String): Boolean? {
    val raw = fd300Value(params, key) ?: return null
    return when (raw) {
        is Boolean -> raw
        is Number -> raw.toInt() != 0
        is String -> when (val normalized = raw.trim().lowercase(Locale.ROOT)) {
            "" -> null
            "1", "true", "on", "enabled", "open" -> true
            "0", "false", "off", "disabled", "closed", "close" -> false
            else -> normalized.toDoubleOrNull()?.let { it != 0.0 }
        }
        else -> null
    }
}

/**
 * Any value that is neither a number nor a string, such as a Boolean or a map, yields null.
 */
private fun coerceDouble(raw: Any): Double? {
    return when (raw) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull()
        else -> null
    }
}

private fun fd300AsMap(raw: Any?): Map<String, Any?> {
    return when (raw) {
        // Accepts a map directly, keeping keys as strings and dropping null keys. It also accepts
        // a JSON object string; anything else gives an empty map.
        null -> emptyMap()
        is Map<*, *> -> raw.entries.mapNotNull { (k, v) ->
            val key = k?.toString() ?: return@mapNotNull null
            key to v
        }.toMap()
        is String -> {
            if (raw.isBlank()) {
                emptyMap()
            } else {
                // Malformed JSON or a non-object string gives an empty map instead of throwing.
                // orEmpty covers input that parses to null.
                runCatching {
                    val type = object : TypeToken<Map<String, Any?>>() {}.type
                    fd300Gson.fromJson<Map<String, Any?>>(raw, type).orEmpty()
                }.getOrDefault(emptyMap())
            }
        }
        else -> emptyMap()
    }
}

private fun formatWatt(value: Double?): String {
    if (value == null) return MAIN_UI_PLACEHOLDER
    // Negative power clamps to 0. DecimalFormat rounds half-even by default, so 12.5 gives 12W and
    // 13.5 gives 14W.
    return INT_FORMAT.format(value.coerceAtLeast(0.0)) + "W"
}

private fun formatVolt(value: Double?): String {
    // The sign is kept, and the unit is appended even to the placeholder, so a missing voltage
    // reads as the placeholder followed by V.
    return (value?.let { ONE_DECIMAL.format(it) } ?: MAIN_UI_PLACEHOLDER) + "V"
}

private fun formatAmp(value: Double?): String {
    return (value?.let { ONE_DECIMAL.format(it) } ?: MAIN_UI_PLACEHOLDER) + "A"
}

private fun formatKwh(value: Double?): String {
    if (value == null) return MAIN_UI_PLACEHOLDER
    return ONE_DECIMAL.format(value) + "kWh"
}

private fun formatKg(value: Double?): String {
    if (value == null) return MAIN_UI_PLACEHOLDER
    return INT_FORMAT.format(value.coerceAtLeast(0.0)) + "kg"
}

private fun formatEarning(value: Double?): String {
    if (value == null) return MAIN_UI_PLACEHOLDER
    // The value gets two decimals and a trailing dollar sign, with negatives shown as 0.00$.
    return CURRENCY_FORMAT.format(value.coerceAtLeast(0.0)) + "$"
}

private fun formatRemainTime(minutes: Double?): String {
    // Fractional minutes are truncated: 125.9 gives 125, which is 2 hours and 5 minutes, shown as
    // 2h05min, while 45 gives 45min. Negative or missing times show the placeholder.
    if (minutes == null || minutes < 0.0) return MAIN_UI_PLACEHOLDER
    val totalMinutes = minutes.toInt()
    val hours = totalMinutes / 60
    val mins = totalMinutes % 60
    return if (hours > 0) {
        String.format("%dh%02dmin", hours, mins)
    } else {
        "${mins}min"
    }
}
