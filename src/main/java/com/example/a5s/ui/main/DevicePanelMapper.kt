/*
 * Turns a device's telemetry map (its values may be nested maps, lists or JSON strings) and its
 * cached TSL model into UI state for several template dashboards, battery and energy details, the
 * property list, device info and settings. Builders first map a logical code to the code the
 * device uses (the TSL property first, then params). They then read values through findValue,
 * which matches keys case-insensitively, exactly before by substring. Shared helpers format
 * numbers, temperatures, power, durations and option labels. Settings keep writable TSL
 * properties, pick an editor per code and sort items into section buckets, with options and ranges
 * parsed from specsJson with Gson.
 */
package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.i18n.DeviceLabelStore
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedModelBasic
import com.example.a5s.quec.CachedTsl
import com.example.a5s.ui.base.TemperatureUnitSettings
import com.example.a5s.ui.xml.SessionStore
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.text.Regex
import kotlin.text.RegexOption

// Section bucket and sort row of each setting, per product key.
private fun loadExcelSettingOrdersByProductKey(): Map<String, List<ExcelSettingOrder>> = mapOf(
    "" to listOf(
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 162),
        ExcelSettingOrder("noastime_io", SettingsSectionBucket.Standby, 177),
        ExcelSettingOrder("auto_light_flag_as", SettingsSectionBucket.Standby, 181),
        ExcelSettingOrder("device_standy_times_as", SettingsSectionBucket.Standby, 183),
        ExcelSettingOrder("machine_screen_light_as", SettingsSectionBucket.Other, 186),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
    ),
    "" to listOf(
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 155),
        ExcelSettingOrder("ac_output_voltage_io", SettingsSectionBucket.Output, 167),
        ExcelSettingOrder("ac_output_frequency_io", SettingsSectionBucket.Output, 168),
        ExcelSettingOrder("noastime_io", SettingsSectionBucket.Standby, 177),
        ExcelSettingOrder("auto_light_flag_as", SettingsSectionBucket.Standby, 181),
        ExcelSettingOrder("machine_screen_light_as", SettingsSectionBucket.Other, 186),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 201),
    ),
    "" to listOf(
        ExcelSettingOrder("eco_quite_mode_as", SettingsSectionBucket.General, 146),
        ExcelSettingOrder("xt60_input_mode_iaos", SettingsSectionBucket.Input, 153),
        ExcelSettingOrder("xt60_input_source_iaos", SettingsSectionBucket.Input, 154),
        ExcelSettingOrder("ac_charge_stop_value_iaos", SettingsSectionBucket.Input, 156),
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 161),
        ExcelSettingOrder("dc_output_v_iaos", SettingsSectionBucket.Output, 166),
        ExcelSettingOrder("dc_output_a_iaos", SettingsSectionBucket.Output, 167),
        ExcelSettingOrder("ac_output_voltage_io", SettingsSectionBucket.Output, 168),
        ExcelSettingOrder("ac_output_frequency_io", SettingsSectionBucket.Output, 169),
        ExcelSettingOrder("upper_discharge_limit_us", SettingsSectionBucket.Input, 170),
        ExcelSettingOrder("lower_discharge_limit_us", SettingsSectionBucket.Output, 171),
        ExcelSettingOrder("noastime_io", SettingsSectionBucket.Standby, 176),
        ExcelSettingOrder("device_standy_times_as", SettingsSectionBucket.Standby, 182),
        ExcelSettingOrder("machine_btn_light_us", SettingsSectionBucket.Other, 185),
        ExcelSettingOrder("machine_screen_light_us", SettingsSectionBucket.Other, 187),
        ExcelSettingOrder("", SettingsSectionBucket.Laboratory, 194),
        ExcelSettingOrder("", SettingsSectionBucket.Laboratory, 195),
        ExcelSettingOrder("generator_charging_mode_lab", SettingsSectionBucket.Laboratory, 196),
        ExcelSettingOrder("", SettingsSectionBucket.Laboratory, 197),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
        ExcelSettingOrder("user_operation", SettingsSectionBucket.Laboratory, 202),
    ),
    "" to listOf(
        ExcelSettingOrder("eco_quite_mode_as", SettingsSectionBucket.General, 146),
        ExcelSettingOrder("ups_start_charge_value_as", SettingsSectionBucket.Input, 158),
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 159),
        ExcelSettingOrder("ac_output_voltage_io", SettingsSectionBucket.Output, 167),
        ExcelSettingOrder("ac_output_frequency_io", SettingsSectionBucket.Output, 168),
        ExcelSettingOrder("noastime_io", SettingsSectionBucket.Standby, 177),
        ExcelSettingOrder("timing_off_as", SettingsSectionBucket.Standby, 178),
        ExcelSettingOrder("timing_switch", SettingsSectionBucket.Standby, 179),
        ExcelSettingOrder("timing_time", SettingsSectionBucket.Standby, 180),
        ExcelSettingOrder("auto_light_flag_as", SettingsSectionBucket.Standby, 181),
        ExcelSettingOrder("machine_screen_light_as", SettingsSectionBucket.Other, 186),
        ExcelSettingOrder("device_touch_locking_as", SettingsSectionBucket.Other, 188),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
    ),
    "" to listOf(
        ExcelSettingOrder("eco_quite_mode_as", SettingsSectionBucket.General, 146),
        ExcelSettingOrder("ups_start_charge_value_as", SettingsSectionBucket.Input, 157),
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 160),
        ExcelSettingOrder("ac_output_voltage_io", SettingsSectionBucket.Output, 167),
        ExcelSettingOrder("ac_output_frequency_io", SettingsSectionBucket.Output, 168),
        ExcelSettingOrder("noastime_io", SettingsSectionBucket.Standby, 177),
        ExcelSettingOrder("timing_off_as", SettingsSectionBucket.Standby, 178),
        ExcelSettingOrder("timing_switch", SettingsSectionBucket.Standby, 179),
        ExcelSettingOrder("timing_time", SettingsSectionBucket.Standby, 180),
        ExcelSettingOrder("auto_light_flag_as", SettingsSectionBucket.Standby, 181),
        ExcelSettingOrder("machine_screen_light_as", SettingsSectionBucket.Other, 186),
        ExcelSettingOrder("device_touch_locking_as", SettingsSectionBucket.Other, 188),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("", SettingsSectionBucket.Laboratory, 197),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
    ),
    "" to listOf(
        ExcelSettingOrder("eco_onoff_us", SettingsSectionBucket.General, 147),
        ExcelSettingOrder("screen_power_statistics_mode_us", SettingsSectionBucket.General, 148),
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 163),
        ExcelSettingOrder("auto_light_flag_as", SettingsSectionBucket.Standby, 181),
        ExcelSettingOrder("device_standy_times_as", SettingsSectionBucket.Standby, 183),
        ExcelSettingOrder("false_touch_us", SettingsSectionBucket.Other, 189),
        ExcelSettingOrder("beep_voice_us", SettingsSectionBucket.Other, 190),
        ExcelSettingOrder("key_light_us", SettingsSectionBucket.Other, 191),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
    ),
    "" to listOf(
        ExcelSettingOrder("eco_onoff_us", SettingsSectionBucket.General, 147),
        ExcelSettingOrder("screen_power_statistics_mode_us", SettingsSectionBucket.General, 148),
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 164),
        ExcelSettingOrder("discharge_limit_percent_ios", SettingsSectionBucket.Output, 172),
        ExcelSettingOrder("charge_limit_percent_ios", SettingsSectionBucket.Input, 173),
        ExcelSettingOrder("forbidden_ac_ios", SettingsSectionBucket.Output, 174),
        ExcelSettingOrder("auto_light_flag_as", SettingsSectionBucket.Standby, 181),
        ExcelSettingOrder("device_standy_times_as", SettingsSectionBucket.Standby, 183),
        ExcelSettingOrder("false_touch_us", SettingsSectionBucket.Other, 189),
        ExcelSettingOrder("beep_voice_us", SettingsSectionBucket.Other, 190),
        ExcelSettingOrder("key_light_us", SettingsSectionBucket.Other, 191),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("output_io_memory_ios", SettingsSectionBucket.Laboratory, 198),
        ExcelSettingOrder("dynamo_mode_ios", SettingsSectionBucket.Laboratory, 199),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
    ),
    "" to listOf(
        ExcelSettingOrder("eco_onoff_us", SettingsSectionBucket.General, 147),
        ExcelSettingOrder("screen_power_statistics_mode_us", SettingsSectionBucket.General, 148),
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 163),
        ExcelSettingOrder("auto_light_flag_as", SettingsSectionBucket.Standby, 181),
        ExcelSettingOrder("device_standy_times_as", SettingsSectionBucket.Standby, 183),
        ExcelSettingOrder("false_touch_us", SettingsSectionBucket.Other, 189),
        ExcelSettingOrder("beep_voice_us", SettingsSectionBucket.Other, 190),
        ExcelSettingOrder("key_light_us", SettingsSectionBucket.Other, 191),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
    ),
    "" to listOf(
        ExcelSettingOrder("eco_quite_mode_as", SettingsSectionBucket.General, 146),
        ExcelSettingOrder("xt60_input_mode_iaos", SettingsSectionBucket.Input, 153),
        ExcelSettingOrder("xt60_input_source_iaos", SettingsSectionBucket.Input, 154),
        ExcelSettingOrder("ac_charge_stop_value_iaos", SettingsSectionBucket.Input, 156),
        ExcelSettingOrder("ac_charging_power_ios", SettingsSectionBucket.Input, 161),
        ExcelSettingOrder("dc_output_v_iaos", SettingsSectionBucket.Output, 166),
        ExcelSettingOrder("dc_output_a_iaos", SettingsSectionBucket.Output, 167),
        ExcelSettingOrder("ac_output_voltage_io", SettingsSectionBucket.Output, 168),
        ExcelSettingOrder("ac_output_frequency_io", SettingsSectionBucket.Output, 169),
        ExcelSettingOrder("upper_discharge_limit_us", SettingsSectionBucket.Input, 170),
        ExcelSettingOrder("lower_discharge_limit_us", SettingsSectionBucket.Output, 171),
        ExcelSettingOrder("noastime_io", SettingsSectionBucket.Standby, 176),
        ExcelSettingOrder("device_standy_times_as", SettingsSectionBucket.Standby, 182),
        ExcelSettingOrder("machine_btn_light_us", SettingsSectionBucket.Other, 185),
        ExcelSettingOrder("machine_screen_light_us", SettingsSectionBucket.Other, 187),
        ExcelSettingOrder("", SettingsSectionBucket.Laboratory, 194),
        ExcelSettingOrder("", SettingsSectionBucket.Laboratory, 195),
        ExcelSettingOrder("generator_charging_mode_lab", SettingsSectionBucket.Laboratory, 196),
        ExcelSettingOrder("", SettingsSectionBucket.Laboratory, 197),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
        ExcelSettingOrder("user_operation", SettingsSectionBucket.Laboratory, 202),
    ),
    "" to listOf(
        ExcelSettingOrder("battery_coding_us", SettingsSectionBucket.General, 149),
        ExcelSettingOrder("battery_heating_mode_us", SettingsSectionBucket.General, 150),
        ExcelSettingOrder("charging_limit_voltage_iaos", SettingsSectionBucket.General, 151),
        ExcelSettingOrder("discharge_limiting_voltage_iaos", SettingsSectionBucket.General, 152),
        ExcelSettingOrder("charging_current_limit_iaos", SettingsSectionBucket.Input, 165),
        ExcelSettingOrder("discharge_limiting_current_iaos", SettingsSectionBucket.Output, 175),
        ExcelSettingOrder("device_standy_times_as", SettingsSectionBucket.Standby, 184),
        ExcelSettingOrder("beep_voice_us", SettingsSectionBucket.Other, 190),
        ExcelSettingOrder("battery_indicator_us", SettingsSectionBucket.Other, 192),
        ExcelSettingOrder("device_manual", SettingsSectionBucket.Laboratory, 193),
        ExcelSettingOrder("high_frequency_reporting", SettingsSectionBucket.Laboratory, 200),
    ),
)

/**
 * Codes tried in order for the PV generation summary row. buildScopedSummaryMetric takes the first
 * one the TSL defines or, for a device without TSL properties, the first one present in params.
 */
private val PV_GENERATION_ENERGY_CODES = listOf(
    "solar_panel_power_generation",
    "generate_total_energy",
    "pv_generation_energy",
    "solar_generation_energy"
)

/**
 * Total-energy codes. Each also gets its own summary row in buildPvDcDetailState, and together
 * they lead the source priority for the computed savings rows.
 */
private val PV_TOTAL_ENERGY_CODES = listOf(
    "total_energy",
    "pv_total_energy",
    "total_input_energy"
)

/**
 * Totals come first, so the computed CO2 and earning rows use a total-energy reading whenever one
 * resolves, and fall back to a generation code only otherwise. Example: a TSL with both
 * pv_total_energy and generate_total_energy yields pv_total_energy.
 */
private val PV_COMPUTED_ENERGY_PRIORITY_CODES = PV_TOTAL_ENERGY_CODES + PV_GENERATION_ENERGY_CODES

private val PORT_INDEX_PATTERNS = listOf<Regex>()

private val DC5521_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val GX16MF1_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val GX16MF2_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val PV_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val LEADING_INDEX_PREFIX_REGEX = Regex(charArrayOf().concatToString())

// Blank entries would match every label (an off option would read as 50 %), so they are dropped.
private val LED_MODE_FIFTY_KEYWORDS = listOf(
    "50", "", "",
    "", "", ""
).filter(String::isNotEmpty)

/**
 * classifyDashboardLedModeLabel tests the fifty keywords before these, so a label matching both
 * lists is classified as Fifty. Blank entries are removed here for the same reason as in the fifty
 * list.
 */
private val LED_MODE_HUNDRED_KEYWORDS = listOf(
    "100", "", "", "bright", "high"
).filter(String::isNotEmpty)

/**
 * Builds an on/off item for the E-Charger settings and quick settings. The code is mapped to the
 * alias the device uses, and the checked state comes from findBoolean, so a missing value reads as
 * off. The title comes from DeviceLabelStore with the English label as fallback, and the options
 * are the localized TSL options. The item carries the resolved code, so a write goes to that
 * alias.
 */
private fun eChargerToggleItem(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Toggle {
    // resolveExistingSettingCode returns the first alias the TSL defines or params hold. Keeping
    // the original code when neither matches still produces an item, shown as off.
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    val checked = findBoolean(params, resolvedCode) ?: false
    val title = resolveEChargerSettingLabel(context, resolvedCode, label)
    // rawValue strips a fallback to digits, dots and minus signs. "true" and "false" contain none,
    // so the blank result restores the literal text, and the raw value reads "true" or "false"
    // when params lack the code.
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
    // Passing the resolved code means later writes and lookups use the alias found above, not the
    // logical name the caller gave.
    return SettingsItem.Toggle(title, checked, raw, code = resolvedCode, options = options)
}

/**
 * Returns null unless the TSL itself defines the code or an alias; a value present only in params
 * is not enough, unlike toggleItemIfSupported. The original code is passed on and resolved again
 * inside eChargerToggleItem.
 */
private fun eChargerToggleItemIfSupported(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Toggle? {
    return resolveExistingTslSettingCode(cachedTsl, code)
        ?.let { eChargerToggleItem(context, params, cachedTsl, label, code) }
}

private fun resolveEChargerSettingLabel(context: Context, code: String, fallback: String): String =
    resolvePropertyLabel(context, code, fallback)

/**
 * Quick settings on the E-Charger dashboard: the DC switch plus three value items. Unlike the
 * settings screen, these are built whether or not the TSL defines the codes. The English labels
 * are only fallbacks for DeviceLabelStore.
 */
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
 * Returning null for an empty list lets callers collect sections with listOfNotNull, so empty
 * sections never reach the screen.
 */
private fun settingsSection(
    title: String,
    items: List<SettingsItem>
): SettingsSection? = items.takeIf { it.isNotEmpty() }?.let { SettingsSection(title, it) }

/**
 * Keeps the TSL properties a user may edit. Each needs a non-blank code, type PROPERTY, subtype RW
 * or W, a code outside excludedSettingCodes and a supported data type, all compared ignoring case.
 * TSL order is kept. A null TSL gives an empty list, so settings then show only the fixed entries.
 */
private fun writableSettingProperties(cachedTsl: CachedTsl?): List<CachedModelBasic> {
    return (cachedTsl?.properties ?: emptyList()).filter { basic ->
        val code = basic.code.orEmpty()
        val type = basic.type.orEmpty()
        val subType = basic.subType.orEmpty()
        // Uppercasing lets "bool" or "Int" in the model match the supported type names.
        val dataType = basic.dataType.orEmpty().uppercase(Locale.ROOT)
        code.isNotBlank() &&
            type.equals("PROPERTY", ignoreCase = true) &&
            (subType.equals("RW", ignoreCase = true) || subType.equals("W", ignoreCase = true)) &&
            normalizeSettingIdentity(code) !in excludedSettingCodes() &&
            dataType in supportedSettingDataTypes()
    }
}

/**
 * Struct and other composite types are absent, so packet properties such as host_packet_data_jdb
 * never become editable settings.
 */
private fun supportedSettingDataTypes(): Set<String> = setOf("BOOL", "ENUM", "INT", "FLOAT", "DOUBLE", "TEXT", "DATE")

/**
 * Codes left out of the generic settings list, among them the dashboard output switches, LED
 * controls, battery percentage and the reporting codes listed. The set is normalized, so
 * comparisons ignore case and punctuation.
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

/**
 * True when any alias is defined by the TSL or present in params. The params check goes through
 * findValue, so a key that merely contains the alias also counts.
 */
private fun supportsSettingCode(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): Boolean {
    return resolveExistingSettingCode(params, cachedTsl, code) != null
}

/**
 * Returns the first alias from candidateCodesFor that the TSL defines or that has a non-null value
 * in params; the alias order decides, not which source holds it. findValue also matches by
 * substring, so a params key such as "l1_ac_power_io" makes the alias "ac_power" count as present.
 */
private fun resolveExistingSettingCode(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): String? {
    return candidateCodesFor(code).firstOrNull { candidate ->
        propertyByCode(cachedTsl, candidate) != null || findValue(params, candidate) != null
    }
}

/**
 * Same as resolveExistingSettingCode, but params are ignored. Used where an item should appear
 * only for codes the product model declares.
 */
private fun resolveExistingTslSettingCode(
    cachedTsl: CachedTsl?,
    code: String
): String? = candidateCodesFor(code).firstOrNull { candidate ->
    propertyByCode(cachedTsl, candidate) != null
}

/**
 * Decides LED on/off from a mode value. Display text containing "off" wins first. Then a blank raw
 * value, "0", "false" or "off" mean off, and any other raw value means on. Example: raw "2" with
 * display "50%" gives true; raw "1" with display "Off" gives false.
 */
private fun dashboardLedEnabled(rawValue: Any?, displayValue: String): Boolean {
    val raw = normalizeRawString(rawValue).lowercase(Locale.ROOT)
    return when {
        displayValue.contains("off", ignoreCase = true) -> false
        raw.isBlank() -> false
        raw == "0" || raw == "false" || raw == "off" -> false
        else -> true
    }
}

/**
 * findBoolean on a one-entry map returns a result for any Boolean, Number or String.
 * dashboardLedEnabled is therefore reached only for a null raw value or one of another type, such
 * as a map. For a string, only "true" and "1" read as on.
 */
private fun dashboardLedBooleanEnabled(rawValue: Any?, displayValue: String): Boolean {
    return findBoolean(mapOf("value" to rawValue), "value")
        ?: dashboardLedEnabled(rawValue, displayValue)
}

/**
 * Joins the lowercased code and name with a space and looks for any '|'-separated keyword from the
 * resource, so a keyword can match in either part.
 */
private fun isLikelyDashboardLedProperty(context: Context, code: String, name: String): Boolean {
    val normalizedCode = code.lowercase(Locale.ROOT)
    val normalizedName = name.lowercase(Locale.ROOT)
    val identifier = "$normalizedCode $normalizedName"
    return containsAnyKeyword(
        identifier,
        keywordTokens(context, R.string.settings_led_property_keywords)
    )
}

/**
 * Returns the first alias the TSL defines. A device that has TSL properties but none for this
 * alias gets null even when params carry a matching key. The callers then fall back to their
 * keyword search over TSL properties.
 */
private fun resolveDashboardLedAliasCode(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): String? {
    val candidates = candidateCodesFor(code)
    candidates.firstOrNull { candidate ->
        propertyByCode(cachedTsl, candidate) != null
    }?.let { return it }
    // Raw params are only consulted when no TSL properties are known.
    if (cachedTsl?.properties.orEmpty().isNotEmpty()) return null
    return candidates.firstOrNull { candidate ->
        findValue(params, candidate) != null
    }
}

/**
 * Same resolution rule as resolveDashboardLedAliasCode. In buildDashboardState, a null result for
 * both the group code and the power code marks that flow as unavailable, and the placeholder is
 * shown instead of a power value.
 */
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

/**
 * Reads an on/off state for a switch code. The alias found by resolveExistingSettingCode is tried
 * first, then every alias in order, and the first value parseDashboardSwitchValue can read wins.
 * Null means no readable value, and callers treat it as unknown rather than off.
 */
private fun resolveDashboardSwitchState(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): Boolean? {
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
 * Reads loosely typed switch values. Examples: true gives true; 2 gives true; 0.4 gives false
 * because Number.toInt truncates; "Open" gives true; "0.0" gives false through the numeric
 * fallback; "standby" gives null; blank text gives null.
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

/**
 * Screen and key backlight properties are kept out of LED detection by this test, which uses the
 * backlight keyword resource the same way isLikelyDashboardLedProperty uses the LED one.
 */
private fun isBacklightProperty(context: Context, code: String, name: String): Boolean {
    val identifier = "${code.lowercase(Locale.ROOT)} ${name.lowercase(Locale.ROOT)}"
    return containsAnyKeyword(identifier, keywordTokens(context, R.string.settings_backlight_property_keywords))
}

/**
 * Classifies the current LED mode in stages, each returning early: the label of the option
 * matching the raw value; the mode whose resolved option has the same value; the display text or
 * localized option label; then a positive integer raw value (4 or more is Hundred, 1 to 3 is
 * Fifty). Example without options: raw "5" gives Hundred, raw "2" gives Fifty, and raw "0" falls
 * through to the Fifty default.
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
        // Used when the matched option's label carries no keyword, as with options labelled "Low",
        // "Mid" and "Max". The mode whose fallback choice lands on this option is returned.
        inferDashboardLedModeFromOption(options, option)?.let { return it }
    }

    // optionLabelForRaw may swap in a translated label from DeviceLabelStore, so keywords can
    // match a label that the raw option lacks.
    val optionLabel = optionLabelForRaw(context, cachedTsl?.productKey, null, null, code, options, normalizedRaw).orEmpty()
    listOf(displayValue, optionLabel).forEach { candidate ->
        classifyDashboardLedModeLabel(candidate)?.let { return it }
    }

    normalizedRaw.toIntOrNull()?.let { value ->
        if (value > 0) return if (value >= 4) DashboardLedMode.Hundred else DashboardLedMode.Fifty
    }

    return DashboardLedMode.Fifty
}

/**
 * Returns the first run of digits: "230V" gives 230, "#12" gives 12, "Port 2 A3" gives 2, and text
 * without digits gives null. Used for pack titles and AC voltage option labels.
 */
private fun extractFirstInt(value: String): Int? {
    return Regex("\\d+").find(value)?.value?.toIntOrNull()
}

/**
 * Picks the option to write for a mode. An option whose label classifies as that mode wins.
 * Otherwise off options are removed, SOS-labelled ones are kept out of the brightness list, and
 * the rest, sorted by numeric value, give Fifty the lowest and Hundred the highest. Example:
 * values "0", "1", "2", "3" labelled "Off", "Low", "Mid", "Max" give Fifty "1" and Hundred "3".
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
    return when (mode) {
        DashboardLedMode.Fifty -> brightnessOptions.firstOrNull()
        DashboardLedMode.Hundred -> brightnessOptions.lastOrNull()
        DashboardLedMode.Sos -> usableOptions.firstOrNull { option ->
            classifyDashboardLedModeLabel(option.label) == DashboardLedMode.Sos
        }
    }
}

/**
 * Checks the modes in DashboardLedMode declaration order and returns the first whose resolved
 * option has the same normalized value as the selected one. With a single usable unlabelled
 * option, Fifty and Hundred both resolve to it, so whichever is declared earlier wins.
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

/**
 * Substring tests on the trimmed, lowercased label in a fixed order. "sos" comes first, so "SOS
 * 100%" is Sos. The fifty keywords come next, so "150" counts as Fifty because it contains "50".
 * The hundred keywords come last. Null means no keyword matched, and blank labels never classify.
 */
private fun classifyDashboardLedModeLabel(label: String): DashboardLedMode? {
    val normalizedLabel = label.trim().lowercase(Locale.ROOT)
    if (normalizedLabel.isBlank()) return null

    return when {
        normalizedLabel.contains("sos") -> DashboardLedMode.Sos
        LED_MODE_FIFTY_KEYWORDS.any(normalizedLabel::contains) -> DashboardLedMode.Fifty
        LED_MODE_HUNDRED_KEYWORDS.any(normalizedLabel::contains) -> DashboardLedMode.Hundred
        else -> null
    }
}

/**
 * Sorts only when every value parses as a float. Otherwise the list order is kept, and Fifty and
 * Hundred take the first and last option as listed. sortedBy is stable, so equal values keep their
 * order.
 */
private fun sortDashboardLedBrightnessOptions(options: List<SettingOption>): List<SettingOption> {
    if (options.size <= 1) return options
    val asNumeric = options.map { it to it.value.toFloatOrNull() }
    if (asNumeric.any { it.second == null }) return options
    return asNumeric.sortedBy { it.second }.map { it.first }
}

/**
 * Resource placeholder shown where a value is missing. Some helpers use MAIN_UI_PLACEHOLDER
 * instead, and the two are compared separately.
 */
private fun placeholder(context: Context): String = context.getString(R.string.common_double_dash)

/**
 * Builds the raw property list: one row per TSL property in TSL order with a localized name and
 * formatted value, then one row per flattened params entry whose path is not a TSL code. The
 * header shows the connection text and last-received time, each replaced by the placeholder when
 * missing.
 */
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
    // Paths are compared whole and lowercased, so a nested leaf such as
    // "dc_data_input_hm.dc_input_power" stays listed even when its leaf code is itself a TSL
    // property. Only top-level keys can match.
    val rawItems = flattenParams(params).mapNotNull { (path, value) ->
        if (path.lowercase() !in tslCodes)
            // Raw rows use the path as both name and code and carry the raw-type label. The value
            // is the flattened text, which is the placeholder for nulls.
            PropertyItem(path, path, context.getString(R.string.property_type_raw), value)
        else null
    }

    return PropertiesUiState(
        productKey = productKey,
        deviceKey = deviceKey,
        deviceName = deviceName,
        connectionStatusText = connectionStatusText.ifBlank { ph },
        lastReceivedText = lastReceivedMillis?.let { formatMillis(it) } ?: ph,
        properties = propertyItems + rawItems
    )
}

/**
 * Builds the battery detail screen. The host pack comes from the host packet, with top-level
 * values filling gaps, and extra packs come from the charging pack packet. Units come from the TSL
 * struct specs, with V, A and ℃ as defaults. Only one of charge time or discharge time is shown,
 * chosen by the host pack's charging state.
 */
fun buildBatteryDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?
): BatteryDetailUiState {
    val ph = placeholder(context)
    // Nested struct value first, then the flat code, for both inputs. These feed only the fallback
    // charging decision.
    val hostDc = findNestedNumber(params, "dc_data_input_hm", "dc_input_power")
        ?: findNumber(params, "dc_input_power")
    val hostAc = findNestedNumber(params, "ac_data_input_hm", "ac_power")
        ?: findNumber(params, "ac_power")
    // isBatteryCharging needs inputs to exceed outputs by more than 1 and a remain_charging_time
    // value. This result is only the fallback for the host pack.
    val isCharging = isBatteryCharging(params, hostDc, hostAc)

    val remainTime = findNumber(params, "remain_time")
    val remainChargingTime = findNumber(params, "remain_charging_time")
    val chargeTimeTitle = context.getString(R.string.battery_detail_charge_time)
    val dischargeTimeTitle = context.getString(R.string.battery_detail_discharge_time)
    // Times that round to 0 minutes or less become empty: 0.4 gives "", 90 gives "1h30min".
    val chargeTime = remainChargingTime?.takeIf { it.roundToInt() > 0 }?.let(::formatDuration) ?: ""
    val dischargeTime = remainTime?.takeIf { it.roundToInt() > 0 }?.let(::formatDuration) ?: ""


    val hostCode = resolveSettingCode(params, cachedTsl, "host_packet_data_jdb") ?: "host_packet_data_jdb"
    // Spec info per nested field code supplies unit, options and id. The map is empty when the TSL
    // lacks the struct or its specs.
    val hostSpecInfoMap = propertyByCode(cachedTsl, hostCode)?.specsJson?.let(::parseNestedSpecInfoMap).orEmpty()
    val batteryTempUnit = propertyByCode(cachedTsl, "battery_temp")?.specsJson?.let(::extractUnit).orEmpty()
    // Top-level host values fill in whatever the nested host packet lacks.
    val hostMap = buildMap<String, Any?> {
        // asLooseMap accepts a map or a JSON object string. putIfAbsent below keeps packet values
        // and only fills missing keys from top-level params.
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
    // Reads host_packet_electric_percentage from the merged map and clamps it to 0..100. The
    // result is null when the value is absent or not numeric.
    val hostPercent = resolveHostBatteryPercent(hostMap)
    val hostVoltage = findMapValueIgnoreCase(hostMap, "host_packet_voltage")
    val hostVoltageUnit = hostSpecInfoMap["host_packet_voltage"]?.unit.orEmpty().ifBlank { "V" }

    val hostElectric = formatBatteryMetricValue(context, hostVoltage, hostVoltageUnit, ph)
    val hostCurrentUnit = hostSpecInfoMap["host_packet_current"]?.unit.orEmpty().ifBlank { "A" }
    val hostCurrent = formatBatteryMetricValue(context, hostCurrentValue, hostCurrentUnit, ph)
    // Falls back to the top-level battery_temp when the packet has no temperature.
    val hostBatteryTemp = findMapValueIgnoreCase(hostMap, "host_packet_temp")
        ?: findValue(params, "battery_temp")
    // Unit chain: the struct's field unit, then the battery_temp property unit, then ℃.
    // formatBatteryMetricValue converts any recognized temperature unit to the user's preferred
    // scale.
    val hostBatteryTempUnit = hostSpecInfoMap["host_packet_temp"]?.unit.orEmpty().ifBlank { batteryTempUnit.ifBlank { "℃" } }
    val hostTemp = formatBatteryMetricValue(context, hostBatteryTemp, hostBatteryTempUnit, ph)
    // A current above 0.05 or below -0.05 decides the direction. Otherwise the packet status is
    // used, and unknown statuses fall back to the overall charging estimate.
    val hostIsCharging = resolveBatteryChargingState(
        currentValue = hostCurrentValue,
        statusValue = findMapValueIgnoreCase(hostMap, "host_packet_status"),
        fallback = isCharging
    )
    val hostPack = BatteryPackUiState(
        title = "host",
        percent = hostPercent,
    voltageText = hostElectric,
    currentText = hostCurrent,
    temperatureText = hostTemp,
    isCharging = hostIsCharging
    )

    val chargingCode = resolveSettingCode(params, cachedTsl, "charging_pack_data_jdb") ?: "charging_pack_data_jdb"
    val chargingSpecInfoMap = propertyByCode(cachedTsl, chargingCode)?.specsJson?.let(::parseNestedSpecInfoMap).orEmpty()
    // Maps nested spec ids to codes, so packs reported as id/value pairs or with numeric keys can
    // be read under their codes.
    val chargingCodeById = chargingSpecInfoMap.values.mapNotNull { info ->
        info.id?.let { id -> id to info.code }
    }.toMap()
    val exBoxInstalledCode = resolveExistingSettingCode(params, cachedTsl, "add_bat_status_hm")
    // Hides all extra packs only when the expansion status is readable and false. A missing status
    // code still lists whatever packs the packet holds.
    val batteryPacks = if (exBoxInstalledCode != null && findBoolean(params, exBoxInstalledCode) == false) {
        emptyList()
    } else {
        // Pack pipeline: parse the list, drop all-zero placeholder packs, merge entries sharing a
        // pack number, skip status 4, build the UI row and sort by the number in the title. Packs
        // without a readable pack number are dropped during grouping.
        parseBatteryPackList(findValue(params, chargingCode), chargingCodeById).filterDirtyPlaceholderPacks()
            .groupByDistinctPackNumber()
            // Packs reporting status "4" are left out.
            .filter { (_, map) ->
                normalizeRawString(findMapValueIgnoreCase(map, "charging_pack_status")) != "4"
            }
            .map { (num, map) ->
                val packCurrentValue = findMapValueIgnoreCase(map, "charging_pack_current")
                // The title is "#" plus the pack number. The percent uses extractInt, which
                // truncates numbers and rounds numeric strings. Each metric falls back to the
                // placeholder.
                BatteryPackUiState(
                    title = "#$num",
                    percent = extractInt(findMapValueIgnoreCase(map, "charging_pack_battery")),
                    statusText = formatBatteryStatusValue(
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
                    temperatureText = formatBatteryMetricValue(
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

    // The active time prefers the time matching the host pack's direction and falls back to the
    // other one. Example: a charging pack with only remain_time = 65 shows "1h05min" under the
    // charge-time label, while the discharge text stays empty.
    val activeText = if (hostPack.isCharging) chargeTime.ifBlank { dischargeTime } else dischargeTime.ifBlank { chargeTime }
    return BatteryDetailUiState(
        screenTitle = context.getString(R.string.battery_detail_title),
        deviceName = deviceName,
        chargeTimeLabel = chargeTimeTitle,
        chargeTimeText = if (hostPack.isCharging) activeText else "",
        dischargeTimeLabel = dischargeTimeTitle,
        dischargeTimeText = if (hostPack.isCharging) "" else activeText,
        hostBattery = hostPack,
        extraBatteries = batteryPacks
    )
}

/**
 * Builds the PV/DC input detail screen. Summary rows cover tpsp, generation, three total-energy
 * codes and two computed rows; the CO2 and earning rows are each a stored factor times a resolved
 * energy value. Duplicates by code keep the first row. Port rows, header power and the chart come
 * from buildEnergyDetailState.
 */
fun buildPvDcDetailState(
    context: Context,
    deviceName: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    chartSamples: List<Float> = emptyList()
): PvDcDetailUiState {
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
            factor = PvSummarySettingsStore.co2Factor(context).toDouble(),
            label = context.getString(R.string.pv_summary_co2_savings),
            code = "co2_savings",
            unit = context.getString(R.string.pv_summary_unit_kg)
        ),
        buildComputedPvSummaryMetric(
            context = context,
            params = params,
            cachedTsl = cachedTsl,
            factor = PvSummarySettingsStore.earningFactor(context).toDouble(),
            label = context.getString(R.string.pv_summary_earning),
            code = "earning_savings",
            unit = PvSummarySettingsStore.currencyUnit(context)
        )
    ).distinctBy { it.code }
    // fallbackMetricFilter keeps flattened params whose path mentions dc_input or pv, adding PV
    // readings that the input struct lacks.
    return buildEnergyDetailState(
        context = context,
        deviceName = deviceName,
        params = params,
        cachedTsl = cachedTsl,
        kind = EnergyDetailKind.PvDcInput,
        screenTitle = context.getString(R.string.dashboard_metric_pv_dc),
        headerTitle = context.getString(R.string.device_info_pv_dc_input),
        structCode = "dc_data_input_hm",
        totalPowerCode = "dc_input_power",
        fallbackMetricFilter = { key -> key.contains("dc_input", ignoreCase = true) || key.contains("pv", ignoreCase = true) },
        summaryMetrics = metrics,
        chartSamples = chartSamples,
        forceZeroPower = false
    )
}

// Struct-typed TSL properties, whose codes name a whole packet rather than one reading.
private fun isSpecProperty(property: CachedModelBasic): Boolean =
    property.dataType.equals("STRUCT", ignoreCase = true)

/**
 * Lowercased code of a property, or null when blank, for case-insensitive membership tests.
 */
private fun propertyCodeOf(property: CachedModelBasic): String? =
    property.code?.takeIf { it.isNotBlank() }?.lowercase(Locale.ROOT)

/**
 * Shared builder for the four energy detail screens. It gathers struct children plus matching
 * flattened params and formats each as a metric, grouped into port cards. It also builds
 * deduplicated summary statistics and derives the header power. forceZeroPower shows every power
 * figure as zero; the output screens set it when their switch reads off.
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
    // The group code may be an alias. Struct children and their spec units are both read under the
    // resolved code.
    val resolvedStructCode = resolveSettingCode(params, cachedTsl, structCode) ?: structCode
    val structMap = findValue(params, resolvedStructCode)?.asLooseMap().orEmpty()
    val specInfoMap = propertyByCode(cachedTsl, resolvedStructCode)?.specsJson
        ?.let(::parseNestedSpecInfoMap)
        ?: emptyMap()
    // Lowercased codes of every STRUCT property. Flattened leaves with these codes are whole
    // packets rather than single readings and are skipped below.
    val structPropertyCodes = cachedTsl?.properties
        .orEmpty()
        .asSequence()
        .filter(::isSpecProperty)
        .mapNotNull(::propertyCodeOf)
        .toSet()

    // Candidate metrics, struct children first. A flattened param is added only when the filter
    // accepts its full path, its leaf is not a struct code, and its lowercased leaf is new. A leaf
    // repeated under another parent therefore keeps the first value in sorted-path order.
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
                if (leafCode.isNotEmpty() && leafCode.lowercase(Locale.ROOT) !in structPropertyCodes && seen.add(leafCode.lowercase(Locale.ROOT))) {
                    add(leafCode to value)
                }
            }
    }

    val perPortRows = candidateEntries
        .mapNotNull { (code, rawValue) ->
            if (code.equals(totalPowerCode, ignoreCase = true)) return@mapNotNull null
            // Any code containing "power" shows 0 while forced. Voltages, currents and
            // temperatures keep their readings.
            val effectiveRawValue = if (forceZeroPower && code.contains("power", ignoreCase = true)) 0 else rawValue
            val unit = specInfoMap[code]?.unit.orEmpty()
            val displayValue = formatPvMetricValue(context, effectiveRawValue, unit, code)
            // Rows whose formatted text equals the screen placeholder are dropped, so missing
            // readings leave no empty rows.
            if (displayValue == placeholderText) return@mapNotNull null
            // Only PV input spreads metrics over ports, using the code's port index remapped per
            // product and device name. Other kinds put every metric on port 1.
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
                index = portIndex,
                title = context.getString(R.string.pv_detail_port_title, portIndex),
                metrics = rows
                    .sortedWith(compareBy<Pair<Int, PvDcMetricUiState>> { it.first })
                    .map { it.second }
                    .distinctBy { it.code }
            )
        }

    // With no rows, non-PV screens still show port 1 with one power row: zero when forced, else
    // the nested total or the placeholder. A PV screen shows no ports.
    val resolvedPorts = perPortRows.ifEmpty {
        if (kind != EnergyDetailKind.PvDcInput) {
            listOf(
                PvDcPortUiState(
                    index = 1,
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

    // Summary rows come first, so a code present in both the summary and a port keeps the summary
    // version. Codes are compared lowercased, and blank values are dropped.
    val stats = (summaryMetrics + resolvedPorts.flatMap { it.metrics })
        .distinctBy { it.code.lowercase(Locale.ROOT) }
        .filter { it.value.isNotBlank() }

    val title = deviceName.ifBlank { screenTitle }
    // Header power, first match wins: forced zero, the total under the resolved struct, the flat
    // total, the first port metric whose code mentions power, else 0. Example: with no total
    // reported, a port row "pv1_power" reading "120W" becomes the header.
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
        totalPowerText = powerValue,
        ports = resolvedPorts,
        summaryMetrics = stats,
        chartSamples = chartSamples
    )
}

/**
 * AC input detail: struct ac_data_input_hm with total ac_power. The filter also admits
 * inverter_temp, so it can appear as a port row. Summary rows use strict resolution and are
 * dropped when unresolved.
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
 * DC output detail. forceZeroPower holds only when the DC switch reads explicitly off, so an
 * unknown state shows the reported power.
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
 * AC output detail, with the same switch rule as the DC screen but using ac_switch_hm.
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

/**
 * Builds the generic dashboard: battery percent, remaining time, four power flows, output switch
 * states, LED state and mode, totals and optional detail rows. The flows are PV/DC in, AC in, DC
 * out and AC out. A flow is available only when its group or power code resolves. Available flows
 * with no value show 0, and outputs whose switch is off show 0.
 */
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
    // Availability rests on code resolution alone, not on a value being present, so an available
    // flow with no reading shows "0w".
    val hasPvInput = rawPvInputCode != null || rawPvInputPowerCode != null
    val hasAcInput = acInputCode != null || rawAcInputPowerCode != null
    val hasDcOutput = dcOutputCode != null || dcOutputPowerCode != null
    val hasAcOutput = acOutputCode != null || acOutputPowerCode != null
    // Prefer the nested value under the energy group, then fall back to the flat power code.
    val pvInputInstantBase = if (hasPvInput) {
        // When only the power code resolved, the nested lookup still tries the default group name.
        // When the group resolved but the power code did not, the flat fallback is skipped,
        // because the safe call yields null.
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
    // A switch counts as confirmed when its flow is absent or its state was read. An available
    // output with an unreadable switch leaves the UI state unconfirmed.
    val dcSwitchKnown = !hasDcOutput || dcOutputOn != null
    val acSwitchKnown = !hasAcOutput || acOutputOn != null
    // Power and mode codes are resolved independently, so a device may have either, both or
    // neither.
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
    // True only when the power code's TSL property is BOOL. A code found only in params, with no
    // TSL property, is never treated as boolean here.
    val ledPowerIsBoolean = ledPowerCode
        ?.let { code -> propertyByCode(cachedTsl, code) }
        ?.dataType
        ?.equals("BOOL", ignoreCase = true) == true
    // LED on/off in priority order. A BOOL power property decides by its boolean value. With no
    // mode code, the power value read by dashboardLedEnabled decides, and with no power code
    // either the LED is off. Otherwise the mode value decides. Example: BOOL power false with mode
    // "2" is off.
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
    // The non-null assertion holds because hasModeCode is true in this branch. Without a mode
    // code, the level defaults to Fifty.
    val ledLevel = if (hasModeCode) {
        dashboardLedMode(context, ledModeCode!!, displayedLedModeValue, displayedLedModeText, cachedTsl)
    } else {
        DashboardLedMode.Fifty
    }

    // Outputs are forced to 0 only when their switch reads false. Negative or missing readings of
    // available flows become 0, and unavailable flows become null.
    val effectivePvInputInstant = normalizedDisplayedPower(pvInputInstantBase, hasPvInput)
    val effectiveAcInputInstant = normalizedDisplayedPower(acInputInstantBase, hasAcInput)
    val effectiveDcOutputInstant = normalizedDisplayedPower(dcOutputInstantBase, hasDcOutput, dcOutputOn == false)
    val effectiveAcOutputInstant = normalizedDisplayedPower(acOutputInstantBase, hasAcOutput, acOutputOn == false)
    // The charging decision uses the raw input values, before normalization. When charging,
    // remain_charging_time is preferred; otherwise remain_time is, and each falls back to the
    // other.
    val effectiveRemainTime = if (isBatteryCharging(params, pvInputInstantBase, acInputInstantBase)) {
        chargeRemainTime ?: remainTime
    } else {
        remainTime ?: chargeRemainTime
    }

    // Six fixed rows, then one row per TSL property and one per untracked flattened param.
    // distinctBy on the lowercased label keeps the first row per label, so fixed rows win over
    // property rows with the same localized label.
    val detailRows = if (includeRows) {
        buildList {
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
            // Flattened paths are compared whole, so only top-level keys are recognized as TSL
            // codes here.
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
    // The output active and enabled flags both require an explicit true switch, so power alone
    // never lights an output; the input flags require power above 0. A missing battery percent
    // shows 0 with batteryAvailable false. A missing last-update time falls back to
    // detectLastUpdateText.
    return DashboardUiState(
        title = deviceName,
        lastUpdateText = lastUpdateMillis?.let(::formatMillis) ?: detectLastUpdateText(params),
        connectionText = connectionType
            ?: context.getString(if (isOnline) R.string.dashboard_connection_wifi else R.string.device_offline),
        isOnline = isOnline,
        showWifiStatus = showWifiStatus,
        wifiConnected = wifiConnected,
        showBleStatus = showBleStatus,
        bleConnected = bleConnected,
        batteryPercent = batteryPercent?.coerceIn(0, 100) ?: 0,
        batteryAvailable = batteryPercent != null,
        remainTimeText = effectiveRemainTime?.let { formatDuration(it) } ?: placeholder,
        pvDcText = powerTextForDashboard(effectivePvInputInstant, hasPvInput, placeholder),
        acInText = powerTextForDashboard(effectiveAcInputInstant, hasAcInput, placeholder),
        dcOutText = powerTextForDashboard(effectiveDcOutputInstant, hasDcOutput, placeholder),
        acOutText = powerTextForDashboard(effectiveAcOutputInstant, hasAcOutput, placeholder),
        dcInputActive = hasPvInput && (effectivePvInputInstant ?: 0.0) > 0.0,
        acInputActive = hasAcInput && (effectiveAcInputInstant ?: 0.0) > 0.0,
        dcOutputActive = hasDcOutput && dcOutputOn == true,
        acOutputActive = hasAcOutput && acOutputOn == true,
        dcOutputEnabled = hasDcOutput && dcOutputOn == true,
        acOutputEnabled = hasAcOutput && acOutputOn == true,
        dcOutputStateConfirmed = dcSwitchKnown,
        acOutputStateConfirmed = acSwitchKnown,
        ledEnabled = displayedLedOn,
        ledMode = ledLevel,
        ledControlAvailable = ledPowerCode != null || ledModeCode != null,
        ledModeAvailable = ledModeCode != null,
        pvDcAvailable = hasPvInput,
        acInputAvailable = hasAcInput,
        dcOutputAvailable = hasDcOutput,
        acOutputAvailable = hasAcOutput,
        showTotalPower = showTotalPower,
        totalInputText = totalsPrimaryText,
        totalOutputText = totalsSecondaryText,
        rows = detailRows
    )
}

/**
 * Sums two flows into one label. The placeholder appears only when neither side is available, and
 * a missing value counts as 0. Example: 120.4 from PV and an unavailable AC input give "120w".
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

/**
 * Builds a battery-centred dashboard: battery percent and remaining time, a charging ring driven
 * by battery current and device status, and one charge or discharge power figure. Host voltage,
 * current and temperature come from the host packet, with top-level fallbacks. The power reading
 * is chosen by device status and accent.
 */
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
    // Declared with var because the charging estimate below may replace it.
    var remainingMinutes = findNumber(params, "remain_time")
    val chargingMinutes = findNumber(params, "remain_charging_time")
    // resolveSettingCode's alias, or the literal code. Spec units and the packet map are both read
    // under it.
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
    // Current from the merged packet map, then from top-level params. extractDouble below gives
    // null for non-numeric text, which turns both badges off and leaves the ring to device status.
    val batteryCurrentRaw = findMapValueIgnoreCase(batteryMetricObject, "host_packet_current")
        ?: findValue(params, "host_packet_current")
    val batteryCurrentA = extractDouble(batteryCurrentRaw)
    val deviceStatus = extractInt(findValue(params, "device_status_hm"))
    // A current beyond ±0.05 decides the ring. Otherwise device status 1 means charging, and with
    // neither the ring is off.
    val ringCharging = resolveWb12200RingCharging(
        current = batteryCurrentA,
        deviceStatus = deviceStatus
    )
    // Device status 1 forces the charging accent and 2 or 3 the discharging accent, even against
    // the current. Other statuses follow the ring.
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
    // Status 1 reads charging power, 2 reads DC-first discharge power and 3 reads AC-first. Other
    // statuses read the accent's direction first and the other direction as fallback.
    val powerValue = resolveWb12200PowerValue(
        params = params,
        cachedTsl = cachedTsl,
        deviceStatus = deviceStatus,
        powerAccent = powerAccent
    )
    val percent = batteryPercent?.coerceIn(0, 100) ?: 0
    val hasPercent = batteryPercent != null
    val remainingText = remainingMinutes?.let { formatDuration(it) } ?: placeholder
    val batteryCurrentValue = batteryCurrentA ?: 0.0
    // The badge thresholds match resolveWb12200RingCharging. A missing current counts as 0, so
    // neither badge shows.
    val showBatteryChargingBadge = batteryCurrentValue > 0.05
    // Both badges use the same 0.05 threshold on the current, in opposite directions, so at most one
    // of them is shown.
    val showBatteryDischargingBadge = batteryCurrentValue < -0.05

    // Arguments are positional and must follow the state class's parameter order. The power is
    // shown as its absolute value, so a negative reading appears positive, and its label follows
    // the accent.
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

/**
 * Builds the E-Charger dashboard: DC input and output readings, battery voltage with a progress
 * value and tier, a battery status, and charge-cutoff and start-voltage markers. It also carries
 * the DC switch state, an output-power warning and quick settings. Each reading tries the nested
 * struct value under the resolved group code, then the flat code.
 */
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
    // Only the voltage is merged from the top level, and packet values take precedence.
    val batteryMetricObject = buildMap<String, Any?> {
        putAll(findValue(params, batteryMetricsCode).asLooseMap())
        findValue(params, "host_packet_voltage")?.let { putIfAbsent("host_packet_voltage", it) }
    }
    val realtimeVoltage = extractDouble(findMapValueIgnoreCase(batteryMetricObject, "host_packet_voltage"))
        ?: findResolvedNumber(params, cachedTsl, "host_packet_voltage")
    // Returns a pair computed from the percentage and the realtime voltage. Its first part becomes
    // the progress and its second the estimated flag.
    val batterySocValue = eCharger1200BatteryProgress(
        findResolvedNumber(params, cachedTsl, "battery_percentage"),
        realtimeVoltage
    )
    val batterySocProgress = batterySocValue.first
    val batterySocEstimated = batterySocValue.second
    // May be null when the voltage is missing or fits no tier, in which case both markers are
    // null.
    val voltageTier = resolveECharger1200VoltageTier(realtimeVoltage)
    val deviceStatus = extractInt(findValue(params, "device_status_hm"))
    val dcSwitchState = resolveDashboardSwitchState(params, cachedTsl, "dc_switch_hm")
    val actualDcOutputPower = effectiveECharger1200OutputPower(
        rawOutputPower = dcOutputPower,
        dcSwitch = dcSwitchState
    )
    // The configured output setting, compared with the actual output for the warning. The same
    // code is edited as a watt slider.
    val configuredDcOutputPower = findResolvedNumber(params, cachedTsl, "discharge_limiting_current_iaos")
    val chargingBySignal = (deviceStatus == 1) || ((dcInputPower ?: 0.0) > 0.0)
    val dischargingBySignal = (dcSwitchState == true) || (deviceStatus == 2) || ((actualDcOutputPower ?: 0.0) > 0.0)
    // Status priority: device status 5 means Protection, then charging signals, then discharging
    // signals, else Idle. Example: status 1 with the DC switch on is Charging, because charging is
    // tested first.
    val batteryStatus = when {
        deviceStatus == 5 -> ECharger1200BatteryStatus.Protection
        chargingBySignal -> ECharger1200BatteryStatus.Charging
        dischargingBySignal -> ECharger1200BatteryStatus.Discharging
        else -> ECharger1200BatteryStatus.Idle
    }
    // Falls back to a fixed product key when the TSL has none, so the quick settings always
    // receive a non-blank key.
    val productKey = cachedTsl?.productKey.orEmpty().ifBlank { "p11xEr" }
    val displayDeviceName = deviceName.ifBlank { "E-Charger-1200" }

    // Positional arguments follow the state class's parameter order. The output metric uses the
    // switch-adjusted power. An unknown DC switch state shows as off but unconfirmed.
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
    return if (dcSwitch == false) 0.0 else rawOutputPower
}

// Warns when the DC output is on and the actual output stays more than 50 below the configured value.
fun shouldShowECharger1200OutputPowerWarning(
    dcOutputEnabled: Boolean,
    configuredOutputPower: Double?,
    actualOutputPower: Double?
): Boolean {
    val configured = configuredOutputPower?.takeIf { it.isFinite() } ?: return false
    val actual = actualOutputPower?.takeIf { it.isFinite() } ?: return false
    // Example: configured 600 and actual 520 differ by 80, so the warning shows. An actual value
    // of 0 never warns, and a NaN or infinite value on either side returns false early.
    return dcOutputEnabled && actual > 0.0 && configured - actual > 50.0
}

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
    // Values in this template are scaled by 0.01, so a raw 2450 reads 24.5. The nested struct
    // child is tried first, then the flat code, each under resolved aliases.
    val inputPowerW = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "dc_input_power_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "dc_input_power_io")
    val inputVoltageV = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "port_1_input_voltage_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "port_1_input_voltage_io")
    val inputCurrentA = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "port_1_input_current_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "port_1_input_current_io")
    val port1TemperatureC = findV3000ScaledNestedNumber(params, cachedTsl, "dc_data_input_hm_io", "port_1_input_temp_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "port_1_input_temp_io")
    // Total AC input power first, then the L1 phase power when no total is reported.
    val acInputPowerW = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "ac_input_power_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "ac_input_power_io")
        ?: findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "l1_ac_input_power_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_input_power_io")
    val acInputVoltageV = findV3000ScaledNestedNumber(params, cachedTsl, "ac_data_input_hm_io", "l1_ac_input_voltage_io")
        ?: findV3000ScaledNumber(params, cachedTsl, "l1_ac_input_voltage_io")
    // Frequency is shown only when the AC input struct declares or carries an L1 frequency field.
    // Otherwise the secondary text is null rather than a placeholder.
    val acInputSupportsFrequency = v3000AcInputHasFrequency(params, cachedTsl)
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

    // The packet map merges top-level voltage and SOC under the _us keys. findValue accepts either
    // the _us or the plain name at top level, and packet values take precedence.
    val packetCode = resolveSettingCode(params, cachedTsl, "host_packet_data_jdb_us") ?: "host_packet_data_jdb_us"
    val packetMap = buildMap<String, Any?> {
        putAll(findValue(params, packetCode).asLooseMap())
        findValue(params, "host_packet_voltage_us", "host_packet_voltage")?.let { putIfAbsent("host_packet_voltage_us", it) }
        findValue(params, "host_packet_soc_us", "host_packet_soc")?.let { putIfAbsent("host_packet_soc_us", it) }
    }
    // The first alias found in the packet map with a numeric value is scaled by 0.01. Otherwise
    // the top-level resolved code is read with the same scaling.
    val remainingVoltageV = candidateCodesFor("host_packet_voltage_us")
        .firstNotNullOfOrNull { code -> v3000ScaleNumberRaw(findMapValueIgnoreCase(packetMap, code)) }
        ?: findV3000ScaledNumber(params, cachedTsl, "host_packet_voltage_us")
    val batteryPercentFromResolved = findResolvedNumber(params, cachedTsl, "battery_percentage_us")
    // Unlike the voltage, the percentage is not scaled. It is read from the resolved top-level
    // code, then the packet SOC aliases, then the nested struct value.
    val batteryPercent = batteryPercentFromResolved
        ?: candidateCodesFor("host_packet_soc_us").firstNotNullOfOrNull { code ->
            extractDouble(findMapValueIgnoreCase(packetMap, code))
        }
        ?: findResolvedNestedNumber(params, cachedTsl, "host_packet_data_jdb_us", "host_packet_soc_us")
    val (batteryProgress, showPercentSign) = eCharger1200BatteryProgress(
        batteryPercentage = batteryPercent,
        hostVoltage = remainingVoltageV
    )
    val tier = resolveECharger1200VoltageTier(remainingVoltageV)
    // The marker uses the larger of the DC and AC input cutoff voltages. With neither, the marker
    // is null.
    val inputCutoffVoltageV = listOfNotNull(
        findV3000ScaledNumber(params, cachedTsl, "dc_input_cutoff_voltage_io"),
        findV3000ScaledNumber(params, cachedTsl, "ac_input_cutoff_voltage_io")
    ).maxOrNull()
    // Scaled output start voltage, used only for the discharge marker.
    val outputStartVoltageV = findV3000ScaledNumber(params, cachedTsl, "ac_output_start_voltage_out")

    // Status from the _us code or its alias, then from the plain device_status_hm.
    val deviceStatusCode = resolveSettingCode(params, cachedTsl, "device_status_hm_us")
    val deviceStatusValue = extractInt(findValue(params, deviceStatusCode ?: "device_status_hm_us"))
        ?: extractInt(findValue(params, "device_status_hm"))
    val dashboardAcActive = resolveDashboardSwitchState(params, cachedTsl, "ac_switch_hm_out")
    // An AC switch known to be off forces output power to 0 for display, flow and status.
    val dashboardAcOutputPowerW = if (dashboardAcActive == false) 0.0 else acOutputPowerW
    // Any DC or AC input power above 0 counts as charging. Status 2 or 3, an on switch or positive
    // output counts as discharging.
    val chargingStatusActive = deviceStatusValue == 1 || (inputPowerW ?: 0.0) > 0.0 || (acInputPowerW ?: 0.0) > 0.0
    val dischargingStatusActive = dashboardAcActive == true ||
        deviceStatusValue == 2 ||
        deviceStatusValue == 3 ||
        (dashboardAcOutputPowerW ?: 0.0) > 0.0
    // Status 5 is Protection regardless of signals. Otherwise charging beats discharging, as on
    // the E-Charger dashboard.
    val strategyStatus = when (deviceStatusValue) {
        5 -> ECharger1200BatteryStatus.Protection
        else -> when {
            chargingStatusActive -> ECharger1200BatteryStatus.Charging
            dischargingStatusActive -> ECharger1200BatteryStatus.Discharging
            else -> ECharger1200BatteryStatus.Idle
        }
    }

    // The AC output toggle mirrors eChargerToggleItem: resolved alias, on/off options when the TSL
    // offers none, and the raw value or "true"/"false".
    val acSwitchCode = resolveExistingSettingCode(params, cachedTsl, "ac_switch_hm_out") ?: "ac_switch_hm_out"
    val acSwitchTitle = resolveEChargerSettingLabel(context, acSwitchCode, context.getString(R.string.v3000_setting_ac_output))
    val acSwitchChecked = dashboardAcActive ?: false
    val acSwitchRawValue = rawValue(params, acSwitchCode, if (acSwitchChecked) "true" else "false")
    val acSwitchOptions = localizedSettingOptions(
        context = context,
        productKey = cachedTsl?.productKey,
        code = acSwitchCode,
        options = optionsForCode(cachedTsl, acSwitchCode, params)
    ).ifEmpty {
        listOf(
            SettingOption(context.getString(R.string.settings_on), "true"),
            SettingOption(context.getString(R.string.settings_off), "false")
        )
    }

    // The host text shows the battery percentage when it is above 0 (57.6 becomes "58%"), and
    // otherwise the scaled voltage without a space, such as "25.6V". The AC output flow counts as
    // active when the switch is on, even at zero power.
    return V3000DashboardUiState(
        title = deviceName.ifBlank { resolveV3000FamilyDefaultTitle(cachedTsl?.productKey) },
        showWifiStatus = showWifiStatus,
        wifiConnected = wifiConnected,
        showBleStatus = showBleStatus,
        bleConnected = bleConnected,
        dcInput = V3000MetricUiState(
            powerText = formatEChargerMetric(inputPowerW, "W", fractionalDigits = 0, placeholderUnit = true),
            voltageText = formatEChargerMetric(inputVoltageV, "V", fractionalDigits = 1, placeholderUnit = true),
            secondaryText = formatEChargerMetric(inputCurrentA, "A", fractionalDigits = 1, placeholderUnit = true),
            temperatureText = formatEChargerTemperature(context, port1TemperatureC),
            rawPower = inputPowerW
        ),
        acInput = V3000MetricUiState(
            powerText = formatEChargerMetric(acInputPowerW, "W", fractionalDigits = 0, placeholderUnit = true),
            voltageText = formatEChargerMetric(acInputVoltageV, "V", fractionalDigits = 1, placeholderUnit = true),
            secondaryText = if (acInputSupportsFrequency) {
                formatEChargerMetric(acInputFrequencyHz, "Hz", fractionalDigits = 0, placeholderUnit = true)
            } else {
                null
            },
            temperatureText = formatEChargerTemperature(context, acInputTemperatureC),
            rawPower = acInputPowerW
        ),
        acOutput = V3000MetricUiState(
            powerText = formatEChargerMetric(dashboardAcOutputPowerW, "W", fractionalDigits = 0, placeholderUnit = true),
            voltageText = formatEChargerMetric(acOutputVoltageV, "V", fractionalDigits = 1, placeholderUnit = true),
            secondaryText = formatEChargerMetric(acOutputFrequencyHz, "Hz", fractionalDigits = 0, placeholderUnit = true),
            temperatureText = formatEChargerTemperature(context, acOutputTemperatureC),
            rawPower = dashboardAcOutputPowerW
        ),
        hostVoltageText = if ((batteryPercent ?: 0.0) > 0.0) {
            context.getString(R.string.common_percent_value, batteryPercent!!.roundToInt().coerceIn(0, 100))
        } else {
            formatEChargerMetric(remainingVoltageV, "V", fractionalDigits = 1, placeholderUnit = true, spaceBeforeUnit = false)
        },
        batteryProgress = batteryProgress,
        hostVoltage = remainingVoltageV,
        batteryProgressAvailable = showPercentSign,
        voltageTier = tier,
        batteryStatus = strategyStatus,
        dcInputFlowActive = inputPowerW?.let { it > 0.0 } ?: false,
        acInputFlowActive = acInputPowerW?.let { it > 0.0 } ?: false,
        acOutputFlowActive = dashboardAcActive == true || (dashboardAcOutputPowerW?.let { it > 0.0 } ?: false),
        chargeCutoffMarker = buildEChargerMarker(context.getString(R.string.v3000_marker_input_cutoff), inputCutoffVoltageV, tier, ECharger1200BatteryStatus.Charging),
        dischargeLimitMarker = buildEChargerMarker(context.getString(R.string.v3000_marker_output_start), outputStartVoltageV, tier, ECharger1200BatteryStatus.Discharging),
        acOutputEnabled = acSwitchChecked,
        acOutputStateConfirmed = dashboardAcActive != null,
        quickSettings = listOf(
            SettingsItem.Toggle(
                label = acSwitchTitle,
                checked = acSwitchChecked,
                rawValue = acSwitchRawValue,
                code = acSwitchCode,
                options = acSwitchOptions
            )
        )
    )
}


/**
 * Builds the statistics screen. Energy readings are collected from params and the TSL, scaled by
 * 0.01, classified into DC, AC input or AC output sections, labelled and sorted by period. Within
 * a section, the first key alphabetically to produce a label keeps it, and later keys with the
 * same label are skipped.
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

    val entries = LinkedHashMap<V3000StatsAccent, MutableList<StatsEntry>>()
    val seenLabels = LinkedHashMap<V3000StatsAccent, MutableSet<String>>()
    // Example: "day_ac_input_energy" and "day_l1_ac_input_energy" both carry the Today label in AC
    // input, and only the first alphabetically is kept. Keys whose value cannot be read as a
    // number, or that fall into no section, are skipped.
    v3000EnergyCandidates(params, cachedTsl).forEach { (key, raw) ->
        val value = (v3000ScaleNumberRaw(raw)
            ?: findV3000StatsEnergyValue(params, cachedTsl, key)) ?: return@forEach
        val accent = classifyV3000EnergyField(key) ?: return@forEach
        val label = v3000EnergyFieldLabel(context, key)
        val labels = seenLabels.getOrPut(accent) { mutableSetOf() }
        if (label !in labels) {
            labels += label
            entries.getOrPut(accent) { mutableListOf() } += StatsEntry(
                sortKey = v3000EnergyFieldSortKey(key),
                key = key,
                row = V3000StatsRow(label = label, valueText = formatV3000Energy(value))
            )
        }
    }

    // Rows sort by period key (today, month, total, other), then by field key.
    fun buildSection(accent: V3000StatsAccent, titleRes: Int): V3000StatsSection {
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

    // Sections appear in a fixed order, and sections without rows are left out.
    return V3000StatisticsUiState(
        title = context.getString(R.string.v3000_stats_title),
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

/**
 * Matches keys ending in "_energy", optionally followed by one lowercase suffix segment.
 * "day_pv_energy_io" and "total_energy" match; "energy_total" and "pv_energy_io_1" do not.
 */
private val V3000_ENERGY_KEY_REGEX = Regex("_energy(_[a-z]+)?$")
/**
 * Drops the listed suffixes before labelling, so "day_pv_energy_io" becomes "day_pv_energy".
 */
private val V3000_ENERGY_SUFFIX_REGEX = Regex("_energy_(io|out|us|lab|st|as)$")

private data class StatsEntry(val sortKey: Int, val key: String, val row: V3000StatsRow)

/**
 * Same ordering as buildSection: sort key first, then key.
 */
private fun sortRows(list: List<StatsEntry>): List<V3000StatsRow> =
    list.sortedWith(compareBy({ it.sortKey }, { it.key })).map { it.row }

/** Energy keys: `_energy` with an optional lowercase suffix, or the solar generation key. */
private fun isV3000EnergyKey(key: String): Boolean {
    val lower = key.lowercase()
    if (lower == "solar_panel_power_generation") return true
    // Example: "Day_AC_Output_Energy_Out" lowercases to a match, while "pv_energy_sum2" does not,
    // because digits fall outside the suffix pattern.
    return lower.contains(V3000_ENERGY_KEY_REGEX)
}

/**
 * Collects energy keys from three sources, keeping the first per lowercased leaf key: top-level
 * params, flattened leaves, then TSL property codes. Flattened leaves take the raw value found by
 * exact key anywhere in params, falling back to the flattened text. TSL codes may carry a null
 * value, which the caller looks up again or skips. The result is sorted by key.
 */
private fun v3000EnergyCandidates(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
): List<Pair<String, Any?>> {
    val seen = linkedMapOf<String, Pair<String, Any?>>()

    fun add(rawKey: String, value: Any?) {
        // Only the last dotted segment is kept, so nested readings merge with top-level ones under
        // one key.
        val key = rawKey.substringAfterLast('.').trim()
        if (!isV3000EnergyKey(key)) return
        seen.putIfAbsent(key.lowercase(), key to value)
    }

    params.forEach { (key, value) -> add(key, value) }
    flattenParams(params).forEach { (key, value) ->
        val shortKey = key.substringAfterLast('.').trim()
        add(shortKey, findExactParamValue(params, shortKey) ?: value)
    }

    cachedTsl?.properties.orEmpty()
        .mapNotNull { it.code?.takeIf { code -> !code.isBlank() } }
        .filter { isV3000EnergyKey(it) }
        .forEach { code -> add(code, findExactParamValue(params, code)) }

    return seen.values.sortedBy { it.first.lowercase() }
}

/**
 * Assigns an energy key to a statistics section, or null to skip it. DC output, port output and
 * battery or host-packet keys are excluded first; then AC output, AC input, grid input and
 * DC/solar sources are tested in that order. Examples: "day_ac_output_energy_out" is AcOutput,
 * "port_2_output_energy" is null, "day_pv_energy_io" is Dc.
 */
fun classifyV3000EnergyField(key: String): V3000StatsAccent? {
    val k = key.lowercase()
    val isDcOutput = k.contains("dc_output") || hasV3000Token(k, "dcd")
    if (isDcOutput) return null
    if (k.contains("port") && k.contains("output")) return null
    if (k.startsWith("battery_") || k.startsWith("host_packet_")) return null

    val isAcOutput = k.contains("ac_output") || hasV3000Token(k, "acd")
    if (isAcOutput) return V3000StatsAccent.AcOutput

    val isAcInput = k.contains("ac_input") || k.contains("ac_charge") || hasV3000Token(k, "acc")
    if (isAcInput) return V3000StatsAccent.AcInput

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

    // Plain totals with no source token count as DC. Any other key that passed every test above
    // returns null and is not shown.
    if (k == "total_energy" || k == "generate_total_energy") return V3000StatsAccent.Dc
    return null
}

/**
 * The token must be a whole underscore-separated segment, so "acc" matches "day_acc_energy" but
 * not "accumulated_energy".
 */
private fun hasV3000Token(key: String, token: String): Boolean =
    Regex("(^|_)$token(_|$)").containsMatchIn(key)

/**
 * Period order used for sorting: day 0, month 1, total 2, everything else 10.
 */
private fun v3000EnergyFieldSortKey(key: String): Int {
    val k = key.lowercase()
    return when {
        k.startsWith("day_") -> 0
        k.startsWith("month_") -> 1
        k.startsWith("total_") || k.contains("_total_") -> 2
        else -> 10
    }
}

/**
 * Labels a key after stripping its suffix. Period prefixes win first, so "total_pv_energy" gets
 * the Total label. Then come port, solar, PV, grid and L1 names; other phases become "L2 input" or
 * "L2 output", and anything else is humanized.
 */
private fun v3000EnergyFieldLabel(context: Context, key: String): String {
    val k = key.lowercase().replace(V3000_ENERGY_SUFFIX_REGEX, "_energy")
    return when {
        k.startsWith("day_") -> context.getString(R.string.v3000_stats_today)
        k.startsWith("month_") -> context.getString(R.string.v3000_stats_month)
        k.startsWith("total_") || k.contains("_total_") -> context.getString(R.string.v3000_stats_total)

        k == "port_1_input_energy" -> context.getString(R.string.v3000_stats_port_1_input)
        k == "port_2_input_energy" -> context.getString(R.string.v3000_stats_port_2_input)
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

/**
 * Removes "_energy", splits on underscores and capitalizes only the first word:
 * "battery_charge_energy" gives "Battery charge".
 */
private fun humanizeV3000FieldName(key: String): String =
    key.removeSuffix("_energy").split("_").mapIndexed { index, part ->
        if (index == 0) part.replaceFirstChar { char -> char.uppercaseChar() } else part
    }.joinToString(" ")

/** Compact energy label for V3000 stats (e.g. `2.50 kWh`, `12.5 kWh`, `1.20 MWh`). */
private fun formatV3000Energy(value: Double): String =
    when {
        // Threshold examples: 9.99 gives "9.99 kWh", 10 gives "10.0 kWh", 1000 gives "1.00 MWh",
        // and 0 or less gives "0 kWh". format uses the default locale, so the decimal separator
        // follows it.
        value >= 1000 -> "%.2f MWh".format(value / 1000.0)
        value >= 10 -> "%.1f kWh".format(value)
        value > 0 -> "%.2f kWh".format(value)
        else -> "0 kWh"
    }

/**
 * A mode code wins over a power code when both exist.
 */
fun resolveDashboardLedControlCode(context: Context, params: Map<String, Any?>, cachedTsl: CachedTsl?): String? =
    resolveDashboardLedModeCode(context, params, cachedTsl)
        ?: resolveDashboardLedPowerCode(context, params, cachedTsl)

/**
 * Power code search: a TSL alias of dashboard_led_power, then the first BOOL TSL property whose
 * code or name looks like an LED and not a backlight. Only for a device without TSL properties,
 * the first params key that looks like an LED and reads as a boolean comes last.
 */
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

/**
 * Mirrors the power search but requires a non-BOOL property, with either SOS, 50 or 100 in an
 * option label or an ENUM type. The params fallback, used only without TSL properties, accepts a
 * key only when findBoolean gives null, meaning a value that is not a Boolean, Number or String.
 */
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

/**
 * Uses the option resolveDashboardLedModeOption picks for the mode. When the code has no usable
 * options, a fixed raw value per mode is written instead.
 */
fun resolveDashboardLedModeValue(code: String, mode: DashboardLedMode, cachedTsl: CachedTsl?): Any? {
    val option = resolveDashboardLedModeOption(optionsForCode(cachedTsl, code), mode)
    if (option != null) return option.value
    return when (mode) {
        DashboardLedMode.Sos -> "3"
        DashboardLedMode.Fifty -> "1"
        DashboardLedMode.Hundred -> "2"
    }
}

/**
 * Builds the settings screen, returning E-Charger products' fixed layout early. Otherwise writable
 * TSL properties become toggles or value items, except those already shown by the merged limit and
 * voltage items. Together with fixed device entries they are placed into buckets and sorted by
 * order, then insertion. The result is laid out for the main screen or the laboratory screen.
 */
fun buildSettingsState(
    context: Context,
    deviceName: String,
    productKey: String,
    deviceKey: String = "",
    params: Map<String, Any>,
    cachedTsl: CachedTsl?,
    isLocalBleOnly: Boolean,
    wifiProvisioned: Boolean,
    supportsWifiProvisioning: Boolean,
    preferredTransport: PreferredTransport,
    shareAvailable: Boolean,
    screenMode: SettingsScreenMode = SettingsScreenMode.Main,
    showTotalPower: Boolean = false
): SettingsUiState {
    // A blank product key falls back to the TSL's, so template checks and placement still work
    // when the caller passes none.
    val effectiveProductKey = productKey.ifBlank { cachedTsl?.productKey.orEmpty() }
    if (usesECharger1200Template(productKey = effectiveProductKey, deviceName = deviceName)) {
        return buildECharger1200SettingsState(
            context = context,
            deviceName = deviceName,
            productKey = effectiveProductKey.ifBlank { "p11xEr" },
            deviceKey = deviceKey,
            params = params,
            cachedTsl = cachedTsl,
            isLocalBleOnly = isLocalBleOnly,
            wifiProvisioned = wifiProvisioned,
            preferredTransport = preferredTransport,
            shareAvailable = shareAvailable,
            screenMode = screenMode
        )
    }
    val chargeDischargeLimitState = buildChargeDischargeLimitState(context, params, cachedTsl)
    val startStopVoltageState = buildStartStopVoltageState(context, params, cachedTsl)
    // Codes already shown through the merged charge/discharge and start/stop voltage items
    val displayedMergedCodes = (chargeDischargeLimitState?.codes.orEmpty() + startStopVoltageState?.allCodes.orEmpty())
        .map(::normalizeSettingIdentity)
        .toSet()

    // Each property becomes a Toggle for BOOL and a Value otherwise. Placement happens later, and
    // properties with no placement are dropped.
    val writableProperties = writableSettingProperties(cachedTsl)
        .filterNot { property -> normalizeSettingIdentity(property.code.orEmpty()) in displayedMergedCodes }
        .map { property ->
            settingsItemForWritableProperty(
                context = context,
                productKey = effectiveProductKey,
                deviceKey = deviceKey,
                deviceName = deviceName,
                params = params,
                cachedTsl = cachedTsl,
                property = property
            )
        }

    // Pairs an item with its sort key. insertionIndex keeps the add order among equal keys.
    data class RankedSettingsItem(
        val item: SettingsItem,
        val sortOrder: Int,
        val insertionIndex: Int
    )

    val rankedBuckets = linkedMapOf<SettingsSectionBucket, MutableList<RankedSettingsItem>>()
    var insertionIndex = 0

    // The insertion index breaks ties between items with the same sort order
    fun addSectionItem(bucket: SettingsSectionBucket, item: SettingsItem, sortOrder: Int) {
        rankedBuckets.getOrPut(bucket) { mutableListOf() }.add(
            RankedSettingsItem(item = item, sortOrder = sortOrder, insertionIndex = insertionIndex++)
        )
    }

    // Fixed entries use codes in double underscores, which name no TSL property. Their negative
    // orders put name, Wi-Fi, connection and share first in General, ahead of every property item.
    addSectionItem(
        SettingsSectionBucket.General,
        SettingsItem.Value(
            label = context.getString(R.string.device_settings_device_name),
            displayValue = deviceName.ifBlank { placeholder(context) },
            rawValue = deviceName,
            code = "__device_name__",
            editor = SettingEditor.TextInput(
                TextInputConfig(
                    textMode = true
                )
            )
        ),
        sortOrder = -1000
    )
    addSectionItem(
        SettingsSectionBucket.General,
        SettingsItem.Value(
            label = context.getString(R.string.device_settings_configure_wifi),
            displayValue = if (wifiProvisioned) {
                context.getString(R.string.device_settings_configured)
            } else {
                context.getString(R.string.device_settings_not_configured)
            },
            rawValue = if (wifiProvisioned) "configured" else "pending",
            code = "__configure_wifi__"
        ),
        sortOrder = -990
    )
    // A BLE-only device shows a read-only connection mode. Otherwise the preferred transport can
    // be set to AUTO or BLE, though the display text also covers WIFI.
    addSectionItem(
        SettingsSectionBucket.General,
        if (isLocalBleOnly) {
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_connection_mode),
                displayValue = context.getString(R.string.device_settings_connection_ble_direct),
                rawValue = "BLE",
                code = "__local_ble_mode__"
            )
        } else {
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_preferred_connection_mode),
                displayValue = preferredTransportDisplay(context, preferredTransport),
                rawValue = preferredTransport.name,
                code = "__preferred_transport__",
                editor = SettingEditor.Options(
                    listOf(
                        SettingOption(context.getString(R.string.device_settings_transport_auto), "AUTO"),
                        SettingOption(context.getString(R.string.device_settings_transport_ble), "BLE")
                    )
                )
            )
        },
        sortOrder = -980
    )
    addSectionItem(
        SettingsSectionBucket.General,
        SettingsItem.Value(
            label = context.getString(R.string.device_settings_share),
            displayValue = "",
            rawValue = "",
            code = "__device_share__"
        ),
        sortOrder = -970
    )

    // The raw value packs both limits as "lower,upper", such as "10,90".
    chargeDischargeLimitState?.let { state ->
        addSectionItem(
            SettingsSectionBucket.General,
            SettingsItem.Value(
                label = state.title,
                displayValue = state.displayValue,
                rawValue = "${state.lowerRawValue},${state.upperRawValue}",
                code = "__charge_discharge_limits__"
            ),
            sortOrder = 20_000
        )
    }

    startStopVoltageState?.let { state ->
        addSectionItem(
            SettingsSectionBucket.General,
            SettingsItem.Value(
                label = state.title,
                displayValue = "",
                rawValue = "",
                code = "__start_stop_voltage_control__"
            ),
            sortOrder = 20_001
        )
    }

    // Orders of 20,000 and up place these fixed entries after all property items in Other, whose
    // orders from placement stay at or below 10,000.
    addSectionItem(
        SettingsSectionBucket.Other,
        SettingsItem.Toggle(
            label = context.getString(R.string.device_settings_show_total_power),
            checked = showTotalPower,
            code = "__show_total_power__",
            localPreferenceKey = "showTotalPower"
        ),
        sortOrder = 20_000
    )
    addSectionItem(
        SettingsSectionBucket.Other,
        SettingsItem.Value(
            label = context.getString(R.string.device_settings_device_info),
            displayValue = "",
            rawValue = "",
            code = "__device_info__"
        ),
        sortOrder = 20_001
    )
    addSectionItem(
        SettingsSectionBucket.Other,
        SettingsItem.Value(
            label = context.getString(R.string.settings_device_upgrade),
            displayValue = "",
            rawValue = "",
            code = "__device_ota__"
        ),
        sortOrder = 20_002
    )

    // Items that resolveSettingsPlacement cannot place are left out of every section.
    writableProperties.forEach { item ->
        val placement = resolveSettingsPlacement(
            productKey = effectiveProductKey,
            item = item
        ) ?: return@forEach
        addSectionItem(
            placement.section,
            item,
            sortOrder = placement.order
        )
    }

    // Sorts a bucket by order, then by insertion. For General, entries sharing both code and label
    // collapse to the first one.
    fun sortedSectionItems(bucket: SettingsSectionBucket, distinctByCodeAndLabel: Boolean = false): List<SettingsItem> {
        val items = rankedBuckets[bucket].orEmpty()
            .sortedWith(
                compareBy<RankedSettingsItem>(
                    { it.sortOrder },
                    { it.insertionIndex }
                )
            )
            .map { it.item }
        if (distinctByCodeAndLabel) {
            return items.distinctBy { "${it.code.orEmpty()}:${it.label}" }
        }
        return items
    }

    // Laboratory items appear only behind a "__laboratory__" entry on the main screen, or alone in
    // an untitled section on the laboratory screen.
    val laboratoryItems = sortedSectionItems(SettingsSectionBucket.Laboratory)
    val otherItems = when (screenMode) {
        SettingsScreenMode.Main -> buildMainOtherItems(
            context = context,
            otherItems = sortedSectionItems(SettingsSectionBucket.Other),
            laboratoryItems = laboratoryItems
        )

        SettingsScreenMode.Laboratory -> emptyList()
    }

    // Main-screen sections come in a fixed order, and listOfNotNull drops the empty ones.
    val sections = when (screenMode) {
        SettingsScreenMode.Main -> listOfNotNull(
            settingsSection(
                title = context.getString(R.string.settings_section_general),
                items = sortedSectionItems(SettingsSectionBucket.General, true)
            ),
            settingsSection(
                title = context.getString(R.string.settings_section_input),
                items = sortedSectionItems(SettingsSectionBucket.Input)
            ),
            settingsSection(
                title = context.getString(R.string.settings_section_output),
                items = sortedSectionItems(SettingsSectionBucket.Output)
            ),
            settingsSection(
                title = context.getString(R.string.settings_section_standby),
                items = sortedSectionItems(SettingsSectionBucket.Standby)
            ),
            settingsSection(
                title = context.getString(R.string.settings_section_other),
                items = otherItems
            )
        )

        SettingsScreenMode.Laboratory -> listOfNotNull(
            settingsSection(
                title = "",
                items = laboratoryItems
            )
        )
    }

    // The merged charge/discharge state is also returned as its own field, alongside its summary
    // item.
    return SettingsUiState(
        title = when (screenMode) {
            SettingsScreenMode.Main -> context.getString(R.string.settings_title)
            SettingsScreenMode.Laboratory -> context.getString(R.string.settings_section_laboratory)
        },
        sections = sections,
        chargeDischargeLimits = chargeDischargeLimitState
    )
}

/**
 * The value of the first off-like option, or "0" when the code has no such option.
 */
fun resolveDashboardLedOffValue(
    code: String,
    cachedTsl: CachedTsl?
): Any {
    return optionsForCode(cachedTsl, code)
        .firstOrNull { option ->
            isDashboardLedOffOption(option)
        }
        ?.value
        ?: "0"
}

/**
 * Turns one writable property into a settings item. BOOL becomes a toggle; anything else becomes a
 * value item with an editor and a default display from the property's options or range. showInfo
 * is set when the property has a description.
 */
private fun settingsItemForWritableProperty(
    context: Context,
    productKey: String,
    deviceKey: String,
    deviceName: String = "",
    params: Map<String, Any>,
    cachedTsl: CachedTsl?,
    property: CachedModelBasic
): SettingsItem {
    val code = property.code.orEmpty()
    val fallbackLabel = property.name?.takeIf { it.isNotBlank() } ?: code
    val label = resolvePropertyLabel(
        context = context,
        productKey = productKey,
        code = code,
        fallback = fallbackLabel
    )
    val showInfo = !property.desc.isNullOrBlank()

    if (property.dataType.equals("BOOL", ignoreCase = true)) {
        return toggleItem(
            context = context,
            params = params,
            cachedTsl = cachedTsl,
            label = label,
            code = code,
            showInfo = showInfo
        )
    }

    val fallback = defaultSettingFallback(
        context = context,
        property = property,
        cachedTsl = cachedTsl,
        params = params
    )
    return valueItem(
        context = context,
        params = params,
        cachedTsl = cachedTsl,
        label = label,
        code = code,
        fallback = fallback,
        showInfo = showInfo,
        productKey = productKey,
        deviceKey = deviceKey,
        deviceName = deviceName
    )
}

/**
 * Maps each writable code by normalized identity to its original spelling, then returns the first
 * pair, in priority order, whose two codes are both writable. The returned codes keep the TSL
 * spelling, and the result is null when no pair is complete.
 */
fun resolveChargeDischargeLimitCodePair(cachedTsl: CachedTsl?): ChargeDischargeLimitCodePair? {
    val normalizedWritableCodes = writableSettingProperties(cachedTsl)
        .mapNotNull { property ->
            property.code.orEmpty().takeIf { it.isNotBlank() }?.let { code -> normalizeSettingIdentity(code) to code }
        }
        .toMap()

    for (pair in CHARGE_DISCHARGE_LIMIT_CODE_PAIRS) {
        val lower = normalizedWritableCodes[normalizeSettingIdentity(pair.lowerCode)] ?: continue
        val upper = normalizedWritableCodes[normalizeSettingIdentity(pair.upperCode)] ?: continue
        return ChargeDischargeLimitCodePair(lower, upper)
    }
    return null
}

// Lower (discharge) and upper (charge) limit codes, in priority order.
private val CHARGE_DISCHARGE_LIMIT_CODE_PAIRS = listOf(
    ChargeDischargeLimitCodePair("lower_discharge_limit_us", "upper_discharge_limit_us"),
    ChargeDischargeLimitCodePair("discharge_limit_percent_ios", "charge_limit_percent_ios"),
)

// V3000 start/stop voltage pairs: inputs start below their cutoff, the output starts above it.
private val V3000_START_STOP_VOLTAGE_PAIRS = listOf(
    StartStopVoltagePairDef(R.string.v3000_stats_section_pv_dc, "dc_input_start_voltage_io", "dc_input_cutoff_voltage_io"),
    StartStopVoltagePairDef(R.string.v3000_stats_section_ac_input, "ac_input_start_voltage_io", "ac_input_cutoff_voltage_io"),
    StartStopVoltagePairDef(
        R.string.v3000_stats_section_ac_output,
        "ac_output_start_voltage_out",
        "discharge_limiting_voltage_out",
        StartStopVoltageRelation.StartAboveCutoff
    ),
)

/**
 * Tests a code against every lower and upper code of the known pairs after normalization, whether
 * or not the device has the pair.
 */
fun isChargeDischargeLimitCode(code: String): Boolean {
    val normalizedCode = normalizeSettingIdentity(code)
    return CHARGE_DISCHARGE_LIMIT_CODE_PAIRS.any {
        normalizedCode == normalizeSettingIdentity(it.lowerCode) || normalizedCode == normalizeSettingIdentity(
            it.upperCode
        )
    }
}

/**
 * Builds the merged limits editor. The result is null unless a complete pair exists and both codes
 * have a range from specs, options or the fallback table. Missing values take the lower range's
 * min and the upper range's max as raw values but display the placeholder. Blank suffixes default
 * to "%".
 */
fun buildChargeDischargeLimitState(
    context: Context,
    params: Map<String, Any>,
    cachedTsl: CachedTsl?,
): ChargeDischargeLimitUiState? {
    val pair = resolveChargeDischargeLimitCodePair(cachedTsl) ?: return null
    val lowerOptions = optionsForCode(cachedTsl, pair.lowerCode, params)
    val upperOptions = optionsForCode(cachedTsl, pair.upperCode, params)
    // When this returns null, buildSettingsState leaves both codes in the generic list, because
    // only the codes of a built state are excluded there.
    val lowerRange = rangeForCode(cachedTsl, pair.lowerCode, lowerOptions) ?: return null
    val upperRange = rangeForCode(cachedTsl, pair.upperCode, upperOptions) ?: return null
    // Values come from findNumber, so a params key that merely contains the code also counts.
    val lowerValue = findNumber(params, pair.lowerCode)?.toFloat()
    val upperValue = findNumber(params, pair.upperCode)?.toFloat()
    val lowerValueText = lowerValue?.let { formatLimitRaw(it, lowerRange.step) }
        ?: formatLimitRaw(lowerRange.min, lowerRange.step)
    val upperValueText = upperValue?.let { formatLimitRaw(it, upperRange.step) }
        ?: formatLimitRaw(upperRange.max, upperRange.step)
    val lowerUnit = lowerRange.suffix.ifBlank { "%" }
    val upperUnit = upperRange.suffix.ifBlank { "%" }
    return ChargeDischargeLimitUiState(
        title = context.getString(R.string.settings_charge_discharge_limits),
        lowerLabel = context.getString(R.string.settings_discharge_lower_limit),
        upperLabel = context.getString(R.string.settings_charge_upper_limit),
        lowerCode = pair.lowerCode,
        upperCode = pair.upperCode,
        lowerRawValue = lowerValueText,
        upperRawValue = upperValueText,
        lowerDisplayValue = lowerValue?.let { withLimitSuffix(formatLimitRaw(it, lowerRange.step), lowerUnit) }
            ?: placeholder(context),
        upperDisplayValue = upperValue?.let { withLimitSuffix(formatLimitRaw(it, upperRange.step), upperUnit) }
            ?: placeholder(context),
        lowerConfig = SliderConfig(
            min = lowerRange.min,
            max = lowerRange.max,
            step = lowerRange.step,
            suffix = lowerUnit,
        ),
        upperConfig = SliderConfig(
            min = upperRange.min,
            max = upperRange.max,
            step = upperRange.step,
            suffix = upperUnit,
        ),
        lowerRecommendedText = context.getString(R.string.settings_limit_recommended, "10%"),
        upperRecommendedText = context.getString(R.string.settings_limit_recommended, "90%"),
        helpText = context.getString(R.string.settings_charge_discharge_limits_help),
        invalidText = context.getString(R.string.settings_charge_discharge_limits_invalid),
    )
}

/**
 * The digit count follows the step: 0.01 or less gives 2, below 1 gives 1, else 0, and whole
 * values always print as integers. Examples: 12.5 with step 0.1 gives "12.5", 12.0 gives "12",
 * 12.34 with step 1 gives "12", and 3.10 with step 0.01 gives "3.1".
 */
private fun formatLimitRaw(value: Float, step: Float): String {
    val digits = when {
        step <= 0.01f -> 2
        step < 1f -> 1
        else -> 0
    }
    return if (digits == 0 || value % 1f == 0f) {
        value.roundToInt().toString()
    } else {
        formatCompactFixed(value.toDouble(), digits)
    }
}

/**
 * Appends the suffix unless it is blank or already present: "10" with "%" gives "10%", and "10%"
 * stays as it is.
 */
private fun withLimitSuffix(value: String, suffix: String): String {
    return if (suffix.isBlank() || value.endsWith(suffix)) value else value + suffix
}

/**
 * Builds the start/stop voltage editor for products that support it, with one card per known pair.
 * Each pair's range comes from the first code in startStopVoltageRangeCodePriority that has a TSL
 * range, else 10..36 step 0.1. Raw values stay unscaled; display values are multiplied by the
 * start code's display scale.
 */
fun buildStartStopVoltageState(
    context: Context,
    params: Map<String, Any>,
    cachedTsl: CachedTsl?,
): StartStopVoltageUiState? {
    // Unsupported products get no merged item, which leaves their voltage codes in the generic
    // list.
    if (!supportsStartStopVoltageControl(cachedTsl?.productKey)) return null

    val startLabel = context.getString(R.string.v3000_start_stop_voltage_start_label)
    val cutoffLabel = context.getString(R.string.v3000_start_stop_voltage_cutoff_label)

    val pairs = V3000_START_STOP_VOLTAGE_PAIRS.mapNotNull { def ->
        val range = startStopVoltageRangeCodePriority(def.startCode, def.cutoffCode, def.relation)
            .firstNotNullOfOrNull { code -> rangeForCode(cachedTsl, code) }
            ?: V3000_VOLTAGE_FALLBACK_RANGE
        val startRaw = findNumber(params, def.startCode)?.toFloat()
        val cutoffRaw = findNumber(params, def.cutoffCode)?.toFloat()
        val scale = v3000ValueDisplayScale(cachedTsl, def.startCode)
        // Example: raw 2450 on an integer property, scale 0.01, gives "24.5V". A missing value
        // gives the placeholder.
        fun formatVoltage(raw: Float?): String {
            return raw?.let { String.format(Locale.US, "%.1fV", it * scale) }
                ?: placeholder(context)
        }
        // For StartAboveCutoff the defaults swap: start defaults to the range max and cutoff to
        // the min, while other pairs default start to min and cutoff to max. With the fallback
        // range, an input pair defaults to "10"/"36" and the output pair to "36"/"10".
        val startMin = if (def.relation == StartStopVoltageRelation.StartAboveCutoff) range.max else range.min
        val startMax = if (def.relation == StartStopVoltageRelation.StartAboveCutoff) range.min else range.max
        StartStopVoltagePairUiState(
            sectionTitle = context.getString(def.sectionTitleRes),
            startCode = def.startCode,
            cutoffCode = def.cutoffCode,
            startLabel = startLabel,
            cutoffLabel = cutoffLabel,
            startRawValue = startRaw?.let { formatLimitRaw(it, range.step) }
                ?: formatLimitRaw(startMin, range.step),
            cutoffRawValue = cutoffRaw?.let { formatLimitRaw(it, range.step) }
                ?: formatLimitRaw(startMax, range.step),
            startDisplayValue = formatVoltage(startRaw),
            cutoffDisplayValue = formatVoltage(cutoffRaw),
            upperConfig = SliderConfig(
                min = range.min,
                max = range.max,
                step = range.step,
                suffix = "V",
                displayScale = scale,
                displayFractionDigits = 1,
            ),
            lowerConfig = SliderConfig(
                min = range.min,
                max = range.max,
                step = range.step,
                suffix = "V",
                displayScale = scale,
                displayFractionDigits = 1,
            ),
            relation = def.relation,
        )
    }

    if (pairs.isEmpty()) return null

    return StartStopVoltageUiState(
        title = context.getString(R.string.v3000_start_stop_voltage_title),
        pairs = pairs,
        helpText = context.getString(R.string.v3000_voltage_precision_tip),
        invalidText = context.getString(R.string.v3000_start_stop_voltage_invalid),
    )
}

/**
 * Fixed E-Charger settings layout. The laboratory screen returns only the laboratory items, which
 * are writable properties with laboratory codes. The main screen lists the device entries and
 * those value and toggle items whose codes the TSL defines, section by section.
 */
private fun buildECharger1200SettingsState(
    context: Context,
    deviceName: String,
    productKey: String?,
    deviceKey: String?,
    params: Map<String, Any>,
    cachedTsl: CachedTsl?,
    isLocalBleOnly: Boolean,
    wifiProvisioned: Boolean,
    preferredTransport: PreferredTransport,
    shareAvailable: Boolean,
    screenMode: SettingsScreenMode,
): SettingsUiState {
    // Laboratory properties are writable ones whose normalized code ends in "lab" or is in the
    // laboratory code set.
    val laboratoryProperties = writableSettingProperties(cachedTsl)
        .filter { isIosLaboratorySettingCode(it.code.orEmpty()) }
    val laboratoryItems = laboratoryProperties.map {
        settingsItemForWritableProperty(
            context = context,
            productKey = productKey.orEmpty(),
            deviceKey = deviceKey.orEmpty(),
            params = params,
            cachedTsl = cachedTsl,
            property = it,
        )
    }
    if (screenMode == SettingsScreenMode.Laboratory) {
        return SettingsUiState(
            title = context.getString(R.string.settings_section_laboratory),
            sections = listOfNotNull(
                settingsSection("", laboratoryItems),
            ),
        )
    }

    val generalItems = buildList {
        add(
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_device_name),
                displayValue = deviceName.ifBlank { placeholder(context) },
                rawValue = deviceName,
                editor = SettingEditor.TextInput(TextInputConfig(textMode = true)),
                code = "__device_name__",
            )
        )
        add(
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_configure_wifi),
                displayValue = if (wifiProvisioned) {
                    context.getString(R.string.device_settings_configured)
                } else {
                    context.getString(R.string.device_settings_not_configured)
                },
                rawValue = if (wifiProvisioned) "configured" else "pending",
                code = "__configure_wifi__",
            )
        )
        add(
            if (isLocalBleOnly) {
                SettingsItem.Value(
                    label = context.getString(R.string.device_settings_connection_mode),
                    displayValue = context.getString(R.string.device_settings_connection_ble_direct),
                    rawValue = "BLE",
                    code = "__local_ble_mode__",
                )
            } else {
                SettingsItem.Value(
                    label = context.getString(R.string.device_settings_preferred_connection_mode),
                    displayValue = preferredTransportDisplay(context, preferredTransport),
                    rawValue = preferredTransport.name,
                    code = "__preferred_transport__",
                    editor = SettingEditor.Options(
                        listOf(
                            SettingOption(
                                label = context.getString(R.string.device_settings_transport_auto),
                                value = "AUTO",
                            ),
                            SettingOption(
                                label = context.getString(R.string.device_settings_transport_ble),
                                value = "BLE",
                            ),
                        )
                    ),
                )
            }
        )
        add(
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_share),
                displayValue = "",
                rawValue = "",
                code = "__device_share__",
            )
        )
        // Added only when the TSL defines the code or an alias.
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Battery code", "battery_coding_us")?.let(::add)
    }

    val inputItems = listOfNotNull(
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Charge cutoff voltage", "charging_limit_voltage_iaos"),
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Charging power limit", "charging_current_limit_iaos"),
    )

    val outputItems = listOfNotNull(
        eChargerToggleItemIfSupported(context, params, cachedTsl, "DC output", "dc_switch_hm"),
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Battery output starting voltage", "discharge_start_voltage_iaos"),
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Battery discharge cutoff voltage", "discharge_limiting_voltage_iaos"),
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Output power", "discharge_limiting_current_iaos"),
    )

    val standbyItems = listOfNotNull(
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Standby time", "device_standy_times_as")
    )

    val otherItems = buildList {
        // The laboratory entry appears only when at least one laboratory property exists.
        if (laboratoryItems.isNotEmpty()) {
            add(
                SettingsItem.Value(
                    label = context.getString(R.string.settings_section_laboratory),
                    displayValue = "",
                    rawValue = "",
                    code = "__laboratory__",
                )
            )
        }
        eChargerToggleItemIfSupported(context, params, cachedTsl, "Buzzer", "beep_voice_us")?.let(::add)
        eChargerToggleItemIfSupported(context, params, cachedTsl, "Indicator light", "battery_indicator_us")?.let(::add)
        eChargerToggleItemIfSupported(context, params, cachedTsl, "Auto output", "MemoryOutput_us")?.let(::add)
        add(
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_device_info),
                displayValue = "",
                rawValue = "",
                code = "__device_info__",
            )
        )
        add(
            SettingsItem.Value(
                label = context.getString(R.string.settings_device_upgrade),
                displayValue = "",
                rawValue = "",
                code = "__device_ota__",
            )
        )
    }

    return SettingsUiState(
        title = context.getString(R.string.settings_title),
        sections = listOfNotNull(
            settingsSection(context.getString(R.string.settings_section_general), generalItems),
            settingsSection(context.getString(R.string.settings_section_input), inputItems),
            settingsSection(context.getString(R.string.settings_section_output), outputItems),
            settingsSection(context.getString(R.string.settings_section_standby), standbyItems),
            settingsSection(context.getString(R.string.settings_section_other), otherItems),
        ),
    )
}

// Puts the laboratory entry first and keeps device info / OTA entries at the end.
private fun buildMainOtherItems(
    context: Context,
    otherItems: List<SettingsItem>,
    laboratoryItems: List<SettingsItem>,
): List<SettingsItem> {
    // Items keep their relative order within base and trailing; only the device info and upgrade
    // entries move to the end.
    if (laboratoryItems.isEmpty()) return otherItems

    val base = otherItems.filterNot { otherItem ->
        isOtherTrailingNavigationItem(otherItem)
    }
    val trailing = otherItems.filter { otherItem ->
        isOtherTrailingNavigationItem(otherItem)
    }
    return buildList {
        add(
            SettingsItem.Value(
                label = context.getString(R.string.settings_section_laboratory),
                displayValue = "",
                rawValue = "",
                code = "__laboratory__",
            )
        )
        addAll(base)
        addAll(trailing)
    }
}

private fun isOtherTrailingNavigationItem(item: SettingsItem): Boolean {
    return item.code == "__device_ota__" || item.code == "__device_info__"
}

/**
 * Placement map for the template matched by usesFd300LfpTemplate. Keys are normalized on load, and
 * declaration order sets each code's sort order in fd300LfpSettingsPlacement.
 */
private val FD300_SETTINGS_SECTION_MAP: Map<String, SettingsSectionBucket> = linkedMapOf(
    "uf" to SettingsSectionBucket.General,
    "ukf" to SettingsSectionBucket.General,
    "hwdog_time" to SettingsSectionBucket.General,
    "se" to SettingsSectionBucket.General,
    "demo" to SettingsSectionBucket.General,
    "selt" to SettingsSectionBucket.General,
    "lpks" to SettingsSectionBucket.Input,
    "puac" to SettingsSectionBucket.Input,
    "pdat" to SettingsSectionBucket.Input,
    "pdms" to SettingsSectionBucket.Input,
    "iigt" to SettingsSectionBucket.Input,
    "gl" to SettingsSectionBucket.Input,
    "ies" to SettingsSectionBucket.Input,
    "ww" to SettingsSectionBucket.Input,
    "lpko" to SettingsSectionBucket.Output,
    "lpkov" to SettingsSectionBucket.Output,
    "kua" to SettingsSectionBucket.Output,
    "pdmm" to SettingsSectionBucket.Output,
    "pdss" to SettingsSectionBucket.Output,
    "pdmo" to SettingsSectionBucket.Output,
    "lpds" to SettingsSectionBucket.Output,
    "lpd" to SettingsSectionBucket.Output,
    "l" to SettingsSectionBucket.Output,
    "ac" to SettingsSectionBucket.Output,
    "fkcaie" to SettingsSectionBucket.Output,
    "out" to SettingsSectionBucket.Output,
    "gst" to SettingsSectionBucket.Standby,
    "iee" to SettingsSectionBucket.Standby,
    "fkc" to SettingsSectionBucket.Standby,
    "veto" to SettingsSectionBucket.Standby,
    "idl" to SettingsSectionBucket.Standby,
    "pr" to SettingsSectionBucket.Other,
    "rush" to SettingsSectionBucket.Other,
    "ahl" to SettingsSectionBucket.Other,
    "idea" to SettingsSectionBucket.Other
).mapKeys { normalizeSettingIdentity(it.key) }

/**
 * Code sets tested against normalized identities in resolveSettingsPlacement before the suffix
 * rules. A code found in more than one set takes the first set checked there: standby, input,
 * output, general, then other.
 */
private val IOS_GENERAL_SETTING_CODES: Set<String> = setOf(
    "blt",
    "cpn",
    "dmst",
    "lfrh",
    "lmbr",
    "mdsbr",
    "sushuv",
    "tmpr",
    "usdch",
    "usmt",
    "usut",
    "usbl",
    "usht"
)

private val IOS_INPUT_SETTING_CODES: Set<String> = setOf(
    "arrdaiaos",
    "drai15mios",
    "drai30mios",
    "drai45mios",
    "drai60mios",
    "drai75mios",
    "drai90mios",
    "drai105mios",
    "drai120mios",
    "draui",
    "iaosec",
    "iaosuc",
    "miosu",
    "oiep",
    "rsaos",
    "siiom"
)

private val IOS_OUTPUT_SETTING_CODES: Set<String> = setOf(
    "blupd_out",
    "bteb",
    "bvrcs",
    "cprc_out",
    "crcsq",
    "crsl",
    "drao",
    "irsu",
    "iuou",
    "lbmr",
    "mbs_out",
    "msfdd",
    "nrdps",
    "nspr",
    "o300me",
    "o3bm",
    "o3owa",
    "o3owar",
    "o9fo",
    "o9uavo",
    "obm",
    "obu",
    "ocss",
    "off45mout",
    "off75mouts",
    "on35mout",
    "on75mouts",
    "opsu",
    "orl",
    "orsu",
    "osfdnd",
    "out",
    "outup",
)

private val IOS_STANDBY_SETTING_CODES: Set<String> = setOf(
    "bapd",
    "crho",
    "cso",
    "dusf",
    "frlupd",
    "hcuta",
    "hfs",
    "hfut",
    "hfuts",
    "ht",
    "iesl",
    "iiiot",
    "iiit",
    "inut",
    "isld",
    "itut",
    "olbr",
    "orms",
    "osfd",
    "rhi",
    "rhirc",
    "rwi",
    "rwic",
    "sbbr",
    "sbfd",
    "sbot",
    "ssh",
    "suhsd",
    "ussd",
    "utrw"
)

private val IOS_OTHER_SETTING_CODES: Set<String> = setOf(
    "all",
    "esshss",
    "plts"
)

/**
 * Laboratory codes. isIosLaboratorySettingCode also treats any identity ending in "lab" as
 * laboratory.
 */
private val IOS_LABORATORY_SETTING_CODES: Set<String> = setOf(
    "autp",
    "bes",
    "cse",
    "dcs",
    "dlols",
    "doomfs",
    "doors",
    "hdmis",
    "mppts",
    "nset",
    "rsht",
    "smshs",
    "soc",
    "supr",
    "vols",
    "wired",
    "wres",
    "wwds"
)

/**
 * Keyword lists for fallbackSettingsSectionBucket, matched as substrings of the lowercased label
 * and code. Both Chinese and English terms appear.
 */
private val GENERAL_SETTINGS_KEYWORDS: List<String> = listOf("蓝牙", "tmpr", "cpn", "dmst", "blt", "usdch", "sushuv")

private val INPUT_SETTINGS_KEYWORDS: List<String> = listOf("输入", "进线", "市电", "input", "ac-in", "dc-in", "pv", "太阳能", "适配器", "概览")

private val OUTPUT_SETTINGS_KEYWORDS: List<String> = listOf("输出", "出线", "usb-c", "12v", "ac-out", "dc-out", "转换器", "out")

private val STANDBY_SETTINGS_KEYWORDS: List<String> = listOf("熄屏", "锁屏", "密码", "休眠", "待机", "standby", "sleep", "ssh", "suhsd", "bapd", "sbbr", "sbfd", "sbot", "inut", "olbr", "osfd", "veto", "idl", "crho", "cso", "dusf", "frlupd", "hcuta", "hfs", "hfut", "hfuts", "ht", "iesl", "iiiot", "iiit", "isld", "itut", "orms", "rhi", "rhirc", "rwi", "rwic", "utrw", "hiddenssid", "hiddenssids", "iesls", "recesh", "s1220")

private val LABORATORY_SETTINGS_KEYWORDS: List<String> = listOf("实验室", "实验", "laboratory", "autp", "bes", "bevo", "cse", "dcs", "desh")

/**
 * Codes whose option labels come from the product model rather than from DeviceLabelStore
 * translations.
 */
private val productSpecificOptionOverrideCodes: Set<String> = setOf("blu", "fcbm", "ohr", "rmovrur", "soc", "wkt")

/**
 * Codes that use model option labels only on products matched by usesH8Template.
 */
private val H8_PHYSICAL_MODEL_OPTION_LABEL_CODES: Set<String> = setOf(
    "drais",
    "drai",
    "ies",
    "ieslcd",
    "iesr",
    "iesset",
    "iesrr",
    "iir",
    "lum",
    "smst",
)

/**
 * Built once when the file's properties initialize. Lookups normalize product keys on each access.
 */
private val excelSettingOrdersByProductKey: Map<String, List<ExcelSettingOrder>> =
    loadExcelSettingOrdersByProductKey()

// Splits a '|'-separated keyword resource into trimmed, lower-cased, non-empty tokens.
private fun keywordTokens(context: Context, resId: Int): List<String> {
    return context.getString(resId)
        .split('|')
        .map { it.trim().lowercase() }
        .filter { it.isNotEmpty() }
}

/**
 * False for an empty keyword list. Matching is plain substring, so callers lowercase both sides
 * first.
 */
private fun containsAnyKeyword(target: String, keywords: List<String>): Boolean {
    return keywords.any { target.contains(it) }
}

/**
 * Places a property item into a section and order. The FD300 template uses its map, with
 * laboratory codes as the only fallback. Other products check laboratory codes, then the code
 * sets, then the identity's suffix. Examples: "beep_voice_us" goes to General,
 * "charge_limit_percent_ios" to Input and "device_standy_times_as" to Other, each at order 10000.
 * Unmatched codes return null and are hidden.
 */
private fun resolveSettingsPlacement(productKey: String, item: SettingsItem): ExcelSettingOrder? {
    val code = item.code.orEmpty().trim()
    val identity = normalizeSettingIdentity(code)
    if (identity.isBlank()) {
        return null
    }
    if (usesFd300LfpTemplate(productKey)) {
        val order = fd300LfpSettingsPlacement(item)
        if (order != null) {
            return order
        }
        if (isIosLaboratorySettingCode(identity)) {
            return ExcelSettingOrder(code, SettingsSectionBucket.Laboratory, 10000)
        }
        return null
    }
    if (isIosLaboratorySettingCode(identity)) {
        return ExcelSettingOrder(code, SettingsSectionBucket.Laboratory, 10000)
    }
    // Known code lists first, then the code suffix decides the section.
    val bucket = when {
        identity in IOS_STANDBY_SETTING_CODES -> SettingsSectionBucket.Standby
        identity in IOS_INPUT_SETTING_CODES -> SettingsSectionBucket.Input
        identity in IOS_OUTPUT_SETTING_CODES -> SettingsSectionBucket.Output
        identity in IOS_GENERAL_SETTING_CODES -> SettingsSectionBucket.General
        identity in IOS_OTHER_SETTING_CODES -> SettingsSectionBucket.Other
        identity.endsWith("us") -> SettingsSectionBucket.General
        identity.endsWith("iaos") || identity.endsWith("ios") || identity.endsWith("io") -> SettingsSectionBucket.Input
        identity.endsWith("st") -> SettingsSectionBucket.Standby
        identity.endsWith("as") -> SettingsSectionBucket.Other
        identity.endsWith("out") -> SettingsSectionBucket.Output
        else -> return null
    }
    return ExcelSettingOrder(code, bucket, 10000)
}

/**
 * The order is 1000 plus the code's position in the map: "hwdog_time" normalizes to "hwdogtime",
 * the third key, giving 1002.
 */
private fun fd300LfpSettingsPlacement(item: SettingsItem): ExcelSettingOrder? {
    val identity = normalizeSettingIdentity(item.code.orEmpty())
    if (identity.isBlank()) {
        return null
    }
    val bucket = FD300_SETTINGS_SECTION_MAP[identity] ?: return null
    // Order follows the declaration order of the FD300 map.
    return ExcelSettingOrder(identity, bucket, FD300_SETTINGS_SECTION_MAP.keys.indexOf(identity) + 1000)
}

/**
 * Example: "generator_charging_mode_lab" normalizes to an identity ending in "lab" and counts as
 * laboratory.
 */
private fun isIosLaboratorySettingCode(code: String): Boolean {
    val identity = normalizeSettingIdentity(code)
    return identity.endsWith("lab") || identity in IOS_LABORATORY_SETTING_CODES
}

/**
 * Keyword precedence: laboratory, output, input, standby, general, else Other. A label mentioning
 * both "standby" and "pv" lands in Input, because input is tested first.
 */
private fun fallbackSettingsSectionBucket(item: SettingsItem): SettingsSectionBucket {
    val haystack = "${item.label.lowercase()} ${item.code.orEmpty().lowercase()}"
    return when {
        containsAnyKeyword(haystack, LABORATORY_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Laboratory
        containsAnyKeyword(haystack, OUTPUT_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Output
        containsAnyKeyword(haystack, INPUT_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Input
        containsAnyKeyword(haystack, STANDBY_SETTINGS_KEYWORDS) -> SettingsSectionBucket.Standby
        containsAnyKeyword(haystack, GENERAL_SETTINGS_KEYWORDS) -> SettingsSectionBucket.General
        else -> SettingsSectionBucket.Other
    }
}

/**
 * Looks up the table for the normalized product key and returns the first entry sharing an
 * identity with the code. An unknown product gives null.
 */
private fun resolveExcelSettingOrder(productKey: String, code: String?): ExcelSettingOrder? {
    val orders = excelSettingOrdersByNormalizedProductKey[normalizeProductKeyIdentity(productKey)]
    return findMatchingExcelSettingOrder(orders ?: emptyList(), code)
}

/**
 * Across all products, the lowest-order entry among the code's identities.
 */
private fun resolveFallbackExcelSettingOrder(code: String?): ExcelSettingOrder? {
    return settingCodeIdentities(code)
        .asSequence()
        .mapNotNull { fallbackExcelSettingOrdersByCode[it] }
        .minByOrNull { it.order }
}

private fun findMatchingExcelSettingOrder(orders: List<ExcelSettingOrder>, code: String?): ExcelSettingOrder? {
    val identities = settingCodeIdentities(code)
    if (identities.isEmpty()) {
        return null
    }
    return orders.firstOrNull { order ->
        settingCodeIdentities(order.code).any { it in identities }
    }
}

/**
 * The normalized code plus every normalized alias, with blanks removed. A null or blank code gives
 * an empty set, which matches nothing.
 */
private fun settingCodeIdentities(code: String?): Set<String> {
    return code?.takeIf { it.isNotBlank() }?.let { value ->
        buildSet {
            add(normalizeSettingIdentity(value))
            candidateCodesFor(value).forEach { add(normalizeSettingIdentity(it)) }
        }.filter { it.isNotBlank() }.toSet()
    } ?: emptySet()
}

private fun normalizeSettingIdentity(value: String): String {
    // Keeps only ASCII letters and digits after lower-casing. "Hwdog_Time" becomes "hwdogtime", the
    // same identity as the FD300 map's normalized key for "hwdog_time".
    return value.trim().lowercase(Locale.ROOT).replace(Regex("[^a-z0-9]"), "")
}

/**
 * Uppercases and keeps only ASCII letters and digits, so " ab-12 c " becomes "AB12C".
 */
private fun normalizeProductKeyIdentity(value: String): String {
    return value.trim().uppercase(Locale.ROOT).replace(Regex("[^A-Z0-9]"), "")
}

/**
 * A custom getter, so the key mapping is rebuilt on every access.
 */
private val excelSettingOrdersByNormalizedProductKey: Map<String, List<ExcelSettingOrder>>
    get() = excelSettingOrdersByProductKey.mapKeys { normalizeProductKeyIdentity(it.key) }

// For each normalized code, the entry with the lowest order across all products.
private val fallbackExcelSettingOrdersByCode: Map<String, ExcelSettingOrder>
    get() = excelSettingOrdersByProductKey.values
        .flatten()
        .groupBy { normalizeSettingIdentity(it.code) }
        .mapValues { (_, orders) -> orders.minByOrNull { it.order } ?: orders.first() }

/**
 * True for codes in productSpecificOptionOverrideCodes.
 */
private fun shouldBypassGlobalOptionTranslations(code: String): Boolean {
    return normalizeSettingIdentity(code) in productSpecificOptionOverrideCodes
}

/**
 * Model labels are used for the override codes on any product, and for the H8 codes only on
 * products matching usesH8Template. All other codes use DeviceLabelStore.
 */
fun shouldUsePhysicalModelOptionLabels(
    productKey: String?,
    productName: String? = null,
    deviceName: String? = null,
    code: String
): Boolean {
    val identity = normalizeSettingIdentity(code)
    if (identity in productSpecificOptionOverrideCodes) {
        return true
    }
    return usesH8Template(productKey, productName, deviceName) && identity in H8_PHYSICAL_MODEL_OPTION_LABEL_CODES
}

private fun preferredTransportDisplay(context: Context, preferredTransport: PreferredTransport): String {
    return when (preferredTransport) {
        PreferredTransport.AUTO -> context.getString(R.string.device_settings_transport_auto)
        PreferredTransport.BLE -> context.getString(R.string.device_settings_transport_ble)
        PreferredTransport.WIFI -> context.getString(R.string.device_settings_transport_wifi)
    }
}

/**
 * Device info rows. The remaining-time text comes from a full buildDashboardState call with
 * default flags, and the battery row uses the clamped primary percentage.
 */
fun buildDeviceInfoState(
    context: Context,
    deviceName: String,
    productKey: String,
    deviceKey: String,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    connectionStatusText: String = "",
    lastReceivedMillis: Long? = null
): DeviceInfoUiState {
    val fallback = placeholder(context)
    val dashboardState = buildDashboardState(context, deviceName, params, cachedTsl)
    return DeviceInfoUiState(
        context.getString(R.string.device_info_title),
        listOf(
            DeviceInfoSection(
                context.getString(R.string.device_info_basic),
                listOf(
                    DeviceInfoItem(context.getString(R.string.device_settings_device_name), deviceName.ifBlank { fallback }),
                    DeviceInfoItem(context.getString(R.string.device_info_product_key), productKey.ifBlank { fallback }),
                    DeviceInfoItem(context.getString(R.string.device_info_device_key), deviceKey.ifBlank { fallback }),
                    DeviceInfoItem(context.getString(R.string.device_info_connection), connectionStatusText.ifBlank { fallback }),
                    DeviceInfoItem(
                        context.getString(R.string.device_info_last_received),
                        lastReceivedMillis?.let { formatMillis(it) } ?: fallback
                    ),
                    DeviceInfoItem(
                        context.getString(R.string.dashboard_row_battery),
                        resolvePrimaryBatteryPercent(params)?.let { context.getString(R.string.common_percent_value, it) } ?: fallback
                    ),
                    DeviceInfoItem(context.getString(R.string.device_info_remain_time), dashboardState.remainTimeText)
                )
            )
        )
    )
}

/**
 * Charging when total input exceeds total output by more than 1 and a remaining charge time is
 * reported; missing values count as 0. Example: PV 300 and AC 0 against outputs of 120 and 150
 * give 300 > 271, so this is charging if remain_charging_time exists. Equal sums give false.
 */
private fun isBatteryCharging(
    params: Map<String, Any?>,
    pvInput: Double?,
    acInput: Double?
): Boolean {
    val dcOutputPower = findNestedNumber(params, "dc_data_output_hm", "dc_output_power")
        ?: findNumber(params, "dc_output_power")
    val acOutputPower = findNestedNumber(params, "ac_data_output_hm", "ac_output_power")
        ?: findNumber(params, "ac_output_power")
    val totalInput = (pvInput ?: 0.0) + (acInput ?: 0.0)
    val totalOutput = (dcOutputPower ?: 0.0) + (acOutputPower ?: 0.0)
    val hasRemainingChargingTime = findNumber(params, "remain_charging_time") != null
    return totalInput > totalOutput + 1.0 && hasRemainingChargingTime
}

/**
 * A current above 0.05 means charging and below -0.05 means not. Within that band, or with no
 * current, status 1 means charging; with neither, false.
 */
fun resolveWb12200RingCharging(current: Double?, deviceStatus: Int?): Boolean {
    return when {
        current != null && current > 0.05 -> true
        current != null && current < -0.05 -> false
        deviceStatus != null -> deviceStatus == 1
        else -> false
    }
}

fun resolveWb12200PowerAccent(deviceStatus: Int?, ringCharging: Boolean): Wb12200PowerAccent {
    return when (deviceStatus) {
        1 -> Wb12200PowerAccent.Charging
        2, 3 -> Wb12200PowerAccent.Discharging
        else -> if (ringCharging) Wb12200PowerAccent.Charging else Wb12200PowerAccent.Discharging
    }
}

/**
 * Status 1 reads charging power, 2 reads DC-first discharge power and 3 reads AC-first. Other
 * statuses read the accent's direction first and the other direction as fallback.
 */
private fun resolveWb12200PowerValue(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    deviceStatus: Int?,
    powerAccent: Wb12200PowerAccent
): Double? {
    return when (deviceStatus) {
        1 -> resolveWb12200ChargingPower(params, cachedTsl)
        2 -> resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = false)
        3 -> resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = true)
        else -> {
            if (powerAccent == Wb12200PowerAccent.Charging) {
                resolveWb12200ChargingPower(params, cachedTsl)
                    ?: resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = false)
            } else {
                resolveWb12200DischargingPower(params, cachedTsl, preferAcOutput = false)
                    ?: resolveWb12200ChargingPower(params, cachedTsl)
            }
        }
    }
}

/**
 * Charging power, first found: total input power, nested AC input, flat AC, nested DC input, flat
 * DC.
 */
private fun resolveWb12200ChargingPower(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?
): Double? {
    return findResolvedNumber(params, cachedTsl, "total_input_power")
        ?: findResolvedNestedNumber(params, cachedTsl, "ac_data_input_hm", "ac_power")
        ?: findResolvedNumber(params, cachedTsl, "ac_power")
        ?: findResolvedNestedNumber(params, cachedTsl, "dc_data_input_hm", "dc_input_power")
        ?: findResolvedNumber(params, cachedTsl, "dc_input_power")
}

/**
 * Total output power wins, then the preferred output, then the other one. Both outputs are
 * computed up front even when the total is present.
 */
private fun resolveWb12200DischargingPower(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    preferAcOutput: Boolean
): Double? {
    val primaryOutput = if (preferAcOutput) {
        findResolvedNestedNumber(params, cachedTsl, "ac_data_output_hm", "ac_output_power")
            ?: findResolvedNumber(params, cachedTsl, "ac_output_power")
    } else {
        findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_power")
            ?: findResolvedNumber(params, cachedTsl, "dc_output_power")
    }
    val secondaryOutput = if (preferAcOutput) {
        findResolvedNestedNumber(params, cachedTsl, "dc_data_output_hm", "dc_output_power")
            ?: findResolvedNumber(params, cachedTsl, "dc_output_power")
    } else {
        findResolvedNestedNumber(params, cachedTsl, "ac_data_output_hm", "ac_output_power")
            ?: findResolvedNumber(params, cachedTsl, "ac_output_power")
    }
    return findResolvedNumber(params, cachedTsl, "total_output_power")
        ?: primaryOutput
        ?: secondaryOutput
}

/**
 * Searches params recursively for an exact, case-insensitive alias key, with no substring
 * matching, and takes the first value extractInt can read. The number 87.6 gives 87, while the
 * string "87.6" gives 88. The result is then clamped to 0..100.
 */
fun resolvePrimaryBatteryPercent(params: Map<String, Any?>): Int? {
    val candidateCodes = candidateCodesFor("battery_percentage")
    val raw = candidateCodes.firstNotNullOfOrNull { code ->
        findExactParamValue(params, code)?.let(::extractInt)
    }
    return raw?.coerceIn(0, 100)
}

/**
 * List figure per product. The V3000 template shows a positive battery percent. Otherwise
 * E-Charger and V3000 products show the host voltage with tier progress, and all other products
 * show the primary battery percent. Example: voltage 26.4 gives "26.4V", with a percent when a
 * tier matches and a null percent otherwise.
 */
fun resolveListPrimaryFigure(productKey: String?, params: Map<String, Any?>): ListPrimaryFigure {
    if (usesV3000Template(productKey)) {
        val batteryPercent = resolveV3000ListBatteryPercent(params)
        if (batteryPercent != null && batteryPercent > 0) {
            return ListPrimaryFigure("$batteryPercent%", batteryPercent)
        }
        // Fall back to voltage when AC SOC is unavailable or zero (avoid false 0%).
    }
    if (usesECharger1200Template(productKey) || usesV3000Template(productKey)) {
        val hostPacketObject = findValue(params, "host_packet_data_jdb")
        val merged = buildMap {
            hostPacketObject.asLooseMap().forEach { (key, value) -> put(key, value) }
            findValue(params, "host_packet_voltage")?.let { putIfAbsent("host_packet_voltage", it) }
        }
        val voltageFromPacket = findMapValueIgnoreCase(merged, "host_packet_voltage")
            ?: findValue(params, "host_packet_voltage")
        val voltage = if (usesV3000Template(productKey)) {
            // V3000 voltages arrive in hundredths and are divided by 100. E-Charger voltages are
            // read as they are.
            v3000ScaleNumberRaw(voltageFromPacket)
        } else {
            extractDouble(voltageFromPacket)
        }
        return if (voltage != null) {
            val tier = resolveECharger1200VoltageTier(voltage)
            ListPrimaryFigure(
                displayText = String.format(Locale.US, "%.1fV", voltage),
                percent = tier?.let { resolvedTier ->
                    (eCharger1200VoltageProgress(voltage, resolvedTier) * 100f)
                        .roundToInt()
                        .coerceIn(0, 100)
                }
            )
        } else {
            // With no voltage, the text is empty and the percent null; the percentage path below
            // is not tried.
            ListPrimaryFigure("", null)
        }
    }
    val batteryPercent = resolvePrimaryBatteryPercent(params)
    return ListPrimaryFigure(
        displayText = batteryPercent?.let { "$it%" }.orEmpty(),
        percent = batteryPercent
    )
}

/** V3000 list battery percent: first SOC code that yields a number, clamped to 0..100. */
private fun resolveV3000ListBatteryPercent(params: Map<String, Any?>): Int? {
    val candidates = candidateCodesFor("battery_percentage_us") + candidateCodesFor("host_packet_soc_us")
    return candidates
        .firstNotNullOfOrNull { code -> findExactParamValue(params, code)?.let(::extractInt) }
        ?.coerceIn(0, 100)
}

/**
 * Exact or substring match on host_packet_electric_percentage, clamped to 0..100.
 */
fun resolveHostBatteryPercent(hostValues: Map<String, Any?>): Int? {
    return extractInt(findMapValueIgnoreCase(hostValues, "host_packet_electric_percentage"))
        ?.coerceIn(0, 100)
}

/**
 * Looks for a case-insensitive exact key at this level first, then goes depth-first through values
 * in map order, parsing nested JSON strings. The first non-null match wins, so a top-level key
 * shadows nested ones.
 */
private fun findExactParamValue(params: Map<String, Any?>, key: String): Any? {
    params.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.let { return it }
    params.values.forEach { value ->
        findExactParamValue(value, key)?.let { return it }
    }
    return null
}

/**
 * Recurses into maps (keys turned into strings), lists and arrays in order. Strings are searched
 * only when they parse to a JSON object.
 */
private fun findExactParamValue(value: Any?, key: String): Any? {
    when (value) {
        is Map<*, *> -> return findExactParamValue(value.map { (k, v) -> k.toString() to v }.toMap(), key)
        is List<*> -> {
            value.forEach { item ->
                findExactParamValue(item, key)?.let { return it }
            }
        }
        is Array<*> -> {
            value.forEach { item ->
                findExactParamValue(item, key)?.let { return it }
            }
        }
        is String -> {
            val parsed = value.asLooseMap()
            if (parsed.isNotEmpty()) {
                return findExactParamValue(parsed, key)
            }
        }
    }
    return null
}

/**
 * Every key is tried for an exact match before any substring match. Example: with keys
 * "host_packet_voltage_max" and "host_packet_voltage", the exact key wins; with only the first key
 * present, the substring pass returns it.
 */
private fun findMapValueIgnoreCase(source: Map<String, Any?>, vararg keys: String): Any? {
    keys.forEach { key ->
        source.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.let { return it }
    }
    keys.forEach { key ->
        source.entries.firstOrNull { it.key.contains(key, ignoreCase = true) }?.value?.let { return it }
    }
    return null
}

/**
 * Exact matches only; unlike findMapValueIgnoreCase, "value" does not match "currentValue" here.
 */
private fun findExactMapValueIgnoreCase(source: Map<String, Any?>, vararg keys: String): Any? {
    keys.forEach { key ->
        source.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.let { return it }
    }
    return null
}

/**
 * Numbers truncate toward zero, while numeric strings round: 3.7 gives 3, and "3.7" gives 4.
 */
private fun extractInt(value: Any?): Int? {
    return when (value) {
        is Number -> value.toInt()
        is String -> value.toDoubleOrNull()?.roundToInt()
        else -> null
    }
}

/**
 * Non-numeric text and other types give null.
 */
private fun extractDouble(value: Any?): Double? {
    return when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
}

/**
 * For Float values, a parseable string replaces the float as a Double, so 0.1f with "0.1" gives
 * 0.1 rather than the widened float. Other values pass through, and the string is used when the
 * value is null.
 */
fun preciseDataPointValue(value: Any?, stringValue: String?): Any? {
    return when (value) {
        is Float -> stringValue?.takeIf { it.isNotBlank() }?.toDoubleOrNull() ?: value
        else -> value ?: stringValue
    }
}

/**
 * Spaces are removed and the text uppercased before comparing, so "° c" and "c" both count as
 * Celsius, as does the localized label.
 */
private fun isCelsiusUnit(unit: String, celsiusUnit: String): Boolean {
    val normalized = unit.trim().replace(" ", "").uppercase(Locale.US)
    val celsius = celsiusUnit.trim().replace(" ", "").uppercase(Locale.US)
    return normalized == celsius ||
        normalized == "C" ||
        normalized == "°C" ||
        normalized == "℃"
}

private fun isFahrenheitUnit(unit: String, fahrenheitUnit: String): Boolean {
    val normalized = unit.trim().replace(" ", "").uppercase(Locale.US)
    val fahrenheit = fahrenheitUnit.trim().replace(" ", "").uppercase(Locale.US)
    return normalized == fahrenheit ||
        normalized == "F" ||
        normalized == "°F" ||
        normalized == "℉"
}

private fun preferredTemperatureScale(context: Context): TemperatureScale {
    return if (TemperatureUnitSettings.usesFahrenheit(context)) {
        TemperatureScale.Fahrenheit
    } else {
        TemperatureScale.Celsius
    }
}

/**
 * Only Celsius and Fahrenheit exist, so every unequal pair other than C to F is handled as F to C.
 * Example: 25 C gives 77 F, and 77 F gives 25 C.
 */
private fun convertTemperature(
    value: Double,
    from: TemperatureScale,
    to: TemperatureScale
): Double {
    if (from == to) return value
    if (from == TemperatureScale.Celsius && to == TemperatureScale.Fahrenheit) {
        return value * 9.0 / 5.0 + 32.0
    }
    return (value - 32.0) * 5.0 / 9.0
}

/** Reads whole-number temperatures sent as unsigned 16- or 32-bit values as signed ones. */
fun decodeUnsignedTemperature(raw: Double): Double {
    // Fractional and non-finite values return unchanged. Examples: 65526 becomes -10, 4294967286
    // becomes -10, and 25 stays 25.
    if (raw % 1.0 != 0.0 || abs(raw) > Double.MAX_VALUE) return raw
    return when {
        raw >= 32768.0 && raw < 65536.0 -> raw - 65536.0
        raw >= 2147483648.0 && raw <= 4294967295.0 -> raw - 4294967296.0
        else -> raw
    }
}

/**
 * Returns null unless the unit or code marks a temperature; codes containing "temp" count as
 * Celsius. The value is decoded from unsigned form, converted to the user's preferred scale and
 * suffixed with that scale's label. Example: raw 65531 in ℃ for a Fahrenheit user decodes to -5
 * and converts to 23.
 */
private fun formatTemperatureValue(
    context: Context,
    number: Double,
    unit: String,
    code: String = ""
): String? {
    val celsiusLabel = context.getString(R.string.temp_celsius)
    val fahrenheitLabel = context.getString(R.string.temp_fahrenheit)
    val sourceScale = when {
        isFahrenheitUnit(unit, fahrenheitLabel) -> TemperatureScale.Fahrenheit
        isCelsiusUnit(unit, celsiusLabel) -> TemperatureScale.Celsius
        code.contains("temperature", ignoreCase = true) ||
            code.contains("temp", ignoreCase = true) -> TemperatureScale.Celsius
        else -> return null
    }
    val targetScale = preferredTemperatureScale(context)
    val display = convertTemperature(
        decodeUnsignedTemperature(number),
        sourceScale,
        targetScale
    )
    // Whole results print without decimals (77.0 gives "77"), and others with one (77.36 gives
    // "77.4").
    val value = if (display % 1.0 == 0.0) formatFixed(display, 0) else formatFixed(display, 1)
    return "$value${TemperatureUnitSettings.label(context)}"
}


/**
 * Formats an E-Charger or V3000 reading. Null prints the placeholder, with the unit when
 * placeholderUnit is set. Zero fractional digits round, and whole values print as integers.
 * Examples: 12.0 V gives "12 V", 12.46 with 1 digit gives "12.5 V", and a null W value with
 * placeholderUnit gives the placeholder plus " W".
 */
private fun formatEChargerMetric(
    value: Double?,
    unit: String,
    fractionalDigits: Int,
    placeholderUnit: Boolean = false,
    spaceBeforeUnit: Boolean = true
): String {
    val unitSeparator = if (spaceBeforeUnit) " " else ""
    if (value == null) {
        return if (placeholderUnit) {
            "$MAIN_UI_PLACEHOLDER$unitSeparator$unit"
        } else {
            MAIN_UI_PLACEHOLDER
        }
    }
    val formatted = when {
        fractionalDigits <= 0 -> value.roundToInt().toString()
        value % 1.0 == 0.0 -> value.roundToInt().toString()
        else -> formatFixed(value, fractionalDigits)
    }
    return "$formatted$unitSeparator$unit"
}

/**
 * Readings are always treated as Celsius at the source and converted to the preferred scale. The
 * placeholder covers missing values.
 */
private fun formatEChargerTemperature(context: Context, value: Double?): String {
    if (value == null) return MAIN_UI_PLACEHOLDER
    val celsiusLabel = context.getString(R.string.temp_celsius)
    return formatTemperatureValue(context, value, celsiusLabel, "dc_temp") ?: MAIN_UI_PLACEHOLDER
}

/**
 * Null when the voltage or tier is missing. The progress places the voltage within the tier.
 */
private fun buildEChargerMarker(
    label: String,
    voltage: Double?,
    tier: ECharger1200VoltageTier?,
    accent: ECharger1200BatteryStatus
): ECharger1200MarkerUiState? {
    if (voltage == null || tier == null) return null
    return ECharger1200MarkerUiState(
        label = label,
        valueText = formatEChargerMetric(voltage, "V", 1, placeholderUnit = true, spaceBeforeUnit = false),
        progress = eCharger1200VoltageProgress(voltage, tier),
        accent = accent
    )
}

/**
 * Fixed digits with US symbols and no grouping: 1234.5 with 2 digits gives "1234.50".
 * DecimalFormat rounds half-even by default, so 2.25 with 1 digit gives "2.2".
 */
private fun formatFixed(value: Double, digits: Int): String {
    val pattern = DecimalFormat().apply {
        decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        minimumFractionDigits = digits
        maximumFractionDigits = digits
        isGroupingUsed = false
    }
    return pattern.format(value)
}

/**
 * One Gson instance serves all parsing in this file.
 */
private val sharedGson = Gson()

/**
 * Formats a battery reading with its unit and no space. Non-numbers show as text or the fallback,
 * and temperatures go through formatTemperatureValue. V and A always get one decimal, and other
 * whole values print as integers. Examples: 52 with "VDC" gives "52.0V", 3 with "%" gives "3%",
 * and 3.25 with "Ah" gives "3.2Ah".
 */
private fun formatBatteryMetricValue(
    context: Context,
    rawValue: Any?,
    unit: String,
    fallback: String
): String {
    val number = extractDouble(rawValue)
        ?: return normalizeRawString(rawValue).ifBlank { fallback }
    formatTemperatureValue(context, number, unit)?.let { return it }

    val celsiusUnit = context.getString(R.string.temp_celsius)
    val trimmedUnit = unit.trim()
    val normalizedUnit = when (trimmedUnit.uppercase(Locale.ROOT)) {
        "V", "VAC", "VDC" -> "V"
        "A" -> "A"
        else -> if (isCelsiusUnit(trimmedUnit, celsiusUnit)) celsiusUnit else trimmedUnit
    }

    val text = when {
        normalizedUnit == "V" || normalizedUnit == "A" -> formatFixed(number, 1)
        normalizedUnit == celsiusUnit && number % 1.0 != 0.0 -> formatFixed(number, 1)
        number % 1.0 == 0.0 -> number.roundToInt().toString()
        else -> formatFixed(number, 1)
    }
    return if (normalizedUnit.isNotBlank()) text + normalizedUnit else text
}

/**
 * Blank values give the fallback. Otherwise the matching option label, localized, is returned, or
 * the raw text when no option matches.
 */
private fun formatBatteryStatusValue(
    context: Context,
    rawValue: Any?,
    options: List<SettingOption>,
    fallback: String
): String {
    val raw = normalizeRawString(rawValue).trim()
    if (raw.isBlank()) return fallback
    return optionLabelForRaw(
        context,
        null,
        code = "charging_pack_status",
        options = options,
        rawValue = raw
    ) ?: raw
}

private fun resolveBatteryChargingState(currentValue: Any?, statusValue: Any?, fallback: Boolean): Boolean {
    // A clearly non-zero current decides the direction; otherwise use the pack status code.
    extractDouble(currentValue)?.let { current ->
        if (current > 0.05) return true
        if (current < -0.05) return false
    }
    // Example: a current of 0.02 with status "3" reads as charging, while status "9" uses the
    // fallback.
    return when (normalizeRawString(statusValue)) {
        "1", "3" -> true
        "0", "2", "4", "5" -> false
        else -> fallback
    }
}

/**
 * Tries the value as a list of packs first. If no pack comes out, the whole value is treated as
 * one pack.
 */
private fun parseBatteryPackList(rawValue: Any?, idToCode: Map<Int, String>): List<Map<String, Any?>> {
    val packs = rawValue.asLooseList().mapNotNull { normalizeBatteryPackItem(it, idToCode) }
    if (packs.isNotEmpty()) return packs
    return normalizeBatteryPackItem(rawValue, idToCode)?.let { listOf(it) } ?: emptyList()
}

/**
 * Accepts several pack shapes: an object with an id or code and a value list of id/value entries,
 * the same with a value object, a plain pack object, or a bare list of id/value entries. Keys are
 * remapped from numeric ids to codes where possible. Unusable input gives null.
 */
private fun normalizeBatteryPackItem(rawItem: Any?, idToCode: Map<Int, String>): Map<String, Any?>? {
    val map = rawItem.asLooseMap()
    if (map.isNotEmpty()) {
        val value = findExactMapValueIgnoreCase(map, "value", "currentValue")
        if (findExactMapValueIgnoreCase(map, "id", "code") != null && value != null) {
            val flattened = flattenBatteryIdValueArray(value.asLooseList(), idToCode)
            if (flattened.isNotEmpty()) return flattened
            val nested = value.asLooseMap()
            if (nested.isNotEmpty()) return remapBatteryPackKeys(nested, idToCode)
            return null
        }
        return remapBatteryPackKeys(map, idToCode)
    }
    return flattenBatteryIdValueArray(rawItem.asLooseList(), idToCode).takeIf { it.isNotEmpty() }
}

/**
 * Entries without a usable key or value are skipped, and duplicate keys keep the last value.
 */
private fun flattenBatteryIdValueArray(items: List<Any?>, idToCode: Map<Int, String>): Map<String, Any?> =
    buildMap {
        for (item in items) {
            val entry = item.asLooseMap()
            if (entry.isEmpty()) continue
            val key = batteryEntryKey(entry, idToCode) ?: continue
            val value = findExactMapValueIgnoreCase(entry, "value", "currentValue") ?: continue
            put(key, value)
        }
    }

/**
 * Prefers a non-blank code, then maps the id through idToCode, else uses the id as text: id 3 with
 * no mapping gives "3".
 */
private fun batteryEntryKey(entry: Map<String, Any?>, idToCode: Map<Int, String>): String? {
    findExactMapValueIgnoreCase(entry, "code")
        ?.toString()
        ?.takeIf { it.isNotBlank() }
        ?.let { return it }
    val id = extractInt(findExactMapValueIgnoreCase(entry, "id")) ?: return null
    return idToCode[id] ?: id.toString()
}

/**
 * Numeric keys are replaced by their codes and other keys stay. An empty mapping returns the pack
 * unchanged.
 */
private fun remapBatteryPackKeys(packMap: Map<String, Any?>, idToCode: Map<Int, String>): Map<String, Any?> {
    if (idToCode.isEmpty()) return packMap
    return packMap.entries.associate { (key, value) ->
        val mappedKey = key.toIntOrNull()?.let { idToCode[it] } ?: key
        mappedKey to value
    }
}

private fun List<Map<String, Any?>>.filterDirtyPlaceholderPacks(): List<Map<String, Any?>> {
    // Example: a status-4 pack whose every metric is below 0.0001 in magnitude is dropped, while
    // one with a voltage of 12.8 stays until the status-4 filter in buildBatteryDetailState.
    val metricCodes = listOf(
        "charging_pack_battery",
        "charging_pack_voltage",
        "charging_pack_current",
        "charging_pack_temp"
    )
    // Packs in status 4 whose metrics are all zero are placeholders and get dropped.
    return filter { pack ->
        normalizeRawString(findMapValueIgnoreCase(pack, "charging_pack_status")) != "4" ||
            metricCodes.any { code ->
                abs(extractDouble(findMapValueIgnoreCase(pack, code)) ?: 0.0) > 0.0001
            }
    }
}

/**
 * Packs without a readable pack number are dropped. Maps sharing a number merge in list order, so
 * later values overwrite earlier ones, and the result is sorted by number.
 */
private fun List<Map<String, Any?>>.groupByDistinctPackNumber(): List<Pair<Int, Map<String, Any?>>> =
    mapNotNull { pack ->
        extractInt(findMapValueIgnoreCase(pack, "charging_pack_num"))?.let { it to pack }
    }
        .groupBy({ it.first }, { it.second })
        .toSortedMap()
        .map { (packNumber, packs) ->
            val merged = LinkedHashMap<String, Any?>()
            packs.forEach { merged.putAll(it) }
            packNumber to merged
        }

/**
 * Blank, null or malformed JSON gives an empty map. Gson's default map parsing returns numbers as
 * Double, so integers arrive as 1.0, and normalizeRawString prints them back as "1".
 */
fun parseParamsMap(rawJson: String?): Map<String, Any?> {
    if (rawJson.isNullOrBlank()) return emptyMap()
    return runCatching {
        val type: Type = object : TypeToken<Map<String, Any?>>() {}.type
        sharedGson.fromJson<Map<String, Any?>>(rawJson, type) ?: emptyMap()
    }.getOrDefault(emptyMap())
}

/**
 * Builds a value item. The code is resolved to its alias, and for AC output voltage a remembered
 * value may be injected. The editor comes from editorForCode, and the raw value or fallback is
 * read. The display text comes from the V3000 formatter when it applies, else from displayValue.
 */
private fun valueItem(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    fallback: String,
    showInfo: Boolean = false,
    productKey: String = "",
    deviceKey: String = "",
    deviceName: String = ""
): SettingsItem.Value {
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    val resolvedProductKey = productKey.ifBlank { cachedTsl?.productKey ?: "" }
    // Editor, raw value and display all read from effectiveParams, so they agree on the injected
    // AC voltage.
    val effectiveParams = params.withRememberedAcOutputVoltage(
        context,
        resolvedProductKey,
        deviceKey,
        cachedTsl,
        resolvedCode
    )
    val editor = editorForCode(
        context,
        cachedTsl,
        resolvedCode,
        effectiveParams,
        resolvedProductKey,
        deviceName = deviceName
    )
    val raw = rawValue(effectiveParams, resolvedCode, fallback)
    // resolveV3000DisplayString returns null outside the V3000 template and for codes it does not
    // format, leaving those to displayValue.
    val display = resolveV3000DisplayString(
        resolvedProductKey,
        cachedTsl,
        resolvedCode,
        raw,
        deviceName = deviceName
    ) ?: displayValue(
        context,
        effectiveParams,
        cachedTsl,
        resolvedCode,
        fallback,
        resolvedProductKey,
        deviceName = deviceName
    )
    return SettingsItem.Value(label, display, raw, showInfo, resolvedCode, editor)
}

private fun Map<String, Any?>.withRememberedAcOutputVoltage(
    context: Context,
    productKey: String,
    deviceKey: String,
    cachedTsl: CachedTsl?,
    code: String
): Map<String, Any?> {
    // Applies only to AC output voltage codes with both a product key and a device key, since the
    // stored value is keyed by both.
    if (!isAcOutputVoltageSetting(code) || productKey.isBlank() || deviceKey.isBlank()) return this

    // A current option found in params is saved. When none matches, the saved value is used
    // instead.
    var value = currentAcOutputVoltageOption(code, optionsForCode(cachedTsl, code, this), this)?.value
    if (!value.isNullOrBlank()) {
        DevicePreferenceStore.setAcOutputVoltageRaw(context, productKey, deviceKey, value)
    }
    if (value == null) {
        value = DevicePreferenceStore.acOutputVoltageRaw(context, productKey, deviceKey)
    }
    // The remembered value is injected only when params lack the code, so a live value always
    // wins.
    if (!value.isNullOrBlank() && findValue(this, code) == null) {
        return this + (code to value)
    }
    return this
}

/**
 * Built only when the code or an alias exists in the TSL or in params.
 */
private fun valueItemIfSupported(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    fallback: String,
    showInfo: Boolean = false
): SettingsItem.Value? =
    if (supportsSettingCode(params, cachedTsl, code)) {
        valueItem(context, params, cachedTsl, label, code, fallback, showInfo)
    } else {
        null
    }

/**
 * Generic toggle: the resolved alias, checked from findBoolean, the raw value or "true"/"false",
 * and the localized TSL options or plain on/off.
 */
private fun toggleItem(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    showInfo: Boolean = false
): SettingsItem.Toggle {
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    val checked = findBoolean(params, resolvedCode) ?: false
    val raw = rawValue(params, resolvedCode, if (checked) "true" else "false")
    val options = localizedSettingOptions(
        context,
        cachedTsl?.productKey,
        code = resolvedCode,
        options = optionsForCode(cachedTsl, resolvedCode, params)
    ).ifEmpty {
        listOf(
            SettingOption(context.getString(R.string.settings_on), "true"),
            SettingOption(context.getString(R.string.settings_off), "false")
        )
    }
    return SettingsItem.Toggle(label, checked, raw, showInfo, resolvedCode, options)
}

private fun toggleItemIfSupported(
    context: Context,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String,
    showInfo: Boolean = false
): SettingsItem.Toggle? =
    if (supportsSettingCode(params, cachedTsl, code)) {
        toggleItem(context, params, cachedTsl, label, code, showInfo)
    } else {
        null
    }

/**
 * Value item for the E-Charger layouts. It uses the E-Charger editor, else the generic one. The
 * display comes from the E-Charger formatter for its voltage and power codes, else from
 * displayValue with an E-Charger default, and the raw fallback is product-specific.
 */
private fun eChargerValueItem(
    context: Context,
    productKey: String?,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Value {
    val resolvedCode = resolveExistingSettingCode(params, cachedTsl, code) ?: code
    // eChargerEditorForCode returns null outside the E-Charger template and for codes it does not
    // handle.
    val editor = eChargerEditorForCode(productKey, resolvedCode, params)
        ?: editorForCode(context, cachedTsl, resolvedCode, params)
    val resolvedLabel = resolveEChargerSettingLabel(context, resolvedCode, label)
    val display = formatECharger1200SettingDisplayValue(params, resolvedCode)
        ?: displayValue(
            context,
            params,
            cachedTsl,
            resolvedCode,
            eChargerSettingFallback(context, productKey, resolvedCode)
        )
    val raw = rawValue(params, resolvedCode, eChargerRawFallback(productKey, resolvedCode))
    return SettingsItem.Value(resolvedLabel, display, raw, code = resolvedCode, editor = editor)
}

/**
 * Built only when the TSL defines the code or an alias; params alone do not count.
 */
private fun eChargerValueItemIfSupported(
    context: Context,
    productKey: String?,
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    label: String,
    code: String
): SettingsItem.Value? =
    if (resolveExistingTslSettingCode(cachedTsl, code) != null) {
        eChargerValueItem(context, productKey, params, cachedTsl, label, code)
    } else {
        null
    }

/**
 * Formats E-Charger voltage codes with up to one decimal and "V", and its two limit codes as whole
 * watts. Examples: 14.40 gives "14.4V", 14.0 gives "14V", and 600.4 on charging_current_limit_iaos
 * gives "600W". Other codes or unreadable values give null.
 */
fun formatECharger1200SettingDisplayValue(params: Map<String, Any?>, code: String): String? {
    val identity = normalizeSettingIdentity(code)
    val (digits, unit) = when (identity) {
        normalizeSettingIdentity("charging_limit_voltage_iaos"),
        normalizeSettingIdentity("discharge_start_voltage_iaos"),
        normalizeSettingIdentity("discharge_limiting_voltage_iaos") -> 1 to "V"
        normalizeSettingIdentity("charging_current_limit_iaos"),
        normalizeSettingIdentity("discharge_limiting_current_iaos") -> 0 to "W"
        else -> return null
    }
    val number = findNumber(params, code)
        ?: rawValue(params, code, "").toDoubleOrNull()
        ?: return null
    val text = if (digits <= 0) number.roundToInt().toString() else formatCompactFixed(number, digits)
    return text + unit
}

/**
 * Fixed digits, then trailing zeros and a bare point trimmed: 14.50 gives "14.5", and 14.0 gives
 * "14".
 */
private fun formatCompactFixed(value: Double, digits: Int): String =
    formatFixed(value, digits).trimEnd('0').trimEnd('.')

// Maps device setting codes to editors, slider ranges and display strings
// for the E-Charger and V3000 templates.
private val V3000_VOLTAGE_SETTING_CODES = setOf(
    normalizeSettingIdentity("dc_charging_limit_voltage_xgd"),
    normalizeSettingIdentity("specifyDischaVoltage"),
    normalizeSettingIdentity("discharge_start_voltage_xgd")
)
/**
 * Ranges in raw units, used when neither TSL specs nor a TSL range exist for the code.
 */
private val V3000_VOLTAGE_FALLBACK_RANGE = RangeSpec(10f, 36f, 0.1f)
private val V3000_DC_INPUT_POWER_FALLBACK_RANGE = RangeSpec(0f, 1500f, 100f)
private val V3000_AC_OUTPUT_POWER_FALLBACK_RANGE = RangeSpec(0f, 2500f, 50f)
private val V3000_PCT_FULL_FALLBACK_RANGE = RangeSpec(0f, 100f, 1f)
private val V3000_PCT_FROM_10_FALLBACK_RANGE = RangeSpec(10f, 100f, 1f)
/**
 * Codes shown as whole percentages by resolveV3000DisplayString. The editors use the narrower sets
 * below.
 */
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
 * Off when the value is "0" or "false", or the label contains "off" or one of the listed
 * non-English terms. Because these are substring tests, "Off (50%)" also counts as off.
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
/**
 * Editors for the E-Charger template, sized by the battery voltage tier read from params. Charge
 * cutoff and start voltage get text inputs within tier bounds, the power limits get 50 W sliders,
 * and standby and battery code get options. Null for other products and codes.
 */
fun eChargerEditorForCode(
    productKey: String?,
    code: String,
    params: Map<String, Any?>
): SettingEditor? {
    if (!usesECharger1200Template(productKey)) {
        return null
    }

    val normalizedCode = normalizeSettingIdentity(code)
    // When no voltage can be read from params, the first tier in ECharger1200VoltageTiers is
    // assumed.
    val voltageTier = resolveECharger1200SettingTier(params)
        ?: ECharger1200VoltageTiers.first()
    // The 12V tier allows up to 800 W charging and 600 W output, while other tiers allow 1200 W
    // for both.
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

        // Charge cutoff bounds per tier: 24V gives 22..28.8, 48V gives 44..57.6, and other tiers
        // 11..14.4.
        normalizedCode == normalizeSettingIdentity("charging_limit_voltage_iaos") -> {
            val minVoltage = eChargerSettingVoltageMin(voltageTier)
            SettingEditor.TextInput(
                TextInputConfig(
                    min = minVoltage,
                    max = eChargerSettingVoltageMax(voltageTier),
                    step = 0.1f,
                    suffix = "V"
                )
            )
        }

        normalizedCode == normalizeSettingIdentity("discharge_start_voltage_iaos") -> {
            val minVoltage = eChargerDischargeStartVoltageMin(voltageTier)
            SettingEditor.TextInput(
                TextInputConfig(
                    min = minVoltage,
                    max = eChargerSettingVoltageMax(voltageTier),
                    step = 0.1f,
                    suffix = "V"
                )
            )
        }

        normalizedCode == normalizeSettingIdentity("charging_current_limit_iaos") -> {
            SettingEditor.Slider(
                SliderConfig(
                    min = 0f,
                    max = powerMaxWatts,
                    step = 50f,
                    suffix = "W"
                )
            )
        }

        normalizedCode == normalizeSettingIdentity("discharge_limiting_current_iaos") -> {
            SettingEditor.Slider(
                SliderConfig(
                    min = 0f,
                    max = maxWatts,
                    step = 50f,
                    suffix = "W"
                )
            )
        }

        // The 48V tier gets no editor, so the value is read-only; other tiers accept 30..60 V.
        normalizedCode == normalizeSettingIdentity("discharge_limiting_voltage_iaos") -> {
            if (voltageTier.label == "48V") {
                SettingEditor.None
            } else {
                SettingEditor.TextInput(
                    TextInputConfig(
                        min = 30f,
                        max = 60f,
                        step = 0.1f,
                        suffix = "V"
                    )
                )
            }
        }

        else -> null
    }
}
/**
 * Voltage sources in order: the nested host packet, the flat host voltage, then the charge cutoff
 * and discharge start settings.
 */
private fun resolveECharger1200SettingTier(params: Map<String, Any?>): ECharger1200VoltageTier? {
    val voltageFromAliyun = findNestedNumber(params, "host_packet_data_jdb", "host_packet_voltage")
        ?: findNumber(params, "host_packet_voltage")
        ?: findNumber(params, "charging_limit_voltage_iaos")
        ?: findNumber(params, "discharge_start_voltage_iaos")
    return resolveECharger1200VoltageTier(voltageFromAliyun)
}
/**
 * Minimum charge cutoff per tier.
 */
private fun eChargerSettingVoltageMin(tier: ECharger1200VoltageTier): Float {
    return when (tier.label) {
        "24V" -> 22f
        "48V" -> 44f
        else -> 11f
    }
}
/**
 * Minimum discharge start voltage per tier: 24V gives 20, 48V gives 44, and others 10.
 */
private fun eChargerDischargeStartVoltageMin(tier: ECharger1200VoltageTier): Float {
    return when (tier.label) {
        "24V" -> 20f
        "48V" -> 44f
        else -> 10f
    }
}
/**
 * Maximum settable voltage per tier, shared by charge cutoff and discharge start.
 */
private fun eChargerSettingVoltageMax(tier: ECharger1200VoltageTier): Float {
    return when (tier.label) {
        "24V" -> 28.8f
        "48V" -> 57.6f
        else -> 14.4f
    }
}
/**
 * Fixed standby options. Values are indices, and labels are shown as given.
 */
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
 * Raw fallback when params lack the code: "1" for battery code, "0" for standby and the power
 * limits, and the placeholder for every other code and every other product.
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
/**
 * Display fallback: standby "0" shows its option label "24Hour", battery code shows "1", power
 * codes show "0W" and voltage codes the placeholder.
 */
private fun eChargerSettingFallback(context: Context, productKey: String?, code: String): String {
    if (!usesECharger1200Template(productKey)) {
        return MAIN_UI_PLACEHOLDER
    }
    val rawValue = eChargerRawFallback(productKey, code)
    return when {
        normalizeSettingIdentity(code) == normalizeSettingIdentity("device_standy_times_as") -> {
            eChargerStandbyOptions().find { it.value == rawValue }?.label ?: rawValue
        }
        normalizeSettingIdentity(code) == normalizeSettingIdentity("battery_coding_us") -> rawValue
        isECharger1200PowerSettingCode(code) -> "0W"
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
/**
 * Voltage slider in raw units, with a display scale and one decimal. The range comes from the TSL,
 * else 10..36 step 0.1.
 */
private fun v3000VoltageSliderConfig(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: V3000_VOLTAGE_FALLBACK_RANGE
    return SliderConfig(
        min = spec.min,
        max = spec.max,
        step = spec.step,
        suffix = "V",
        displayScale = v3000ValueDisplayScale(cachedTsl, code),
        displayFractionDigits = 1,
        helperText = context.getString(R.string.v3000_voltage_precision_tip)
    )
}
/**
 * DC input power slider, with a fallback range of 0..1500 step 100.
 */
private fun v3000DcInputPowerSliderConfig(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: V3000_DC_INPUT_POWER_FALLBACK_RANGE
    return SliderConfig(
        min = spec.min,
        max = spec.max,
        step = spec.step,
        suffix = "W",
        displayScale = v3000ValueDisplayScale(cachedTsl, code),
        displayFractionDigits = 0,
        helperText = context.getString(R.string.v3000_dc_input_power_precision_tip)
    )
}
/**
 * AC output power slider, with a fallback range of 0..2500 step 50.
 */
private fun v3000AcOutputPowerSliderConfig(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: V3000_AC_OUTPUT_POWER_FALLBACK_RANGE
    return SliderConfig(
        min = spec.min,
        max = spec.max,
        step = spec.step,
        suffix = "W",
        displayScale = v3000ValueDisplayScale(cachedTsl, code),
        displayFractionDigits = 0,
        helperText = context.getString(R.string.v3000_ac_output_power_precision_tip)
    )
}
/**
 * Percent slider with a caller-chosen fallback range and whole-number display.
 */
private fun v3000PercentSliderConfig(
    cachedTsl: CachedTsl?,
    code: String,
    fallback: RangeSpec
): SliderConfig {
    val spec = rangeForCode(cachedTsl, code) ?: fallback
    return SliderConfig(
        min = spec.min,
        max = spec.max,
        step = spec.step,
        suffix = "%",
        displayScale = v3000ValueDisplayScale(cachedTsl, code),
        displayFractionDigits = 0
    )
}
/**
 * Slider editors for V3000 codes; the first matching group wins. The groups are voltage, DC input
 * power, AC output power, AC charge cutoff (0..100), AC charging speed (10..100), H8 capacity
 * codes, then screen and key brightness. Other codes give null.
 */
fun v3000EditorForCode(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String,
    productKey: String? = cachedTsl?.productKey,
    productName: String? = null,
    deviceName: String? = null
): SettingEditor? {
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
        normalizedCode in V3000_AC_CHARGING_SPEED_CODES ->
            SettingEditor.Slider(v3000PercentSliderConfig(cachedTsl, code, V3000_PCT_FROM_10_FALLBACK_RANGE))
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
/**
 * Display text for V3000 codes, from the raw value times the display scale. Examples on integer
 * properties: "2450" on a voltage code gives "24.5V", "150000" on a power limit gives "1500W", and
 * "8050" on a percent code gives "80%" after truncation. Null for other products and codes and for
 * blank or non-numeric values.
 */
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
    val number = rawValue.toFloatOrNull() ?: return null
    val normalizedCode = normalizeSettingIdentity(code)
    val scale = v3000ValueDisplayScale(cachedTsl, code)
    return when {
        normalizedCode in V3000_VOLTAGE_SETTING_CODES ->
            "%.1fV".format(Locale.US, number * scale)
        normalizedCode in V3000_DC_INPUT_POWER_LIMIT_CODES ->
            "${(number * scale).toInt()}W"
        normalizedCode in V3000_AC_OUTPUT_POWER_LIMIT_CODES ->
            "${(number * scale).toInt()}W"
        normalizedCode in V3000_PERCENT_SETTING_CODES ->
            "${(number * scale).toInt()}%"
        usesH8Template(productKey, productName, deviceName) &&
            normalizedCode in H8_CAPACITY_PERCENT_SETTING_CODES ->
            "${(number * scale).toInt()}%"
        else -> null
    }
}

/**
 * Generic editor choice; the first match wins. The order is E-Charger editor, V3000 editor, DC
 * output V/A text input, percentage slider, options, numeric slider and date text input. After
 * those come numeric text input with the spec unit, text input for TEXT, else none. The E-Charger
 * check uses the TSL's product key, not the productKey argument.
 */
private fun editorForCode(
    context: Context,
    cachedTsl: CachedTsl?,
    code: String,
    params: Map<String, Any?>,
    productKey: String? = cachedTsl?.productKey,
    productName: String? = null,
    deviceName: String? = null
): SettingEditor {
    eChargerEditorForCode(cachedTsl?.productKey, code, params)?.let { return it }
    v3000EditorForCode(context, cachedTsl, code, productKey, productName, deviceName)?.let { return it }
    // Options are localized before the range is derived, so rangeFromOptions sees the same values
    // the editor offers.
    val options = localizedSettingOptions(context, productKey, productName, deviceName, code, optionsForCode(cachedTsl, code, params))
    val range = rangeForCode(cachedTsl, code, options)
    val property = propertyByCode(cachedTsl, code)
    val dataType = property?.dataType?.uppercase().orEmpty()

    return when {
        isDcOutputTextInputSetting(code) && dataType in setOf("INT", "FLOAT", "DOUBLE") && range != null ->
            SettingEditor.TextInput(
                TextInputConfig(range.min, range.max, range.step, range.suffix)
            )
        // Example: lower_discharge_limit_us without specs gets options 0..50 step 5.
        // rangeFromOptions gives 0..50 step 5 with no suffix, and the "%" labels make it a
        // percentage slider with suffix "%".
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
        dataType in setOf("INT", "FLOAT", "DOUBLE") || dataType == "DATE" -> SettingEditor.TextInput(
            TextInputConfig(suffix = property?.specsJson?.let(::extractUnit).orEmpty())
        )
        dataType == "TEXT" -> SettingEditor.TextInput(TextInputConfig(textMode = true))
        else -> SettingEditor.None
    }
}

/**
 * Codes edited by typing a value within the range rather than by slider.
 */
private fun isDcOutputTextInputSetting(code: String): Boolean {
    return normalizeSettingIdentity(code) in setOf(
        normalizeSettingIdentity("dc_output_v_iaos"),
        normalizeSettingIdentity("dc_output_a_iaos")
    )
}

/**
 * Localizes each option label, then keeps the first option per normalized value, so "1" and "1.0"
 * collapse into one.
 */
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

/**
 * "off" and never-like labels map to shared strings, and minute, hour and day labels are
 * reformatted. Everything else is returned trimmed.
 */
private fun localizePhysicalModelOptionLabel(context: Context, label: String): String {
    val cleanLabel = label.trim()
    return when {
        cleanLabel.equals("off", ignoreCase = true) -> context.getString(R.string.settings_off)
        isNeverLikeLabel(cleanLabel) -> context.getString(R.string.common_never)
        else -> formatDynamicOptionLabel(context, cleanLabel) ?: cleanLabel
    }
}

/**
 * Matched after trimming and lowercasing against a fixed multilingual list.
 */
private fun isNeverLikeLabel(label: String): Boolean {
    val normalized = label.trim().lowercase()
    return normalized in setOf(
        "never", "forever", "permanent", "永不", "永久", "从不", "從不", "從來沒有",
        "決してしない", "なし", "jamais", "nie", "niemals", "안 함", "절대로",
        "nunca", "asla", "никогда", "nooit", "aldri"
    )
}

/**
 * A setting is a percentage when its range suffix is "%", an option label contains "%", or its
 * exact code is listed. The code is not normalized here.
 */
private fun isPercentageSetting(code: String, range: RangeSpec?, options: List<SettingOption>): Boolean {
    if (range?.suffix == "%") return true
    if (options.any { it.label.contains("%") }) return true
    return code in percentageSettingFallbackCodes()
}

/**
 * The range suffix, else "%" when option labels show percentages, else none.
 */
private fun sliderSuffix(range: RangeSpec, options: List<SettingOption>): String {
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

/**
 * A value from params is normalized. Without one, the fallback is stripped to digits, dots and
 * minus signs, or kept whole when that leaves nothing. Examples: "12.5V" gives "12.5", "0W" gives
 * "0", and "Off" stays "Off".
 */
private fun rawValue(params: Map<String, Any?>, code: String, fallback: String): String {
    val raw = findValue(params, code)
    return raw?.let(::normalizeRawString) ?: fallback.filter { it.isDigit() || it == '.' || it == '-' }.ifBlank { fallback }
}

/**
 * Any value other than a true reading shows falseText, including a missing value.
 */
private fun boolDisplay(params: Map<String, Any?>, code: String, trueText: String, falseText: String): String =
    if (findBoolean(params, code) == true) trueText else falseText

/**
 * Display text for a code. Special values (remaining times and never-like text) come first, then
 * the option label for the raw value, and a missing raw value shows the fallback. Otherwise
 * numbers are formatted as temperatures when the unit or code says so, else to the range step's
 * digits. The unit is appended once. Example: raw "3.456" with step 0.1 and unit "V" gives "3.5V".
 */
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
    // Raw text is normalized, so 2.0 reads "2" and matches an option value of "2".
    val raw = findValue(params, code)?.let(::normalizeRawString)
    if (!raw.isNullOrBlank()) {
        formatSpecialValue(context, code, raw)?.let { return it }
    }

    val options = optionsForCode(cachedTsl, code, params)
    optionLabelForRaw(context, productKey, productName, deviceName, code, options, raw)?.takeIf { it.isNotBlank() }?.let { return it }

    if (raw.isNullOrBlank()) {
        if (isNeverLikeLabel(fallback)) return context.getString(R.string.common_never)
        return formatDynamicOptionLabel(context, fallback) ?: fallback
    }
    val property = propertyByCode(cachedTsl, code)
    val range = rangeForCode(cachedTsl, code, options)
    // The unit comes from the spec's unit, else the range suffix, and is appended only when the
    // text does not already end with it.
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
    return if (unit.isNotBlank() && !formattedNumber.endsWith(unit)) "$formattedNumber$unit" else formattedNumber
}

/**
 * Remaining times are minutes and become "1h30min" style text.
 */
private fun formatSpecialValue(context: Context, code: String, rawValue: String): String? = when (code) {
    "remain_time", "remain_charging_time" -> rawValue.toDoubleOrNull()?.let { formatDuration(it) }
    else -> if (isNeverLikeLabel(rawValue)) context.getString(R.string.common_never) else null
}

/**
 * Options come from the TSL specs, else from the built-in list for a few codes. AC output voltage
 * codes are then narrowed to the device's voltage class.
 */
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
    // Lists of three or fewer options are kept whole, and if filtering removes every option the
    // original list is returned.
    if (!isAcOutputVoltageSetting(code) || options.size <= 3) return options

    val currentVariant = resolveAcVoltageVariant(code, options, params) ?: return options

    return options.filter { option ->
        optionVoltageVariant(option) == currentVariant
    }.ifEmpty { options }
}

/**
 * Exact names, or any code starting with ac_output_voltage_, compared lowercased.
 */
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
        // Example: 120 gives LOW and 230 gives HIGH. A reading of 160, or of 0, gives null at
        // once, without consulting the region.
        return when {
            voltage in 1.0..150.0 -> AcVoltageVariant.LOW
            voltage >= 180.0 -> AcVoltageVariant.HIGH
            else -> null
        }
    }

    // Region key na maps to low and cn or eu to high. Other or missing regions give null.
    return when (SessionStore.region?.key?.lowercase()) {
        "na" -> AcVoltageVariant.LOW
        "cn", "eu" -> AcVoltageVariant.HIGH
        else -> null
    }
}

/**
 * Searches for the selected option: each alias's value, then any nested ac_output_voltage, then a
 * numeric voltage matched against labels or values.
 */
private fun currentAcOutputVoltageOption(
    code: String,
    options: List<SettingOption>,
    params: Map<String, Any?>
): SettingOption? {
    for (candidate in candidateCodesFor(code)) {
        matchedSettingOption(options, findValue(params, candidate))?.let { return it }
    }
    matchedSettingOption(options, findNestedValue(params, "ac_output_voltage"))?.let { return it }

    val nestedVoltage = findNestedNumber(params, "ac_data_output_hm", "ac_output_voltage")
        ?: findNumber(params, "ac_output_voltage")
    return matchedAcVoltageOption(options, nestedVoltage ?: return null)
}

/**
 * Matches by normalized value or, ignoring case, by label. Blank input matches nothing.
 */
private fun matchedSettingOption(options: List<SettingOption>, rawValue: Any?): SettingOption? {
    val raw = normalizeRawString(rawValue).trim()
    if (raw.isBlank()) return null
    return options.firstOrNull { option ->
        normalizeRawString(option.value) == raw || option.label.equals(raw, ignoreCase = true)
    }
}

/**
 * Prefers a label whose first number equals the rounded voltage, then a value equal to the
 * voltage, so 229.6 matches a "230V" label.
 */
private fun matchedAcVoltageOption(options: List<SettingOption>, voltage: Double): SettingOption? {
    if (voltage <= 0.0) return null
    val voltageInt = voltage.roundToInt()
    return options.firstOrNull { option ->
        extractFirstInt(option.label) == voltageInt
    } ?: options.firstOrNull { option ->
        option.value.toDoubleOrNull()?.let { value -> abs(value - voltage) < 0.0001 } == true
    }
}

// Small numbers are option indices (0-2 low, 3-5 high); larger ones are volts.
private fun optionVoltageVariant(option: SettingOption): AcVoltageVariant? {
    // The label's number is tried before the value: "230V" gives HIGH, a label without digits and
    // value "1" gives LOW, and the value 160 gives null.
    val value = extractFirstInt(option.label) ?: option.value.toIntOrNull() ?: return null
    return when {
        value in 0..2 -> AcVoltageVariant.LOW
        value in 3..5 -> AcVoltageVariant.HIGH
        value in 90..150 -> AcVoltageVariant.LOW
        value >= 180 -> AcVoltageVariant.HIGH
        else -> null
    }
}


/**
 * Last-resort options list for known controls whose `specs` is missing from the catalog.
 * Unknown codes get an empty list.
 */
private fun fallbackOptionsForCode(code: String): List<SettingOption> = when (code) {
    // SOC percentages 30..100, 10% steps.
    "ups_start_charge_value_as" -> (30..100 step 10).map { SettingOption(label = "$it%", value = it.toString()) }

    // SOC percentages 0..50, 5% steps.
    "lower_discharge_limit_us" -> (0..50 step 5).map { SettingOption(label = "$it%", value = it.toString()) }

    // SOC percentages 50..100, 5% steps.
    "upper_discharge_limit_us" -> (50..100 step 5).map { SettingOption(label = "$it%", value = it.toString()) }

    // SOC percentages 30..100, 10% steps.
    "ac_charge_stop_value_iaos" -> (30..100 step 10).map { SettingOption(label = "$it%", value = it.toString()) }

    // Integers 2..6 with no unit suffix.
    "noastime_io" -> listOf(
        SettingOption(label = "2", value = "2"),
        SettingOption(label = "3", value = "3"),
        SettingOption(label = "4", value = "4"),
        SettingOption(label = "5", value = "5"),
        SettingOption(label = "6", value = "6"),
    )

    else -> emptyList()
}

// ── TSL helpers ────────────────────────────────────────────────────────────

private val propertyIndexCache: MutableMap<CachedTsl, Map<String, CachedModelBasic>> = HashMap()

/**
 * Per-[CachedTsl] lowercase-key index over [CachedTsl.properties], built once and cached.
 * The first property with a given code wins; properties without a code are skipped.
 */
private fun propertyIndexFor(cachedTsl: CachedTsl): Map<String, CachedModelBasic> {
    propertyIndexCache[cachedTsl]?.let { return it }
    val properties = cachedTsl.properties
    val index = HashMap<String, CachedModelBasic>(properties.size * 2)
    for (basic in properties) {
        val key = basic.code?.lowercase(Locale.ROOT) ?: continue
        if (key.isEmpty() || index.containsKey(key)) continue
        index[key] = basic
    }
    propertyIndexCache[cachedTsl] = index
    return index
}

/**
 * Lookup is by lowercased code. A null TSL or an empty code gives null.
 */
private fun propertyByCode(cachedTsl: CachedTsl?, code: String): CachedModelBasic? {
    if (cachedTsl == null) return null
    if (code.isEmpty()) return null
    return propertyIndexFor(cachedTsl)[code.lowercase(Locale.ROOT)]
}

/**
 * Accepts specs as an array of option objects, a delimited string or an object. Malformed JSON
 * gives no options.
 */
private fun parseSettingOptions(specsJson: String): List<SettingOption> {
    val parsed = runCatching { sharedGson.fromJson(specsJson, JsonElement::class.java) }.getOrNull()
        ?: return emptyList()
    return when {
        parsed.isJsonArray -> parseOptionsFromArray(parsed.asJsonArray)
        parsed.isJsonPrimitive -> parseOptionsFromDelimitedString(parsed.asString)
        parsed.isJsonObject -> parseOptionsFromObject(parsed.asJsonObject)
        else -> emptyList()
    }
}

/**
 * The label comes from "name" or "desc" and the value from "value". Non-object elements and
 * entries lacking either are skipped, and numeric values become their text.
 */
private fun parseOptionsFromArray(arr: JsonArray): List<SettingOption> = arr.mapNotNull { el ->
    val obj = el.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
    val label = obj.get("name")?.asString ?: obj.get("desc")?.asString ?: return@mapNotNull null
    val value = obj.get("value")?.asString ?: return@mapNotNull null
    SettingOption(label, value)
}

private fun parseOptionsFromObject(obj: JsonObject): List<SettingOption> {
    // Try enumeration paths first.
    obj.getAsJsonArray("specs")?.let { arr ->
        parseOptionsFromArray(arr).takeIf { it.isNotEmpty() }?.let { return it }
    }
    obj.getAsJsonArray("enum")?.let { arr ->
        parseOptionsFromArray(arr).takeIf { it.isNotEmpty() }?.let { return it }
    }
    // Example of the string form: "0~Off,1~On" becomes options Off with value 0 and On with value
    // 1.
    obj.get("specs")?.takeIf { it.isJsonPrimitive }?.asString?.let { raw ->
        parseOptionsFromDelimitedString(raw).takeIf { it.isNotEmpty() }?.let { return it }
    }
    obj.get("enum")?.takeIf { it.isJsonPrimitive }?.asString?.let { raw ->
        parseOptionsFromDelimitedString(raw).takeIf { it.isNotEmpty() }?.let { return it }
    }
    // Range-shaped objects are expanded into stepped options; anything else is read as a
    // key/value enumeration.
    if (looksLikeRangeSpec(obj)) {
        return parseOptionsFromRange(obj)
    }
    return parseOptionsFromKeyValueObject(obj)
}

/**
 * Each primitive, non-boolean entry becomes an option with the entry's value as label and its key
 * as value: {"0":"Off","1":"On"} gives Off=0 and On=1. Nested objects, arrays and blank keys are
 * skipped.
 */
private fun parseOptionsFromKeyValueObject(obj: JsonObject): List<SettingOption> =
    obj.entrySet().mapNotNull { (key, value) ->
        if (!value.isJsonPrimitive || value.asJsonPrimitive.isBoolean) return@mapNotNull null
        val rawValue = value.asString ?: return@mapNotNull null
        if (key.isBlank()) return@mapNotNull null
        SettingOption(label = rawValue, value = key)
    }

/**
 * Each comma token "value~label" becomes an option, so "2~Fast" gives label Fast and value 2.
 * Tokens without a tilde, with the tilde at either end, or with a blank side are dropped.
 */
private fun parseOptionsFromDelimitedString(raw: String): List<SettingOption> = raw
    .split(",")
    .mapNotNull { token ->
        val t = token.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val split = t.indexOf('~')
        if (split <= 0 || split >= t.lastIndex) return@mapNotNull null
        val label = t.substring(0, split).trim()
        val value = t.substring(split + 1).trim()
        if (label.isBlank() || value.isBlank()) return@mapNotNull null
        SettingOption(label = value, value = label)
    }

/**
 * Expands min..max by step into options. Example: min 10, max 12, step 0.5 and unit "V" give 10V,
 * 10.5V, 11V, 11.5V and 12V. A missing or non-positive step gives no options.
 */
private fun parseOptionsFromRange(obj: JsonObject): List<SettingOption> {
    val min = obj.get("min")?.asString?.toDoubleOrNull() ?: return emptyList()
    val max = obj.get("max")?.asString?.toDoubleOrNull() ?: return emptyList()
    val step = obj.get("step")?.asString?.toDoubleOrNull()?.takeIf { it > 0.0 } ?: return emptyList()
    val unit = obj.get("unit")?.asString ?: ""
    val digits = fractionalDigitsForStep(step)
    val out = mutableListOf<SettingOption>()
    var i = 0
    // At most 300 options are generated.
    while (out.size < 300) {
        val v = min + i * step
        // Half a step of slack keeps max as the last option despite floating-point drift, so a
        // value that sums to just over 12 is still included.
        if (v > max + step / 2.0) break
        val v2 = formatValueForStep(v, digits)
        out.add(SettingOption(label = if (unit.isNotBlank()) v2 + unit else v2, value = v2))
        i += 1
    }
    return out
}

/**
 * A JsonObject is "range-shaped" when it carries both `min` and `max`. Anything else is treated
 * as a key/value enumeration by [parseOptionsFromObject].
 */
private fun looksLikeRangeSpec(obj: JsonObject): Boolean =
    obj.has("min") && obj.has("max")

/**
 * Zero digits round to an integer. Otherwise fixed digits with trailing zeros trimmed: 10.50 with
 * 1 digit gives "10.5", and 10.0 gives "10".
 */
private fun formatValueForStep(value: Double, digits: Int): String {
    if (digits <= 0) return value.roundToInt().toString()
    return formatFixed(value, digits).trimEnd('0').trimEnd('.')
}

// ── Range parser ───────────────────────────────────────────────────────────

private fun rangeForCode(
    cachedTsl: CachedTsl?,
    code: String,
    options: List<SettingOption> = emptyList(),
): RangeSpec? = propertyByCode(cachedTsl, code)?.specsJson?.let { specsJson ->
    parseRangeFromSpecsJson(specsJson) ?: rangeFromOptions(options) ?: fallbackRangeForCode(code)
} ?: rangeFromOptions(options) ?: fallbackRangeForCode(code)

/**
 * Reads min and max (or minimum and maximum) from the object, or from the first object in an
 * array. A missing bound gives null, a missing or non-positive step becomes 1, and a missing unit
 * becomes blank.
 */
private fun parseRangeFromSpecsJson(specsJson: String): RangeSpec? {
    val parsed = runCatching { sharedGson.fromJson(specsJson, JsonElement::class.java) }.getOrNull() ?: return null
    val obj = when {
        parsed.isJsonObject -> parsed.asJsonObject
        parsed.isJsonArray -> parsed.asJsonArray.firstOrNull { it.isJsonObject }?.asJsonObject
        else -> null
    } ?: return null
    val min = obj.readNumber("min", "minimum") ?: return null
    val max = obj.readNumber("max", "maximum") ?: return null
    val step = obj.readNumber("step")?.takeIf { it > 0f } ?: 1f
    val unit = obj.get("unit")?.takeIf { !it.isJsonNull }?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    return RangeSpec(min = min, max = max, step = step, suffix = unit)
}

/**
 * Accepts numbers or numeric strings and tries the names in order; the first readable one wins.
 */
private fun JsonObject.readNumber(vararg names: String): Float? = names.firstNotNullOfOrNull { name ->
    val it = get(name) ?: return@firstNotNullOfOrNull null
    if (it.isJsonNull || !it.isJsonPrimitive) return@firstNotNullOfOrNull null
    val p = it.asJsonPrimitive
    when {
        p.isNumber -> p.asNumber.toFloat()
        p.isString -> p.asString.trim().toFloatOrNull()
        else -> null
    }
}

/**
 * Derives a range from numeric option values: the min, the max and the smallest gap. Example: 0,
 * 5, 10 and 20 give 0..20 step 5. Fewer than two distinct numbers give null.
 */
private fun rangeFromOptions(options: List<SettingOption>): RangeSpec? {
    val nums = options.mapNotNull { it.value.toFloatOrNull() }.distinct().sorted()
    if (nums.size < 2) return null
    val min = nums.first()
    val max = nums.last()
    val deltas = nums.zipWithNext { a, b -> b - a }.filter { it > 0f }
    val step = deltas.minOrNull() ?: return null
    return RangeSpec(min = min, max = max, step = step, suffix = "")
}


/**
 * Walks Gson's generic parse of a struct's specs. Every map with a non-blank "code" records its
 * name, unit, id and options, and the walk continues into its "specs". A later map with the same
 * code overwrites the earlier one. Numbers parse as Double, so an option value of 1 becomes "1.0"
 * here.
 */
private fun parseNestedSpecInfoMap(specsJson: String): Map<String, NestedSpecInfo> {
    val root = runCatching { sharedGson.fromJson(specsJson, Any::class.java) }.getOrNull() ?: return emptyMap()
    val result = linkedMapOf<String, NestedSpecInfo>()
    fun walk(node: Any?) {
        when (node) {
            is Map<*, *> -> {
                val code = node["code"] as? String
                if (!code.isNullOrBlank()) {
                    val rawSpecs = node["specs"] as? List<*>
                    val options = rawSpecs?.mapNotNull { specAny ->
                        val specMap = specAny as? Map<*, *> ?: return@mapNotNull null
                        val name = specMap["name"] as? String ?: return@mapNotNull null
                        val value = specMap["value"] ?: return@mapNotNull null
                        SettingOption(name, value.toString())
                    } ?: emptyList()
                    val nestedName = (node["name"] as? String).orEmpty()
                    val nestedUnit = (node["unit"] as? String).orEmpty()
                    val nestedId = extractInt(node["id"])
                    result[code] = NestedSpecInfo(
                        code = code,
                        name = nestedName,
                        unit = nestedUnit,
                        options = options,
                        id = nestedId
                    )
                }
                walk(node["specs"])
            }
            is List<*> -> node.forEach(::walk)
            else -> Unit
        }
    }
    // Walking from the root records codes at any depth, including members of nested structs.
    walk(root)
    return result
}

// ========== 基础解析方法 ==========

private fun fallbackRangeForCode(code: String): RangeSpec? {
    // Built-in ranges for a few codes, matched exactly and case-sensitively, used after specs and
    // options fail.
    return when (code) {
        "ac_charging_power_ios" -> RangeSpec(min = 0f, max = 100f, step = 10f, suffix = "%")
        "discharge_limit_percent_ios" -> RangeSpec(min = 0f, max = 50f, step = 5f, suffix = "%")
        "lower_discharge_limit_us" -> RangeSpec(min = 0f, max = 50f, step = 5f, suffix = "%")
        "upper_discharge_limit_us" -> RangeSpec(min = 50f, max = 100f, step = 5f, suffix = "%")
        "ups_start_charge_value_as" -> RangeSpec(min = 30f, max = 100f, step = 10f, suffix = "%")
        "ac_charge_stop_value_iaos" -> RangeSpec(min = 30f, max = 100f, step = 10f, suffix = "%")
        "charge_limit_percent_ios" -> RangeSpec(min = 50f, max = 100f, step = 5f, suffix = "%")
        "machine_btn_light_us" -> RangeSpec(min = 0f, max = 100f, step = 20f, suffix = "%")
        "machine_screen_light_us" -> RangeSpec(min = 0f, max = 4f, step = 1f, suffix = "")
        "dc_output_v_iaos" -> RangeSpec(min = 12f, max = 40f, step = 0.1f, suffix = "V")
        "dc_output_a_iaos" -> RangeSpec(min = 1f, max = 25f, step = 1f, suffix = "A")
        else -> null
    }
}

/**
 * Default display for a missing value: the first option's label, else the range minimum with its
 * suffix, else "off" for BOOL, else the placeholder.
 */
private fun defaultSettingFallback(
    context: Context,
    property: CachedModelBasic,
    cachedTsl: CachedTsl?,
    params: Map<String, Any?> = emptyMap()
): String {
    val code = property.code.orEmpty()
    val options = optionsForCode(cachedTsl, code, params)
    if (options.isNotEmpty()) {
        val fallbackValue = options.first().value
        return optionLabelForRaw(context, cachedTsl?.productKey, code = code, options = options, rawValue = fallbackValue)
            ?: options.first().label
    }
    val range = rangeForCode(cachedTsl, code, options)
    return when {
        range != null -> {
            val v = normalizeRawString(range.min)
            if (range.suffix.isNotBlank()) "$v${range.suffix}" else v
        }
        property.dataType.orEmpty().uppercase() == "BOOL" -> context.getString(R.string.settings_off)
        else -> MAIN_UI_PLACEHOLDER
    }
}

/**
 * The "unit" of a specs object. Other shapes and malformed JSON give a blank string.
 */
private fun extractUnit(specsJson: String): String {
    val element = runCatching {
        sharedGson.fromJson(specsJson, JsonElement::class.java)
    }.getOrNull() ?: return ""
    return if (element.isJsonObject) {
        element.asJsonObject.get("unit")?.asString.orEmpty()
    } else ""
}

/**
 * True when the AC input struct's specs declare an L1 frequency alias, or when the struct value
 * carries one.
 */
private fun v3000AcInputHasFrequency(params: Map<String, Any?>, cachedTsl: CachedTsl?): Boolean {
    val acInputCode = resolveSettingCode(params, cachedTsl, "ac_data_input_hm_io") ?: "ac_data_input_hm_io"
    val acInputProperty = propertyByCode(cachedTsl, acInputCode)
    val nestedSpecMap = acInputProperty?.specsJson?.let { parseNestedSpecInfoMap(it) }.orEmpty()
    val hasSpec = candidateCodesFor("l1_ac_input_frequency_io").any { candidate ->
        nestedSpecMap.keys.any { it.equals(candidate, true) }
    }
    if (hasSpec) return true
    return candidateCodesFor("l1_ac_input_frequency_io").any { candidate ->
        findNestedRawValue(params, acInputCode, candidate) != null
    }
}

// 原始值按 0.01 缩放
private fun v3000ScaleNumberRaw(rawValue: Any?): Double? {
    // Example: 2450 and "2450" both give 24.5, and non-numeric input gives null.
    return when (rawValue) {
        is Number -> rawValue.toDouble() / 100.0
        is String -> rawValue.trim().toDoubleOrNull()?.div(100.0)
        else -> null
    }
}

private fun findV3000ScaledNumber(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): Double? {
    // Resolves the alias before reading and scaling the flat value.
    val resolved = resolveSettingCode(params, cachedTsl, code) ?: code
    return v3000ScaleNumberRaw(findValue(params, resolved))
}

/**
 * Exact recursive key search first, then the resolved flat code. Either result is scaled by 0.01.
 */
private fun findV3000StatsEnergyValue(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    key: String
): Double? {
    return v3000ScaleNumberRaw(findExactParamValue(params, key))
        ?: findV3000ScaledNumber(params, cachedTsl, key)
}

/**
 * Returns the scaled value of the first alias present in the parent with a non-null value. A
 * parent that is neither a map nor a JSON object gives null.
 */
private fun findV3000ScaledNestedNumber(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    parentCode: String,
    childCode: String
): Double? {
    val resolved = resolveSettingCode(params, cachedTsl, parentCode) ?: parentCode
    val parentObj = findValue(params, resolved) ?: return null
    val parentMap = parentObj.asLooseMap()
    for (key in candidateCodesFor(childCode)) {
        val value = parentMap.entries.firstOrNull { it.key.equals(key, true) }?.value ?: continue
        return v3000ScaleNumberRaw(value)
    }
    return null
}

/**
 * Converts the first value findValue finds. A non-numeric string gives null without trying later
 * keys.
 */
private fun findNumber(params: Map<String, Any?>, vararg keys: String): Double? {
    return when (val raw = findValue(params, *keys)) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull()
        else -> null
    }
}

private fun findResolvedNumber(params: Map<String, Any?>, cachedTsl: CachedTsl?, code: String): Double? {
    val resolved = resolveSettingCode(params, cachedTsl, code)
    return findNumber(params, resolved ?: code)
}

/**
 * Resolves the parent alias, then returns the first child alias with a non-null value, converted
 * to a number when possible.
 */
private fun findResolvedNestedNumber(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    parentCode: String,
    childCode: String
): Double? {
    val resolvedParent = resolveSettingCode(params, cachedTsl, parentCode) ?: parentCode
    val parentObj = findValue(params, resolvedParent) ?: return null
    val parentMap = parentObj.asLooseMap()
    candidateCodesFor(childCode).firstOrNull { key ->
        parentMap.entries.firstOrNull { it.key.equals(key, true) }?.value != null
    }?.let { key ->
        val value = parentMap.entries.firstOrNull { it.key.equals(key, true) }?.value
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }
    }
    return null
}

/**
 * Strings read true only for "true" (in any case) and "1". "on" and "yes" read false, not null.
 */
private fun findBoolean(params: Map<String, Any?>, vararg keys: String): Boolean? {
    val raw = findValue(params, *keys) ?: return null
    return when (raw) {
        is Boolean -> raw
        is Number -> raw.toInt() != 0
        is String -> raw.equals("true", true) || raw == "1"
        else -> null
    }
}

/**
 * The child key must match exactly, ignoring case, while the parent may match by substring through
 * findValue.
 */
private fun findNestedNumber(params: Map<String, Any?>, parentKey: String, childKey: String): Double? {
    val parentObj = findValue(params, parentKey) ?: return null
    val parentMap = parentObj.asLooseMap()
    val value = parentMap.entries.firstOrNull { it.key.equals(childKey, true) }?.value ?: return null
    return when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
}

private fun findNestedRawValue(params: Map<String, Any?>, parentKey: String, childKey: String): Any? {
    val parentObj = findValue(params, parentKey) ?: return null
    val parentMap = parentObj.asLooseMap()
    return parentMap.entries.firstOrNull { it.key.equals(childKey, true) }?.value
}

// 在所有一级值的嵌套对象中查找子键
private fun findNestedValue(params: Map<String, Any?>, childKey: String): Any? {
    for (nested in params.values) {
        val value = nested.asLooseMap().entries.firstOrNull { it.key.equals(childKey, true) }?.value
        if (value != null) return value
    }
    return null
}

// 先按键名精确匹配(忽略大小写)，再按包含匹配
private fun findValue(params: Map<String, Any?>, vararg keys: String): Any? {
    // Example: "ac_power" finds "AC_POWER" on the first pass. Without it, a key like
    // "l1_ac_power_io" matches on the second pass, and map iteration order decides among several
    // substring matches.
    for (key in keys) {
        val value = params.entries.firstOrNull { it.key.equals(key, true) }?.value
        if (value != null) return value
    }
    for (key in keys) {
        val value = params.entries.firstOrNull { it.key.contains(key, true) }?.value
        if (value != null) return value
    }
    return null
}

/**
 * Fixed connector prefixes map to ports 1, 2 and 3. Other codes take the first number captured by
 * a port pattern, or port 1.
 */
private fun extractPortIndex(code: String): Int {
    val normalized = code.lowercase()
    when {
        normalized.startsWith("dc5521") -> return 1
        normalized.startsWith("gx16mf1") -> return 2
        normalized.startsWith("gx16mf2") -> return 3
    }
    return PORT_INDEX_PATTERNS.firstNotNullOfOrNull { pattern ->
        pattern.find(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()
    } ?: 1
}

// ========== PV 和能量相关 ==========

private fun normalizePvMetricCode(code: String): String {
    // Lowercases, applies the prefix patterns in turn, trims separators, and falls back to the
    // lowercased code when nothing is left.
    val normalized = code.lowercase()
    return PV_PREFIX_REGEX.replace(
        GX16MF2_PREFIX_REGEX.replace(
            GX16MF1_PREFIX_REGEX.replace(
                DC5521_PREFIX_REGEX.replace(normalized, ""),
                ""
            ),
            ""
        ),
        ""
    ).let { LEADING_INDEX_PREFIX_REGEX.replace(it, "").trim('_', '-', ' ') }
        .ifBlank { normalized }
}

/**
 * Example: "ac_output_voltage" becomes "voltage". A code reduced to nothing keeps its lowercased
 * form.
 */
private fun normalizeEnergyMetricCode(code: String): String {
    val normalized = normalizePvMetricCode(code)
        .replace("ac_input_", "")
        .replace("ac_output_", "")
        .replace("dc_output_", "")
    return normalized.ifBlank { code.lowercase() }
}

// This file shows part 19 of 20 of the top-level declarations in DevicePanelMapper.kt.
// This part deals with PV and energy summary metrics, label resolution and loose JSON parsing.
// Members from other parts that this part uses:
//   private fun normalizeProductKeyIdentity(value: String): String
//   private fun isCelsiusUnit(unit: String, celsiusUnit: String): Boolean
//   private fun formatTemperatureValue(context: Context, number: Double, unit: String, code: String): String?
//   private fun formatFixed(value: Double, digits: Int): String
//   private fun propertyByCode(cachedTsl: CachedTsl?, code: String): CachedModelBasic?
//   private fun extractUnit(specsJson: String): String?
//   private fun findNestedValue(params: Map<String, *>, childKey: String): Any?
//   private fun findValue(params: Map<String, *>, vararg keys: String): Any?
//   private fun JsonElement.toLooseValue(): Any?
//   private fun normalizeRawString(value: Any?): String


private val e3800LfpProductIdentities = setOf(
    "vcedsfcdaacfd",
    "SYdYGESUd",
    "u3BXMpw6DLUj",
)

/**
 * Generic metric label. An L1, L2 or L3 token adds a phase prefix, and the base name follows the
 * first matching word, with power tested before voltage. Example: "l2_ac_output_power" gives "L2 "
 * plus the power label, and "inverter_fan_speed" gives "Inverter Fan Speed".
 */
private fun prettifyMetricName(context: Context, code: String): String {
    val lc = code.lowercase()
    val groupPrefix = when {
        Regex("(?:^|_)l1(?:_|$)").containsMatchIn(lc) -> "L1 "
        Regex("(?:^|_)l2(?:_|$)").containsMatchIn(lc) -> "L2 "
        Regex("(?:^|_)l3(?:_|$)").containsMatchIn(lc) -> "L3 "
        else -> ""
    }
    val isVoltage = lc.contains("voltage") || lc.endsWith("_v") || lc == "v"
    val base = when {
        lc.contains("power") -> context.getString(R.string.metric_power)
        isVoltage -> context.getString(R.string.metric_voltage)
        lc.contains("frequency") || lc.contains("hz") -> context.getString(R.string.metric_frequency)
        lc.contains("current") || lc.endsWith("_a") || lc == "a" -> context.getString(R.string.metric_current)
        lc.contains("temperature") || lc.contains("temp") -> context.getString(R.string.metric_temperature)
        lc.contains("energy") -> context.getString(R.string.metric_energy)
        lc.contains("state") || lc.contains("status") -> context.getString(R.string.metric_status)
        else -> code.split('_', '-', ' ')
            .filter { it.isNotBlank() }
            .joinToString(" ") { part ->
                part.replaceFirstChar { it.uppercase() }
            }
    }
    return groupPrefix + base
}

/**
 * Formats a reading, inferring the unit from the code when none is given. Energy and generation
 * words are tested before power, so "solar_panel_power_generation" gets kWh. Examples: 48.26 on
 * "pv1_voltage" gives "48.3Vdc", and 50 on "ac_input_frequency" gives "50Hz". Null gives the
 * placeholder, and non-numeric text shows as it is.
 */
private fun formatPvMetricValue(context: Context, rawValue: Any?, unit: String, code: String = ""): String {
    val num = when (rawValue) {
        is Number -> rawValue.toDouble()
        is String -> rawValue.toDoubleOrNull()
        null -> return MAIN_UI_PLACEHOLDER
        else -> null
    }
    if (num != null) {
        val lc = code.trim().lowercase()
        val celsius = context.getString(R.string.temp_celsius)
        val inferredUnitProvided = when {
            lc.contains("frequency") || lc.contains("hz") -> "Hz"
            lc.contains("power_factor") || lc.contains("pf") || lc.contains("factor") -> "PF"
            lc.contains("temperature") || lc.contains("temp") -> celsius
            lc.contains("current") || lc.endsWith("_a") || lc == "a" -> "A"
            lc.contains("energy") || lc.contains("generation") || lc.contains("total_energy") -> "kWh"
            lc.contains("power") -> "W"
            lc.contains("voltage") || lc.endsWith("_v") || lc == "v" -> if (lc.contains("ac")) "Vac" else "Vdc"
            else -> ""
        }
        val resolvedUnit = unit.trim().ifBlank { inferredUnitProvided }
        formatTemperatureValue(context, num, resolvedUnit, lc)?.let { return it }
        val normalizedUnit = when (resolvedUnit.uppercase()) {
            "VDC" -> "Vdc"
            "VAC", "V" -> if (lc.contains("ac")) "Vac" else "Vdc"
            "A" -> "A"
            "W" -> "W"
            "KWH" -> "kWh"
            "HZ" -> "Hz"
            "PF" -> "PF"
            else -> null
        } ?: if (isCelsiusUnit(resolvedUnit, celsius)) celsius else resolvedUnit
        val valueText = if (normalizedUnit.equals("PF", ignoreCase = true)) {
            formatFixed(num, 2)
        } else if (normalizedUnit.equals("Vdc", ignoreCase = true) || normalizedUnit.equals("A", ignoreCase = true)) {
            formatFixed(num, 1)
        } else if (num % 1.0 == 0.0) {
            num.roundToInt().toString()
        } else {
            formatFixed(num, 1)
        }
        return if (normalizedUnit.isBlank()) valueText else "$valueText$normalizedUnit"
    }
    val raw = normalizeRawString(rawValue)
    return if (raw.isBlank()) MAIN_UI_PLACEHOLDER else raw
}

/**
 * Sort order: power 0, voltage 1, frequency 2, current 3, temperature 4, other 10.
 */
private fun pvMetricSortOrder(code: String): Int {
    val lc = code.lowercase()
    return when {
        lc.contains("power") -> 0
        lc.contains("voltage") || lc.endsWith("_v") || lc == "v" -> 1
        lc.contains("frequency") || lc.contains("hz") -> 2
        lc.contains("current") || lc.endsWith("_a") || lc == "a" -> 3
        lc.contains("temperature") || lc.contains("temp") -> 4
        else -> 10
    }
}

private fun energyMetricSortOrder(code: String): Int = pvMetricSortOrder(code)

/**
 * Summary row for a single code. Null when the code does not resolve, its value is missing, or it
 * formats to the placeholder. Known totals use fixed labels; others use the TSL name or a
 * prettified code, localized.
 */
private fun buildPvSummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    code: String,
): PvDcMetricUiState? {
    val resolvedCode = resolveSettingCode(params, cachedTsl, code) ?: return null
    val value = findValue(params, resolvedCode) ?: return null
    val property = propertyByCode(cachedTsl, resolvedCode)
    val unit = property?.specsJson?.let { extractUnit(it) }.orEmpty()
    val valueText = formatPvMetricValue(context, value, unit, resolvedCode)
    if (valueText == MAIN_UI_PLACEHOLDER) {
        return null
    }
    val label = when (resolvedCode.lowercase()) {
        "total_energy", "pv_total_energy" -> context.getString(R.string.metric_total_energy)
        "tpsp", "total_power_since_power_on", "total_input_power" -> context.getString(R.string.metric_tpsp)
        "total_input_energy" -> context.getString(R.string.metric_total_energy)
        else -> {
            val propertyName = property?.name?.takeIf { it.isNotBlank() } ?: prettifyMetricName(context, resolvedCode)
            resolvePropertyLabel(context, resolvedCode, propertyName, cachedTsl?.productKey.orEmpty())
        }
    }
    return PvDcMetricUiState(
        label = label,
        value = valueText,
        code = resolvedCode,
    )
}

/**
 * Summary row that also searches one level of nesting. Unlike the other builders, it keeps
 * placeholder values.
 */
private fun buildEnergySummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    code: String,
): PvDcMetricUiState? {
    val resolvedCode = resolveSettingCode(params, cachedTsl, code) ?: return null
    val property = propertyByCode(cachedTsl, resolvedCode)
    val value = findValue(params, resolvedCode) ?: findNestedValue(params, resolvedCode) ?: return null
    val displayName = property?.name?.takeIf { it.isNotBlank() } ?: prettifyMetricName(context, resolvedCode)
    val label = resolvePropertyLabel(context, resolvedCode, displayName, cachedTsl?.productKey.orEmpty())
    val specs = property?.specsJson
    return PvDcMetricUiState(
        label = label,
        value = formatPvMetricValue(context, value, specs?.let { extractUnit(it) }.orEmpty(), resolvedCode),
        code = resolvedCode,
    )
}

/**
 * Summary row from the first candidate the TSL defines or, without a TSL, the first that params
 * hold. The label is the TSL name, else the given fallback, localized. Null when nothing resolves
 * or the value formats to the placeholder.
 */
private fun buildScopedSummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    candidates: List<String>,
    fallbackLabel: String,
): PvDcMetricUiState? {
    val resolvedCode = resolveStrictMetricCode(
        params = params,
        cachedTsl = cachedTsl,
        candidates = candidates,
    ) ?: return null
    val property = propertyByCode(cachedTsl, resolvedCode)
    val value = findValue(params, resolvedCode)
        ?: findNestedValue(params, resolvedCode)
        ?: return null
    val label = property?.name?.takeIf { it.isNotBlank() } ?: fallbackLabel
    val valueText = formatPvMetricValue(
        context = context,
        rawValue = value,
        unit = property?.specsJson?.let { extractUnit(it) }.orEmpty(),
        code = resolvedCode,
    )
    if (valueText == MAIN_UI_PLACEHOLDER) {
        return null
    }
    return PvDcMetricUiState(
        label = resolvePropertyLabel(context, resolvedCode, label, cachedTsl?.productKey.orEmpty()),
        value = valueText,
        code = resolvedCode,
    )
}

/**
 * Without TSL properties, the first candidate with a direct or one-level nested value wins.
 */
private fun resolveStrictMetricCode(
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    candidates: List<String>,
): String? {
    candidates.firstOrNull { propertyByCode(cachedTsl, it) != null }?.let { return it }
    if (cachedTsl?.properties.orEmpty().isNotEmpty()) {
        return null
    }
    return candidates.firstOrNull { findValue(params, it) != null || findNestedValue(params, it) != null }
}

/**
 * A derived row: the resolved energy value times the factor, formatted with the given unit and
 * keeping the given code. Example: total_energy 12.5 with factor 0.8 gives 10, shown as "10"
 * followed by the unit text.
 */
private fun buildComputedPvSummaryMetric(
    context: Context,
    params: Map<String, *>,
    cachedTsl: CachedTsl?,
    factor: Double,
    label: String,
    code: String,
    unit: String,
): PvDcMetricUiState? {
    // Uses the total-then-generation priority. The source value must be a Number or a numeric
    // string, or no row is built.
    val sourceCode = resolveStrictMetricCode(params, cachedTsl, PV_COMPUTED_ENERGY_PRIORITY_CODES) ?: return null
    val voltage = findValue(params, sourceCode) ?: findNestedValue(params, sourceCode) ?: return null
    val voltageValue = (voltage as? Number)?.toDouble() ?: (voltage as? String)?.toDoubleOrNull() ?: return null
    val scaled = voltageValue * factor
    return PvDcMetricUiState(
        label = label,
        value = formatPvMetricValue(context, scaled, unit, code),
        code = code,
    )
}

/**
 * Example: 2.5 with "kg" gives "2.50 kg", and 3 gives "3 kg".
 */
private fun formatLocalPvFactor(value: Float, suffix: String): String {
    return "${formatLocalPvRaw(value)} $suffix"
}

private fun formatLocalPvRaw(value: Float): String {
    val rounded = if (value % 1f == 0f) value.roundToInt().toString() else formatFixed(value.toDouble(), 2)
    return rounded
}

/**
 * Label for a code. ups_start_charge_value_as takes another code's label on products matched by
 * isE3800LfpProduct and a fixed resource elsewhere. Other codes use DeviceLabelStore with the
 * fallback, code or unknown string.
 */
private fun resolvePropertyLabel(
    context: Context,
    code: String,
    fallback: String,
    productKey: String = "",
): String {
    if (code.equals("ups_start_charge_value_as", ignoreCase = true) && isE3800LfpProduct(productKey)) {
        return DeviceLabelStore.propertyLabel(
            context,
            "ac_charge_stop_value_iaos",
            "AC charge limit",
        )
    }
    if (code.lowercase(Locale.US) == "ups_start_charge_value_as") {
        return context.getString(R.string.property_ups_start_charge_value)
    }
    val safeFallback = fallback.ifBlank { code.ifBlank { context.getString(R.string.property_unknown) } }
    return DeviceLabelStore.propertyLabel(context, code, safeFallback)
}

private fun isE3800LfpProduct(productKey: String): Boolean {
    val normalizedProductKey = normalizeProductKeyIdentity(productKey)
    return normalizedProductKey in e3800LfpProductIdentities
}

// Parses raw as JSON; returns null when it cannot be parsed.
private fun parseLooseJsonValue(raw: String): Any? {
    return runCatching { sharedGson.fromJson(raw, JsonElement::class.java) }
        .getOrNull()
        ?.toLooseValue()
}


/**
 * Converts a Gson tree into maps, lists and primitives. JSON null becomes null, and numbers keep
 * the Number type Gson gives.
 */
private fun JsonElement.toLooseValue(): Any? {
    return when {
        isJsonNull -> null
        isJsonObject -> asJsonObject.entrySet().associate { (key, value) -> key to value.toLooseValue() }
        isJsonArray -> asJsonArray.map { item -> item.toLooseValue() }
        else -> {
            val primitive = asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                primitive.isNumber -> primitive.asNumber
                else -> primitive.asString
            }
        }
    }
}

/**
 * Maps are re-keyed with string keys and strings are parsed as JSON objects. Anything else,
 * including JSON arrays and malformed text, gives an empty map.
 */
private fun Any?.asLooseMap(): Map<String, Any?> {
    return when (this) {
        is Map<*, *> -> entries.associate { (key, value) -> key.toString() to value }
        is String -> runCatching { parseLooseJsonValue(this) }
            .getOrNull()
            ?.let { it as? Map<*, *> }
            ?.entries
            ?.associate { (key, value) -> key.toString() to value }
            .orEmpty()
        else -> emptyMap()
    }
}

/**
 * Lists and arrays are copied. A map yields its first non-empty wrapper key (exact match, then
 * substring), else its entries with integer keys in index order, so {"1":a,"0":b} gives [b, a].
 * Strings are parsed as JSON arrays.
 */
private fun Any?.asLooseList(): List<Any?> {
    return when (this) {
        is List<*> -> toList()
        is Array<*> -> toList()
        is Map<*, *> -> {
            val normalized = entries.associate { (key, value) -> key.toString() to value }
            listOf("items", "list", "values", "value", "data", "records")
                .firstNotNullOfOrNull { key ->
                    findMapValueIgnoreCase(normalized, key)?.asLooseList()?.takeIf(List<*>::isNotEmpty)
                }
                ?: normalized.entries
                    .mapNotNull { (key, value) -> key.toIntOrNull()?.let { index -> index to value } }
                    .sortedBy { (index, _) -> index }
                    .map { (_, value) -> value }
        }
        is String -> (parseLooseJsonValue(this) as? List<*>).orEmpty()
        else -> emptyList()
    }
}

/**
 * Rounds half up and appends a lowercase w, so 12.5 gives "13w".
 */
private fun formatPower(value: Double): String = "${value.roundToInt()}w"

/**
 * Null when unavailable; 0 when forced, missing or not positive; otherwise the reading. Example:
 * -3.2 gives 0.0.
 */
private fun normalizedDisplayedPower(
    rawPower: Double?,
    available: Boolean,
    forceZero: Boolean = false
): Double? {
    if (!available) return null
    if (forceZero) return 0.0
    if (rawPower == null) return 0.0
    return if (rawPower <= 0.0) 0.0 else rawPower
}

/**
 * Available flows print a power even without a reading, as "0w"; unavailable ones print the
 * placeholder.
 */
private fun powerTextForDashboard(
    power: Double?,
    available: Boolean,
    placeholderValue: String
): String {
    return if (available) {
        formatPower(power ?: 0.0)
    } else {
        placeholderValue
    }
}

/**
 * Converts minutes to hours and zero-padded minutes: 125.4 gives "2h05min", and 60 gives
 * "1h00min".
 */
private fun formatDuration(minutes: Double): String {
    val total = minutes.roundToInt()
    val hours = total / 60
    val mins = total % 60
    return "${hours}h${if (mins < 10) "0" else ""}${mins}min"
}

/**
 * Tries the listed timestamp keys in order through findValue. A numeric value is formatted as a
 * date-time, other text is shown as it is, and no key gives the placeholder.
 */
private fun detectLastUpdateText(params: Map<String, Any?>): String {
    val candidate = findValue(
        params,
        "lastUpdateTime",
        "last_update_time",
        "updateTime",
        "update_time",
        "timestamp",
        "ts"
    ) ?: return MAIN_UI_PLACEHOLDER

    // Values below 10^12 are taken as seconds and scaled to milliseconds.
    val parsedMillis = when (candidate) {
        is Number -> candidate.toLong().let { if (it < 1_000_000_000_000L) it * 1000 else it }
        is String -> candidate.toLongOrNull()?.let { if (it < 1_000_000_000_000L) it * 1000 else it }
        else -> null
    }

    return parsedMillis?.let(::formatMillis) ?: candidate.toString()
}

/**
 * Flattens params into dotted paths, sorted by key at each level. Nested maps and JSON-object
 * strings expand, nulls become the placeholder, other strings stay as they are, and remaining
 * values are normalized. Example: {"b":1.0,"a":{"x":"2.50"}} gives ("a.x","2.50") then ("b","1").
 */
private fun flattenParams(source: Map<String, Any?>, prefix: String = ""): List<Pair<String, String>> {
    val flattened = mutableListOf<Pair<String, String>>()
    source.entries.sortedBy { (key, _) -> key }.forEach { (key, value) ->
        val path = if (prefix.isBlank()) key else "$prefix.$key"
        when (value) {
            is Map<*, *> -> {
                flattened += flattenParams(
                    value.entries.associate { (childKey, childValue) -> childKey.toString() to childValue },
                    path
                )
            }
            is String -> {
                val nestedMap = value.asLooseMap()
                if (nestedMap.isNotEmpty()) {
                    flattened += flattenParams(nestedMap, path)
                } else {
                    flattened += path to value
                }
            }
            null -> flattened += path to MAIN_UI_PLACEHOLDER
            else -> flattened += path to normalizeRawString(value)
        }
    }
    return flattened
}

/**
 * Formats epoch milliseconds in the default locale. Any failure returns the number as text.
 */
private fun formatMillis(value: Long): String {
    return runCatching {
        SimpleDateFormat(devicePanelTimestampPattern(), Locale.getDefault()).format(Date(value))
    }.getOrElse { value.toString() }
}

/**
 * Builds the pattern yyyy-MM-dd HH:mm:ss.
 */
private fun devicePanelTimestampPattern(): String {
    return buildString {
        repeat(4) { append('y') }
        append('-')
        repeat(2) { append('M') }
        append('-')
        repeat(2) { append('d') }
        append(' ')
        repeat(2) { append('H') }
        append(':')
        repeat(2) { append('m') }
        append(':')
        repeat(2) { append('s') }
    }
}

/**
 * Looks up an option label for a raw value: exact normalized value first, then numeric equality
 * within 0.0001, so raw "1" matches value "1.0". A found label is localized. Without one, a stored
 * or localized label for the raw value is used, and null is returned when that is blank or equals
 * the raw text.
 */
private fun optionLabelForRaw(
    context: Context,
    productKey: String?,
    productName: String? = null,
    deviceName: String? = null,
    code: String,
    options: List<SettingOption>,
    rawValue: String?
): String? {
    if (rawValue.isNullOrBlank()) return null
    val direct = options.firstOrNull { normalizeRawString(it.value) == rawValue }?.label
        ?: rawValue.toFloatOrNull()?.let { numeric ->
            options.firstOrNull { candidate ->
                candidate.value.toFloatOrNull()?.let { abs(it - numeric) < 0.0001f } == true
            }?.label
        }
    return direct?.let {
        if (shouldUsePhysicalModelOptionLabels(productKey, productName, deviceName, code)) {
            localizePhysicalModelOptionLabel(context, it)
        } else {
            val stored = DeviceLabelStore.optionLabel(context, code, rawValue, it)
            formatDynamicOptionLabel(context, stored) ?: stored
        }
    } ?: run {
        val fallback = if (shouldUsePhysicalModelOptionLabels(productKey, productName, deviceName, code)) {
            localizePhysicalModelOptionLabel(context, rawValue)
        } else {
            val stored = DeviceLabelStore.optionLabel(context, code, rawValue, rawValue)
            // When the store returns the raw text unchanged, physical-model localization is tried,
            // so raw values such as "off" or never-like text still get readable labels.
            if (stored == rawValue) localizePhysicalModelOptionLabel(context, stored) else stored
        }
        (formatDynamicOptionLabel(context, fallback) ?: fallback).takeIf { it.isNotBlank() && it != rawValue }
    }
}

/**
 * Numbers and numeric strings print without trailing zeros, up to four decimals: 3.0 gives "3",
 * "2.500" gives "2.5", and 0.123456 gives "0.1235". Null gives an empty string, and other values
 * use toString.
 */
private fun normalizeRawString(value: Any?): String {
    val numeric = when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
    return when {
        numeric != null -> {
            if (numeric % 1.0 == 0.0) {
                numeric.roundToInt().toString()
            } else {
                formatFixed(numeric, 4).trimEnd('0').trimEnd('.')
            }
        }
        value == null -> ""
        else -> value.toString()
    }
}

private val DYNAMIC_MINUTE_OPTION_REGEX = Regex("""^(\d+)\s*(?:分钟|分|min(?:utes?)?)$""", RegexOption.IGNORE_CASE)

private val DYNAMIC_HOUR_OPTION_REGEX = Regex("""^(\d+)\s*(?:小时|h(?:ours?)?)$""", RegexOption.IGNORE_CASE)

private val DYNAMIC_DAY_OPTION_REGEX = Regex("""^(\d+)\s*天前$""")

private fun formatDynamicOptionLabel(context: Context, label: String): String? {
    val normalized = label.trim()
    DYNAMIC_MINUTE_OPTION_REGEX.matchEntire(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { minutes ->
        return context.getString(R.string.duration_minutes, minutes)
    }
    DYNAMIC_HOUR_OPTION_REGEX.matchEntire(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { hours ->
        return context.getString(R.string.duration_hours, hours)
    }
    DYNAMIC_DAY_OPTION_REGEX.matchEntire(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()?.let { days ->
        return context.getString(R.string.dashboard_relative_days, days)
    }
    return null
}

private fun fractionalDigitsForStep(step: Double): Int {
    return when {
        step >= 1.0 -> 0
        step >= 0.1 -> 1
        step >= 0.01 -> 2
        step >= 0.001 -> 3
        else -> 4
    }
}
