package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedTsl
import java.util.Locale

// Maps device setting codes to editors, slider ranges and display strings
// for the E-Charger and V3000 templates.
private val V3000_VOLTAGE_SETTING_CODES = setOf(
    normalizeSettingIdentity("dc_charging_limit_voltage_xgd"),
    normalizeSettingIdentity("specifyDischaVoltage"),
    normalizeSettingIdentity("discharge_start_voltage_xgd")
)
/**
 * These ranges are used only when the TSL gives no range for the code. They are expressed in the
 * same stored units that the display scale converts.
 */
private val V3000_VOLTAGE_FALLBACK_RANGE = RangeSpec(10f, 36f, 0.1f)
private val V3000_DC_INPUT_POWER_FALLBACK_RANGE = RangeSpec(0f, 1500f, 100f)
private val V3000_AC_OUTPUT_POWER_FALLBACK_RANGE = RangeSpec(0f, 2500f, 50f)
private val V3000_PCT_FULL_FALLBACK_RANGE = RangeSpec(0f, 100f, 1f)
private val V3000_PCT_FROM_10_FALLBACK_RANGE = RangeSpec(10f, 100f, 1f)
private val V3000_PERCENT_SETTING_CODES = setOf(
    normalizeSettingIdentity("dc_engine_cut_off_capacity_pct"),
    normalizeSettingIdentity("ac_engine_cut_off_capacity_xgd"),
    normalizeSettingIdentity("charging_mode_percent"),
    normalizeSettingIdentity("device_light"),
    normalizeSettingIdentity("disChargingMode")
)
private val H8_CAPACITY_PERCENT_SETTING_CODES = setOf(
    normalizeSettingIdentity("ac_engine_cut_off_capacity_xgd"),
    normalizeSettingIdentity("ac_recharge_capacity_xgd")
)
private val V3000_DC_INPUT_POWER_LIMIT_CODES = setOf(
    normalizeSettingIdentity("dc_charging_limit_current_xgd"),
    normalizeSettingIdentity("dc_charging_limit_current_pct")
)
private val V3000_AC_OUTPUT_POWER_LIMIT_CODES = setOf(
    normalizeSettingIdentity("ac_out_put_power_xgd")
)
private val V3000_AC_CHARGING_CUTOFF_CAPACITY_CODES = setOf(
    normalizeSettingIdentity("ac_engine_cut_off_capacity_xgd")
)
private val V3000_AC_CHARGING_SPEED_CODES = setOf(
    normalizeSettingIdentity("ac_recharge_capacity_xgd")
)
private val V3000_DEVICE_SCREEN_BRIGHTNESS_CODES = setOf(
    normalizeSettingIdentity("charging_mode_percent")
)
private val V3000_KEY_BRIGHTNESS_CODES = setOf(
    normalizeSettingIdentity("device_light")
)
/**
 * An option counts as "off" when its value is 0 or false, or when its label contains "off" or one
 * of the listed text fragments. Because the match is a substring, any label containing "off"
 * qualifies.
 */
private fun isDashboardLedOffOption(option: SettingOption): Boolean {
    val normalizedLabel = option.label.trim().lowercase()
    val normalizedValue = normalizeRawString(option.value).trim().lowercase()
    return normalizedValue == "0" ||
            normalizedValue == "false" ||
            normalizedLabel.contains("off") ||
            normalizedLabel.contains("\u5173\u95ed") ||
            normalizedLabel.contains("\u4e0d\u4eae") ||
            normalizedLabel.contains("\u5173")
}
fun eChargerEditorForCode(
    productKey: String?,
    code: String,
    params: Map<String, Any>
): SettingEditor? {
    // Products that do not use the E-Charger 1200 template return null here, so the caller can try
    // other mappers.
    if (!usesECharger1200Template(productKey)) {
        return null
    }

    val normalizedCode = normalizeSettingIdentity(code)
    // When no voltage can be read from params, the first tier in eCharger1200VoltageTiers is
    // assumed.
    val voltageTier = resolveECharger1200SettingTier(params)
        ?: eCharger1200VoltageTiers.first()
    // The charging limit tops out at 800 W on the 12V tier, while the discharge limit in maxWatts
    // tops out at 600 W. On every other tier both top out at 1200 W.
    val powerMaxWatts = when (voltageTier.label) {
        "12V" -> 800f
        else -> 1200f
    }
    val maxWatts = if (voltageTier.label == "12V") 600f else 1200f

    return when {
        normalizedCode == normalizeSettingIdentity("battery_coding_us") -> {
            SettingEditor.Options((1..10).map { SettingOption(it.toString(), it.toString()) })
        }

        normalizedCode == normalizeSettingIdentity("device_standy_times_as") -> {
            SettingEditor.Options(eChargerStandbyOptions())
        }

        normalizedCode == normalizeSettingIdentity("charging_limit_voltage_iaos") -> {
            val minVoltage = eChargerSettingVoltageMin(voltageTier)
            SettingEditor.TextInput(
                TextInputConfig(
                    minValue = minVoltage,
                    maxValue = eChargerSettingVoltageMax(voltageTier),
                    step = 0.1f,
                    unit = "V"
                )
            )
        }

        normalizedCode == normalizeSettingIdentity("discharge_start_voltage_iaos") -> {
            val minVoltage = eChargerDischargeStartVoltageMin(voltageTier)
            SettingEditor.TextInput(
                TextInputConfig(
                    minValue = minVoltage,
                    maxValue = eChargerSettingVoltageMax(voltageTier),
                    step = 0.1f,
                    unit = "V"
                )
            )
        }

        normalizedCode == normalizeSettingIdentity("charging_current_limit_iaos") -> {
            SettingEditor.Slider(
                SliderConfig(
                    minValue = 0f,
                    maxValue = powerMaxWatts,
                    step = 50f,
                    unit = "W"
                )
            )
        }

        normalizedCode == normalizeSettingIdentity("discharge_limiting_current_iaos") -> {
            SettingEditor.Slider(
                SliderConfig(
                    minValue = 0f,
                    maxValue = maxWatts,
                    step = 50f,
                    unit = "W"
                )
            )
        }

        normalizedCode == normalizeSettingIdentity("discharge_limiting_voltage_iaos") -> {
            // On the 48V tier this setting has no editor at all. Other tiers take a fixed 30–60 V
            // text input that does not depend on the tier.
            if (voltageTier.label == "48V") {
                SettingEditor.None
            } else {
                SettingEditor.TextInput(
                    TextInputConfig(
                        minValue = 30f,
                        maxValue = 60f,
                        step = 0.1f,
                        unit = "V"
                    )
                )
            }
        }

        else -> null
    }
}
private fun resolveECharger1200SettingTier(params: Map<String, Any>): ECharger1200VoltageTier? {
    // The voltage is taken from the first source that yields a number: the nested host packet,
    // then the flat host packet voltage, then the two configured voltage settings.
    val voltageFromAliyun = findNestedNumber(params, "host_packet_data_jdb", "host_packet_voltage")
        ?: findNumber(params, "host_packet_voltage")
        ?: findNumber(params, "charging_limit_voltage_iaos")
        ?: findNumber(params, "discharge_start_voltage_iaos")
    return resolveECharger1200VoltageTier(voltageFromAliyun)
}
/**
 * These minimum and maximum values follow the tier. For example, on 24V the charging limit ranges
 * from 22 to 28.8 V and the discharge start from 20 to 28.8 V.
 */
private fun eChargerSettingVoltageMin(tier: ECharger1200VoltageTier): Float {
    return when (tier.label) {
        "24V" -> 22f
        "48V" -> 44f
        else -> 11f
    }
}
private fun eChargerDischargeStartVoltageMin(tier: ECharger1200VoltageTier): Float {
    return when (tier.label) {
        "24V" -> 20f
        "48V" -> 44f
        else -> 10f
    }
}
private fun eChargerSettingVoltageMax(tier: ECharger1200VoltageTier): Float {
    return when (tier.label) {
        "24V" -> 28.8f
        "48V" -> 57.6f
        else -> 14.4f
    }
}
private fun eChargerStandbyOptions(): List<SettingOption> {
    return listOf(
        SettingOption(label = "24Hour", value = "0"),
        SettingOption(label = "48Hour", value = "1"),
        SettingOption(label = "7Day", value = "2"),
        SettingOption(label = "14Day", value = "3"),
        SettingOption(label = "Never", value = "4")
    )
}
/**
 * This raw default is used when a device has not reported the setting. Codes with no known default
 * get MAIN_UI_PLACEHOLDER.
 */
private fun eChargerRawFallback(productKey: String?, code: String): String {
    if (!usesECharger1200Template(productKey)) {
        return MAIN_UI_PLACEHOLDER
    }
    val normalizedCode = normalizeSettingIdentity(code)
    return when {
        normalizedCode == normalizeSettingIdentity("battery_coding_us") -> "1"
        normalizedCode == normalizeSettingIdentity("device_standy_times_as") -> "0"
        normalizedCode == normalizeSettingIdentity("charging_current_limit_iaos") ||
            normalizedCode == normalizeSettingIdentity("discharge_limiting_current_iaos") -> "0"
        else -> MAIN_UI_PLACEHOLDER
    }
}
private fun eChargerSettingFallback(context: Context, productKey: String?, code: String): String {
    if (!usesECharger1200Template(productKey)) {
        return MAIN_UI_PLACEHOLDER
    }
    val rawValue = eChargerRawFallback(productKey, code)
    return when {
        normalizeSettingIdentity(code) == normalizeSettingIdentity("device_standy_times_as") -> {
            // The raw index is mapped back to its label, so a default of "0" shows as "24Hour". An
            // index with no matching option is shown as is.
            eChargerStandbyOptions().find { it.value == rawValue }?.label ?: rawValue
        }
        normalizeSettingIdentity(code) == normalizeSettingIdentity("battery_coding_us") -> rawValue
        isECharger1200PowerSettingCode(code) -> "0W"
        // A voltage code never has a raw default, so the placeholder is taken from context
        // instead.
        isECharger1200VoltageSettingCode(code) -> placeholder(context)
        else -> MAIN_UI_PLACEHOLDER
    }
}
// Values of non-floating TSL properties are shown scaled by 0.01.
private fun v3000ValueDisplayScale(cachedTsl: CachedTsl?, code: String): Float {
    val dataType = propertyByCode(cachedTsl, code)?.dataType.orEmpty().uppercase()
    return when (dataType) {
        "FLOAT", "DOUBLE" -> 1f
        else -> 0.01f
    }
}
private fun v3000VoltageSliderConfig(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: V3000_VOLTAGE_FALLBACK_RANGE
    return SliderConfig(
        minValue = spec.min,
        maxValue = spec.max,
        step = spec.step,
        unit = "V",
        valueDisplayScale = v3000ValueDisplayScale(cachedTsl, code),
        valueDecimalPlaces = 1,
        precisionTip = context.getString(R.string.v3000_voltage_precision_tip)
    )
}
private fun v3000DcInputPowerSliderConfig(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: V3000_DC_INPUT_POWER_FALLBACK_RANGE
    return SliderConfig(
        minValue = spec.min,
        maxValue = spec.max,
        step = spec.step,
        unit = "W",
        valueDisplayScale = v3000ValueDisplayScale(cachedTsl, code),
        valueDecimalPlaces = 0,
        precisionTip = context.getString(R.string.v3000_dc_input_power_precision_tip)
    )
}
private fun v3000AcOutputPowerSliderConfig(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: V3000_AC_OUTPUT_POWER_FALLBACK_RANGE
    return SliderConfig(
        minValue = spec.min,
        maxValue = spec.max,
        step = spec.step,
        unit = "W",
        valueDisplayScale = v3000ValueDisplayScale(cachedTsl, code),
        valueDecimalPlaces = 0,
        precisionTip = context.getString(R.string.v3000_ac_output_power_precision_tip)
    )
}
private fun v3000PercentSliderConfig(
    cachedTsl: CachedTsl?,
    code: String,
    fallback: RangeSpec
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: fallback
    return SliderConfig(
        minValue = spec.min,
        maxValue = spec.max,
        step = spec.step,
        unit = "%",
        valueDisplayScale = v3000ValueDisplayScale(cachedTsl, code),
        valueDecimalPlaces = 0
    )
}
fun v3000EditorForCode(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String,
    productKey: String? = cachedTsl?.productKey,
    productName: String? = null,
    deviceName: String? = null
): SettingEditor? {
    // Non-V3000 devices return null, so the caller can fall back to generic editors.
    if (!usesV3000Template(productKey, productName, deviceName)) {
        return null
    }
    val normalizedCode = normalizeSettingIdentity(code)
    return when {
        normalizedCode in V3000_VOLTAGE_SETTING_CODES ->
            SettingEditor.Slider(v3000VoltageSliderConfig(context, cachedTsl, code))
        normalizedCode in V3000_DC_INPUT_POWER_LIMIT_CODES ->
            SettingEditor.Slider(v3000DcInputPowerSliderConfig(context, cachedTsl, code))
        normalizedCode in V3000_AC_OUTPUT_POWER_LIMIT_CODES ->
            SettingEditor.Slider(v3000AcOutputPowerSliderConfig(context, cachedTsl, code))
        normalizedCode in V3000_AC_CHARGING_CUTOFF_CAPACITY_CODES ->
            SettingEditor.Slider(v3000PercentSliderConfig(cachedTsl, code, V3000_PCT_FULL_FALLBACK_RANGE))
        // AC charging speed falls back to 10–100%, while the other percent settings fall back to
        // 0–100%.
        normalizedCode in V3000_AC_CHARGING_SPEED_CODES ->
            SettingEditor.Slider(v3000PercentSliderConfig(cachedTsl, code, V3000_PCT_FROM_10_FALLBACK_RANGE))
        // This branch sits after the generic percent checks. Codes shared with the AC cutoff and
        // AC charging-speed sets have already matched above, so here it only catches H8 codes that
        // no earlier set claimed.
        usesH8Template(productKey, productName, deviceName) &&
            normalizedCode in H8_CAPACITY_PERCENT_SETTING_CODES ->
            SettingEditor.Slider(v3000PercentSliderConfig(cachedTsl, code, V3000_PCT_FULL_FALLBACK_RANGE))
        normalizedCode in V3000_DEVICE_SCREEN_BRIGHTNESS_CODES ->
            SettingEditor.Slider(v3000PercentSliderConfig(cachedTsl, code, V3000_PCT_FULL_FALLBACK_RANGE))
        normalizedCode in V3000_KEY_BRIGHTNESS_CODES ->
            SettingEditor.Slider(v3000PercentSliderConfig(cachedTsl, code, V3000_PCT_FULL_FALLBACK_RANGE))
        else -> null
    }
}
fun resolveV3000DisplayString(
    productKey: String?,
    cachedTsl: CachedTsl?,
    code: String,
    rawValue: String?,
    productName: String? = null,
    deviceName: String? = null
): String? {
    if (!usesV3000Template(productKey, productName, deviceName)) {
        return null
    }
    if (rawValue.isNullOrBlank()) {
        return null
    }
    // Any value that does not parse as a float yields null rather than a formatted string, so
    // callers fall back to their own display.
    val number = rawValue.toFloatOrNull() ?: return null
    val normalizedCode = normalizeSettingIdentity(code)
    // The stored value is multiplied by the same scale the slider uses. For example, an integer
    // voltage of 1280 with scale 0.01 shows as "12.8V", and 150000 for a power code shows as
    // "1500W".
    val scale = v3000ValueDisplayScale(cachedTsl, code)
    return when {
        normalizedCode in V3000_VOLTAGE_SETTING_CODES ->
            "%.1fV".format(Locale.US, number * scale)
        normalizedCode in V3000_DC_INPUT_POWER_LIMIT_CODES ->
            "${(number * scale).toInt()}W"
        normalizedCode in V3000_AC_OUTPUT_POWER_LIMIT_CODES ->
            "${(number * scale).toInt()}W"
        // The percent set includes disChargingMode but not ac_recharge_capacity_xgd. The editor
        // gives the latter a slider, yet outside H8 its display string stays null.
        normalizedCode in V3000_PERCENT_SETTING_CODES ->
            "${(number * scale).toInt()}%"
        // The order matters here. ac_engine_cut_off_capacity_xgd is already in the percent set, so
        // this branch only adds ac_recharge_capacity_xgd, and only for H8 devices.
        usesH8Template(productKey, productName, deviceName) &&
            normalizedCode in H8_CAPACITY_PERCENT_SETTING_CODES ->
            "${(number * scale).toInt()}%"
        else -> null
    }
}
