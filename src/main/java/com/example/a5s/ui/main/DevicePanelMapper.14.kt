package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.i18n.DeviceLabelStore
import com.example.a5s.quec.CachedTsl
import com.example.a5s.ui.xml.SessionStore
import kotlin.math.abs
import kotlin.math.roundToInt

private fun editorForCode(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String,
    params: Map<String, Any?>,
    productKey: String? = cachedTsl?.productKey,
    productName: String? = null,
    deviceName: String? = null
): SettingEditor {
    // Product-specific editors take precedence over the generic rules below; the first non-null
    // one is returned.
    eChargerEditorForCode(cachedTsl?.productKey, code, params)?.let { return it }
    v3000EditorForCode(context, cachedTsl, code, productKey, productName, deviceName)?.let { return it }
    val options = localizedSettingOptions(context, productKey, productName, deviceName, code, optionsForCode(cachedTsl, code, params))
    val range = rangeForCode(cachedTsl, code, options)
    val property = propertyByCode(cachedTsl, code)
    val dataType = property?.dataType?.uppercase().orEmpty()

    // Branch order matters: DC output text inputs and percentage sliders win over an option list,
    // and an option list wins over a generic numeric slider.
    return when {
        // These two DC output settings get a bounded text input even when a range exists, instead
        // of a slider.
        isDcOutputTextInputSetting(code) && dataType in setOf("INT", "FLOAT", "DOUBLE") && range != null ->
            SettingEditor.TextInput(
                TextInputConfig(range.min, range.max, range.step, range.suffix)
            )
        isPercentageSetting(code, range, options) && range != null ->
            SettingEditor.Slider(
                SliderConfig(range.min, range.max, range.step, sliderSuffix(range, options), options)
            )
        options.isNotEmpty() -> SettingEditor.Options(options)
        dataType in setOf("INT", "FLOAT", "DOUBLE") && range != null ->
            SettingEditor.Slider(
                SliderConfig(range.min, range.max, range.step, sliderSuffix(range, options), options)
            )
        dataType == "DATE" && range != null ->
            SettingEditor.TextInput(
                TextInputConfig(range.min, range.max, range.step, range.suffix)
            )
        // Numeric or date properties without a usable range still get free text input, with the
        // unit from the specs if any.
        dataType in setOf("INT", "FLOAT", "DOUBLE") || dataType == "DATE" -> SettingEditor.TextInput(
            TextInputConfig(suffix = property?.specsJson?.let(::extractUnit).orEmpty())
        )
        dataType == "TEXT" -> SettingEditor.TextInput(TextInputConfig(multiLine = true))
        else -> SettingEditor.None
    }
}

private fun isDcOutputTextInputSetting(code: String): Boolean {
    return normalizeSettingIdentity(code) in setOf(
        normalizeSettingIdentity("dc_output_v_iaos"),
        normalizeSettingIdentity("dc_output_a_iaos")
    )
}

private fun localizedSettingOptions(
    context: Context,
    productKey: String?,
    productName: String? = null,
    deviceName: String? = null,
    code: String,
    options: List<SettingOption>
): List<SettingOption> {
    return options
        .map { option ->
            val label = if (shouldUsePhysicalModelOptionLabels(productKey, productName, deviceName, code)) {
                localizePhysicalModelOptionLabel(context, option.label)
            } else {
                DeviceLabelStore.optionLabel(
                    context = context,
                    propertyCode = code,
                    rawValue = option.value,
                    fallback = option.label
                ).let { label -> formatDynamicOptionLabel(context, label) ?: label }
            }
            option.copy(label = label)
        }
        .distinctBy { normalizeRawString(it.value) }
}

private fun localizePhysicalModelOptionLabel(context: Context, label: String): String {
    val cleanLabel = label.trim()
    return when {
        cleanLabel.equals("off", ignoreCase = true) -> context.getString(R.string.settings_off)
        isNeverLikeLabel(cleanLabel) -> context.getString(R.string.common_never)
        else -> formatDynamicOptionLabel(context, cleanLabel) ?: cleanLabel
    }
}

private fun isNeverLikeLabel(label: String): Boolean {
    // Matching is on trimmed, lower-cased text, so "Never" and " NEVER " both count.
    val normalized = label.trim().lowercase()
    return normalized in setOf(
        "never", "forever", "permanent", "永不", "永久", "从不", "從不", "從來沒有",
        "決してしない", "なし", "jamais", "nie", "niemals", "안 함", "절대로",
        "nunca", "asla", "никогда", "nooit", "aldri"
    )
}

private fun isPercentageSetting(code: String, range: RangeSpec?, options: List<SettingOption>): Boolean {
    // A "%" suffix, any "%" in an option label, or a listed code each make the setting a
    // percentage.
    if (range?.suffix == "%") return true
    if (options.any { it.label.contains("%") }) return true
    return code in percentageSettingFallbackCodes()
}

private fun sliderSuffix(range: RangeSpec, options: List<SettingOption>): String {
    // The range suffix wins; "%" is only inferred from option labels when the range has none.
    return range.suffix.ifBlank {
        if (options.any { it.label.contains("%") }) "%" else ""
    }
}

private fun percentageSettingFallbackCodes(): Set<String> = setOf(
    "upper_discharge_limit_us",
    "lower_discharge_limit_us",
    "charge_limit_percent_ios",
    "discharge_limit_percent_ios",
    "machine_btn_light_us",
    "ac_charging_power_ios",
    "ac_charge_stop_value_iaos",
    "ups_start_charge_value_as"
)

private fun rawValue(params: Map<String, Any?>, code: String, fallback: String): String {
    val raw = findValue(params, code)
    // Without a reported value, the digits, dots and minus signs of the fallback are used, e.g.
    // "80%" gives "80"; if none remain the whole fallback is kept.
    return raw?.let(::normalizeRawString) ?: fallback.filter { it.isDigit() || it == '.' || it == '-' }.ifBlank { fallback }
}

private fun boolDisplay(params: Map<String, Any?>, code: String, trueText: String, falseText: String): String =
    if (findBoolean(params, code) == true) trueText else falseText

private fun displayValue(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String,
    fallback: String,
    productKey: String? = cachedTsl?.productKey,
    productName: String? = null,
    deviceName: String? = null
): String {
    val raw = findValue(params, code)?.let(::normalizeRawString)
    if (!raw.isNullOrBlank()) {
        // Durations and never-like values are formatted before option lookup so a raw number is
        // not shown as an option label.
        formatSpecialValue(context, code, raw)?.let { return it }
    }

    val options = optionsForCode(cachedTsl, code, params)
    optionLabelForRaw(context, productKey, productName, deviceName, code, options, raw)?.takeIf { it.isNotBlank() }?.let { return it }

    // With no reported value the fallback text is shown, mapping never-like words to the localized
    // string.
    if (raw.isNullOrBlank()) {
        if (isNeverLikeLabel(fallback)) return context.getString(R.string.common_never)
        return formatDynamicOptionLabel(context, fallback) ?: fallback
    }
    val property = propertyByCode(cachedTsl, code)
    val range = rangeForCode(cachedTsl, code, options)
    // The unit from the property specs wins; the range suffix is only used when the specs give
    // none.
    val unit = property?.specsJson?.let(::extractUnit).orEmpty().ifBlank { range?.suffix.orEmpty() }
    val number = raw.toDoubleOrNull()
    val formattedNumber = when {
        // A formatted temperature already carries its unit and is returned as is.
        number != null -> formatTemperatureValue(context, number, unit, code)?.let { return it }
            ?: range
                ?.step
                ?.takeIf { it > 0f }
                ?.let { step -> formatValueForStep(number, fractionalDigitsForStep(step.toDouble())) }
            ?: raw
        else -> raw
    }
    // The unit is appended only when the formatted text does not already end with it, avoiding
    // "50%%".
    return if (unit.isNotBlank() && !formattedNumber.endsWith(unit)) "$formattedNumber$unit" else formattedNumber
}

private fun formatSpecialValue(context: Context, code: String, rawValue: String): String? = when (code) {
    "remain_time", "remain_charging_time" -> rawValue.toDoubleOrNull()?.let { formatDuration(it) }
    else -> if (isNeverLikeLabel(rawValue)) context.getString(R.string.common_never) else null
}

private fun optionsForCode(cachedTsl: CachedTsl?, code: String, params: Map<String, Any?> = emptyMap()): List<SettingOption> {
    val property = propertyByCode(cachedTsl, code)
    val modelOptions = property?.specsJson
        ?.let(::parseSettingOptions)
        .orEmpty()
    return filterDeviceSpecificOptions(
        code = code,
        options = modelOptions.ifEmpty { fallbackOptionsForCode(code) },
        params = params
    )
}

// Keeps only the AC output voltage options of the voltage class (low or high) the device currently uses.
private fun filterDeviceSpecificOptions(
    code: String,
    options: List<SettingOption>,
    params: Map<String, Any?>
): List<SettingOption> {
    // With three or fewer options there is nothing to split by voltage class, so the list is
    // returned unchanged.
    if (!isAcOutputVoltageSetting(code) || options.size <= 3) return options

    val currentVariant = resolveAcVoltageVariant(code, options, params) ?: return options

    // If no option matches the resolved class, the full list is kept so the picker is never left
    // empty.
    return options.filter { option ->
        optionVoltageVariant(option) == currentVariant
    }.ifEmpty { options }
}

private fun isAcOutputVoltageSetting(code: String): Boolean {
    val normalized = code.lowercase()
    return normalized == "ac_output_voltage" ||
        normalized == "ac_output_voltage_io" ||
        normalized.startsWith("ac_output_voltage_")
}

// Tries the selected option first, then the reported voltage, and finally the session region.
private fun resolveAcVoltageVariant(
    code: String,
    options: List<SettingOption>,
    params: Map<String, Any?>
): AcVoltageVariant? {
    currentAcOutputVoltageOption(code, options, params)
        ?.let(::optionVoltageVariant)
        ?.let { return it }

    val voltage = findNestedNumber(params, "ac_data_output_hm", "ac_output_voltage")
        ?: findNumber(params, "ac_output_voltage")
    if (voltage != null) {
        return when {
            // Zero is excluded so an unreported or off output does not pick LOW; readings from 150
            // to 180 are ambiguous and fall through as null, which skips the session region step.
            voltage in 1.0..150.0 -> AcVoltageVariant.LOW
            voltage >= 180.0 -> AcVoltageVariant.HIGH
            else -> null
        }
    }

    // The region is only a last resort, used when neither a selected option nor any voltage
    // reading exists.
    return when (SessionStore.getRegion()?.key?.lowercase()) {
        "na" -> AcVoltageVariant.LOW
        "cn", "eu" -> AcVoltageVariant.HIGH
        else -> null
    }
}

private fun currentAcOutputVoltageOption(
    code: String,
    options: List<SettingOption>,
    params: Map<String, Any?>
): SettingOption? {
    // Each candidate code is tried in order and the first value that matches an option wins,
    // before nested and numeric lookups.
    for (candidate in candidateCodesFor(code)) {
        matchedSettingOption(options, findValue(params, candidate))?.let { return it }
    }
    matchedSettingOption(options, findNestedValue(params, "ac_output_voltage"))?.let { return it }

    val nestedVoltage = findNestedNumber(params, "ac_data_output_hm", "ac_output_voltage")
        ?: findNumber(params, "ac_output_voltage")
    // A missing voltage ends the search with null rather than matching on zero.
    return matchedAcVoltageOption(options, nestedVoltage ?: return null)
}

private fun matchedSettingOption(options: List<SettingOption>, rawValue: Any?): SettingOption? {
    val raw = normalizeRawString(rawValue).trim()
    if (raw.isBlank()) return null
    return options.firstOrNull { option ->
        normalizeRawString(option.value) == raw || option.label.equals(raw, ignoreCase = true)
    }
}

private fun matchedAcVoltageOption(options: List<SettingOption>, voltage: Double): SettingOption? {
    // Zero or negative readings mean no output, so no option is matched.
    if (voltage <= 0.0) return null
    val voltageInt = voltage.roundToInt()
    // Matching by the number in the label comes first, e.g. 119.6 V rounds to 120 and matches
    // "120V"; only then is the raw value compared within 0.0001.
    return options.firstOrNull { option ->
        extractFirstInt(option.label) == voltageInt
    } ?: options.firstOrNull { option ->
        option.value.toDoubleOrNull()?.let { value -> abs(value - voltage) < 0.0001 } == true
    }
}

// Small numbers are option indices (0-2 low, 3-5 high); larger ones are volts.
private fun optionVoltageVariant(option: SettingOption): AcVoltageVariant? {
    // The label's first integer wins over the value, so a label like "120V" with value "1" counts
    // as volts 120 (LOW), not index 1; values between 6 and 89 or 151 to 179 give no variant.
    val value = extractFirstInt(option.label) ?: option.value.toIntOrNull() ?: return null
    return when {
        value in 0..2 -> AcVoltageVariant.LOW
        value in 3..5 -> AcVoltageVariant.HIGH
        value in 90..150 -> AcVoltageVariant.LOW
        value >= 180 -> AcVoltageVariant.HIGH
        else -> null
    }
}
