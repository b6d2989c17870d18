package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedModelBasic
import com.example.a5s.quec.CachedTsl
import java.util.Locale

private fun eChargerToggleItem(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Toggle {
    // Falls back to the requested code when no candidate exists, so the item still builds with an
    // unchecked default.
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    val checked = findBoolean(params, resolvedCode) ?: false
    val title = resolveEChargerSettingLabel(context, resolvedCode, label)
    val raw = rawValue(params, resolvedCode, if (checked) "true" else "false")
    // Falls back to plain on/off options when the TSL offers none for this code.
    val options = localizedSettingOptions(
        context,
        cachedTsl?.productKey,
        null,
        null,
        resolvedCode,
        optionsForCode(cachedTsl, resolvedCode, params)
    ).ifEmpty {
        listOf(
            SettingOption(context.getString(R.string.settings_on), "true"),
            SettingOption(context.getString(R.string.settings_off), "false")
        )
    }
    // The resolved code is stored, so writes go to the alias the device actually reports.
    return SettingsItem.Toggle(title, checked, raw, code = resolvedCode, options = options)
}

private fun eChargerToggleItemIfSupported(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Toggle? {
    // Only a TSL-declared property qualifies here; a value present only in params does not make
    // the toggle appear.
    return resolveExistingTslSettingCode(cachedTsl, code)
        ?.let { eChargerToggleItem(context, params, cachedTsl, label, code) }
}

private fun resolveEChargerSettingLabel(context: Context, code: String, fallback: String): String =
    resolvePropertyLabel(context, code, fallback)

private fun buildECharger1200QuickSettings(
    context: Context,
    productKey: String?,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?
): List<SettingsItem> {
    return listOf(
        eChargerToggleItem(context, params, cachedTsl, "DC output", "dc_switch_hm"),
        eChargerValueItem(context, productKey, params, cachedTsl, "Start voltage", "discharge_start_voltage_iaos"),
        eChargerValueItem(context, productKey, params, cachedTsl, "DC output voltage", "discharge_limiting_voltage_iaos"),
        eChargerValueItem(context, productKey, params, cachedTsl, "Output power", "discharge_limiting_current_iaos")
    )
}

/**
 * Returns null for an empty list so empty sections are never shown.
 */
private fun settingsSection(
    title: String,
    items: List<SettingsItem>
): SettingsSection? = items.takeIf { it.isNotEmpty() }?.let { SettingsSection(title, it) }

private fun writableSettingProperties(cachedTsl: CachedTsl?): List<CachedModelBasic> {
    // Keeps only writable properties (RW or W) of a supported data type, skipping blank codes and
    // the excluded codes, which are handled as dedicated switches elsewhere.
    return (cachedTsl?.properties ?: emptyList()).filter { basic ->
        val code = basic.code.orEmpty()
        val type = basic.type.orEmpty()
        val subType = basic.subType.orEmpty()
        val dataType = basic.dataType.orEmpty().uppercase(Locale.ROOT)
        code.isNotBlank() &&
            type.equals("PROPERTY", ignoreCase = true) &&
            (subType.equals("RW", ignoreCase = true) || subType.equals("W", ignoreCase = true)) &&
            normalizeSettingIdentity(code) !in excludedSettingCodes() &&
            dataType in supportedSettingDataTypes()
    }
}

private fun supportedSettingDataTypes(): Set<String> = setOf("BOOL", "ENUM", "INT", "FLOAT", "DOUBLE", "TEXT", "DATE")

/**
 * Codes are normalized the same way as in the filter, so case or format differences still match;
 * the repeated entry collapses in the set.
 */
private fun excludedSettingCodes(): Set<String> = setOf(
    "dc_switch_hm",
    "ac_switch_hm",
    "ac_switch_hm_out",
    "ac_switch_switch",
    "ac_output_main_switch",
    "dc_switch_hm_out",
    "dc_output_switch",
    "dc_switch_hm",
    "led_status_hm_us",
    "led_status_hm",
    "led_switch",
    "FAULT_ALARM_ENUM",
    "high_frequency_reporting",
    "high_frequency_report",
    "high_frequency_report_lab",
    "battery_percentage_us",
    "battery_percentage",
    "user_operation"
).map(::normalizeSettingIdentity).toSet()

private fun supportsSettingCode(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): Boolean {
    return resolveExistingSettingCode(params, cachedTsl, code) != null
}

private fun resolveExistingSettingCode(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): String? {
    return candidateCodesFor(code).firstOrNull { candidate ->
        propertyByCode(cachedTsl, candidate) != null || findValue(params, candidate) != null
    }
}

// Keywords that mark an LED option label as the 50% or the 100% mode.
private lateinit var LED_MODE_FIFTY_KEYWORDS: List<String>
private lateinit var LED_MODE_HUNDRED_KEYWORDS: List<String>

private fun resolveExistingTslSettingCode(
    cachedTsl: CachedTsl?,
    code: String
): String? = candidateCodesFor(code).firstOrNull { candidate ->
    propertyByCode(cachedTsl, candidate) != null
}

private fun dashboardLedEnabled(rawValue: Any?, displayValue: String): Boolean {
    val raw = normalizeRawString(rawValue).lowercase(Locale.ROOT)
    return when {
        // A display text containing "off" overrides any raw value, and a blank raw also counts as
        // off.
        displayValue.contains("off", ignoreCase = true) -> false
        raw.isBlank() -> false
        raw == "0" || raw == "false" || raw == "off" -> false
        else -> true
    }
}

private fun dashboardLedBooleanEnabled(rawValue: Any?, displayValue: String): Boolean {
    // Strict boolean parsing is tried first; only when it yields null does the looser raw and
    // display check apply.
    return findBoolean(mapOf("value" to rawValue), "value")
        ?: dashboardLedEnabled(rawValue, displayValue)
}

private fun isLikelyDashboardLedProperty(context: Context, code: String, name: String): Boolean {
    val normalizedCode = code.lowercase(Locale.ROOT)
    val normalizedName = name.lowercase(Locale.ROOT)
    val identifier = "$normalizedCode $normalizedName"
    return containsAnyKeyword(
        identifier,
        keywordTokens(context, R.string.settings_led_property_keywords)
    )
}

private fun resolveDashboardLedAliasCode(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): String? {
    val candidates = candidateCodesFor(code)
    // A TSL match is preferred; raw params are a fallback only for devices with no known TSL
    // properties, so stale param keys cannot pick a code the model lacks.
    candidates.firstOrNull { candidate ->
        propertyByCode(cachedTsl, candidate) != null
    }?.let { return it }
    // Raw params are only consulted when no TSL properties are known.
    if (cachedTsl?.properties.orEmpty().isNotEmpty()) return null
    return candidates.firstOrNull { candidate ->
        findValue(params, candidate) != null
    }
}

private fun resolveDashboardEnergyCode(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): String? {
    val candidates = candidateCodesFor(code)
    candidates.firstOrNull { candidate ->
        propertyByCode(cachedTsl, candidate) != null
    }?.let { return it }
    if (cachedTsl?.properties.orEmpty().isNotEmpty()) return null
    return candidates.firstOrNull { candidate ->
        findValue(params, candidate) != null
    }
}

private fun resolveDashboardSwitchState(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): Boolean? {
    // The resolved code is tried first, then every candidate in order, with duplicates removed;
    // the first value that parses as a switch state wins.
    val existingCode = resolveExistingSettingCode(params, cachedTsl, code)
    val candidates = buildList {
        existingCode?.let(::add)
        addAll(candidateCodesFor(code))
    }.distinct()
    candidates.forEach { candidate ->
        parseDashboardSwitchValue(findValue(params, candidate))?.let { return it }
    }
    return null
}

/**
 * Numbers are truncated to Int first, so 0.5 reads as false. Numeric strings use a double
 * comparison, so "0.5" reads as true. Blank or unknown words give null so the next candidate is
 * tried.
 */
private fun parseDashboardSwitchValue(value: Any?): Boolean? {
    return when (value) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.trim().lowercase(Locale.ROOT).let { normalized ->
            when {
                normalized.isBlank() -> null
                normalized == "1" || normalized == "true" || normalized == "on" || normalized == "open" || normalized == "enabled" -> true
                normalized == "0" || normalized == "false" || normalized == "off" || normalized == "close" || normalized == "closed" || normalized == "disabled" -> false
                else -> normalized.toDoubleOrNull()?.let { it != 0.0 }
            }
        }
        else -> null
    }
}

private fun isBacklightProperty(context: Context, code: String, name: String): Boolean {
    val identifier = "${code.lowercase(Locale.ROOT)} ${name.lowercase(Locale.ROOT)}"
    return containsAnyKeyword(identifier, keywordTokens(context, R.string.settings_backlight_property_keywords))
}

/**
 * Checks in order: the matched option's label, the option's place among the options, then the
 * display and localized labels, then the raw number. The result is never null and defaults to
 * Fifty.
 */
private fun dashboardLedMode(
    context: Context,
    code: String,
    rawValue: Any?,
    displayValue: String,
    cachedTsl: CachedTsl?
): DashboardLedMode {
    val normalizedRaw = normalizeRawString(rawValue)
    val options = optionsForCode(cachedTsl, code)
    val matchedOption = matchedSettingOption(options, normalizedRaw)

    matchedOption?.let { option ->
        classifyDashboardLedModeLabel(option.label)?.let { return it }
        inferDashboardLedModeFromOption(options, option)?.let { return it }
    }

    val optionLabel = optionLabelForRaw(context, cachedTsl?.productKey, null, null, code, options, normalizedRaw).orEmpty()
    listOf(displayValue, optionLabel).forEach { candidate ->
        classifyDashboardLedModeLabel(candidate)?.let { return it }
    }

    // Positive integer raws split at 4, e.g. 1 to 3 give Fifty and 4 or more give Hundred. Zero,
    // negative and non-integer raws fall through to the Fifty default.
    normalizedRaw.toIntOrNull()?.let { value ->
        if (value > 0) return if (value >= 4) DashboardLedMode.Hundred else DashboardLedMode.Fifty
    }

    return DashboardLedMode.Fifty
}

private fun extractFirstInt(value: String): Int? {
    return Regex("\\d+").find(value)?.value?.toIntOrNull()
}

/**
 * A label that names the mode directly wins before any ordering is tried. Returns null when every
 * option is an off option.
 */
private fun resolveDashboardLedModeOption(options: List<SettingOption>, mode: DashboardLedMode): SettingOption? {
    options.firstOrNull { option ->
        classifyDashboardLedModeLabel(option.label) == mode
    }?.let { return it }

    val usableOptions = options.filterNot(::isDashboardLedOffOption)
    if (usableOptions.isEmpty()) return null

    val brightnessOptions = sortDashboardLedBrightnessOptions(
        usableOptions.filterNot { option ->
            classifyDashboardLedModeLabel(option.label) == DashboardLedMode.Sos
        }
    )
    // Fifty takes the dimmest and Hundred the brightest remaining option, e.g. values 1, 2, 4 give
    // 1 for Fifty and 4 for Hundred. Off options are already dropped, and SOS is excluded from the
    // brightness ordering.
    return when (mode) {
        DashboardLedMode.Fifty -> brightnessOptions.firstOrNull()
        DashboardLedMode.Hundred -> brightnessOptions.lastOrNull()
        DashboardLedMode.Sos -> usableOptions.firstOrNull { option ->
            classifyDashboardLedModeLabel(option.label) == DashboardLedMode.Sos
        }
    }
}

/**
 * Works backwards: resolves each mode to an option and reports the first mode whose option value
 * equals the selected one, so a mode is found even when the label names none.
 */
private fun inferDashboardLedModeFromOption(
    options: List<SettingOption>,
    option: SettingOption
): DashboardLedMode? {
    val selectedValue = normalizeRawString(option.value)
    return DashboardLedMode.entries.firstNotNullOfOrNull { mode ->
        val candidate = resolveDashboardLedModeOption(options, mode)
        if (normalizeRawString(candidate?.value) == selectedValue) mode else null
    }
}

private fun classifyDashboardLedModeLabel(label: String): DashboardLedMode? {
    val normalizedLabel = label.trim().lowercase(Locale.ROOT)
    if (normalizedLabel.isBlank()) return null

    // SOS is tested first so a label carrying both "sos" and a brightness keyword counts as SOS.
    return when {
        normalizedLabel.contains("sos") -> DashboardLedMode.Sos
        // Both keyword lists are lateinit and must be assigned before any label is classified, or
        // access throws UninitializedPropertyAccessException.
        LED_MODE_FIFTY_KEYWORDS.any(normalizedLabel::contains) -> DashboardLedMode.Fifty
        LED_MODE_HUNDRED_KEYWORDS.any(normalizedLabel::contains) -> DashboardLedMode.Hundred
        else -> null
    }
}

/**
 * Sorts by numeric value only when every option value parses as a float; if any value is
 * non-numeric the original TSL order is kept, so "first" and "last" below then mean list position,
 * not brightness.
 */
private fun sortDashboardLedBrightnessOptions(options: List<SettingOption>): List<SettingOption> {
    if (options.size <= 1) return options
    val asNumeric = options.map { it to it.value.toFloatOrNull() }
    if (asNumeric.any { it.second == null }) return options
    return asNumeric.sortedBy { it.second }.map { it.first }
}
