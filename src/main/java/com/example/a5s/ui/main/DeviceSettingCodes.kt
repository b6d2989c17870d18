/*
 * Maps a device setting code to an ordered list of alias codes and picks the alias a device
 * actually exposes. It also sorts products into UI templates using the product key, product name
 * and device name. Alias lists come from hand-written pairs plus the V3000 groups, where each
 * member maps to itself followed by the rest of its group. resolveSettingCode walks those
 * candidates against the cached TSL properties first and the params keys second. The template
 * checks prefer an exact product key; all but usesH8Template search the names only when the key is
 * blank.
 */
package com.example.a5s.ui.main

import com.example.a5s.quec.CachedTsl

/**
 * Groups of codes that name the same value. In every group the first entry carries a suffix such
 * as _us, _io, _out, _as or _lab, and the rest are unsuffixed spellings. Group order decides which
 * alias is tried after the requested code.
 */
private val V3000_ALIAS_GROUPS: List<List<String>> = buildList {
    // The inner call passes a List, which only the builder's own add accepts, so each call appends
    // one group.
    fun add(vararg aliases: String) {
        add(aliases.toList())
    }

    add("battery_percentage_us", "battery_percentage")
    add("remain_time_us", "remain_time")
    add("remain_charging_time_us", "remain_charging_time")
    add("total_input_power_io", "total_input_power")
    add("total_output_power_out", "total_output_power")
    add("dc_data_input_hm_io", "dc_data_input_hm")
    add("ac_data_input_hm_io", "ac_data_input_hm")
    add("dc_data_output_hm_out", "dc_data_output_hm")
    add("ac_data_output_hm_out", "ac_data_output_hm")

    add("host_packet_data_jdb_us", "host_packet_data_jdb")
    add("host_packet_soc_us", "host_packet_soc", "host_packet_electric_percentage")
    add("host_packet_voltage_us", "host_packet_voltage")
    add("host_packet_current_us", "host_packet_current")
    add("host_packet_temp_us", "host_packet_temp")
    add("host_packet_status_us", "host_packet_status")

    add("device_status_hm_us", "device_status_hm")
    add("dc_input_power_io", "dc_input_total_power_io", "dc_input_total_power", "dc_input_power")
    add("ac_input_power_io", "ac_input_total_power_io", "ac_input_total_power", "ac_input_power")
    add("ac_output_power_out", "ac_output_total_power", "ac_output_power")

    add("dc_input_total_energy_io", "dc_input_total_energy", "total_energy", "pv_total_energy", "generate_total_energy")
    add("ac_input_total_energy_io", "ac_input_total_energy")
    add("ac_output_total_energy_out", "ac_output_total_energy")

    add("ac_switch_hm_out", "ac_switch_switch", "ac_switch_hm", "ac_output_main_switch")
    add("dc_switch_hm_out", "dc_output_switch", "dc_switch_hm")
    add("led_status_hm_us", "led_status_hm", "led_switch")
    add("usb_output_switch_out", "usb_switch_hm", "usb_output_switch")

    add("ac1_output_switch_out", "ac1_output_switch")
    add("ac2_output_switch_out", "ac2_output_switch")
    add("ac3_output_switch_out", "ac3_output_switch")
    add("dc1_input_switch_io", "dc1_input_switch")
    add("dc2_input_switch_io", "dc2_input_switch")
    add("dc3_input_switch_io", "dc3_input_switch")
    add("dc4_input_switch_io", "dc4_input_switch")
    add("dc_input_main_switch_io", "dc_input_main_switch")
    add("ac_input_main_switch_io", "ac_input_main_switch")

    add("ac_output_voltage_out", "ac_output_voltage_io", "ac_output_voltage")
    add("ac_output_frequency_out", "ac_output_frequency_io", "ac_output_frequency", "ac_output_hz")
    add("ac_output_power_limit_out", "ac_output_power_limit")
    add("dc_input_power_limit_io", "dc_input_power_limit")
    add("ac_charging_cutoff_capacity_io", "ac_charging_cutoff_capacity")
    add("ac_charging_speed_percent_io", "ac_charging_speed_percent")
    add("device_screen_brightness_as", "device_screen_brightness")
    add("key_brightness_as", "key_brightness")
    add("charging_limit_voltage_us", "charging_limit_voltage_io", "charging_limit_voltage")
    add("discharge_limiting_voltage_us", "discharge_limiting_voltage_out", "discharge_limiting_voltage")

    add("dc_input_cutoff_voltage_io", "dc_input_cutoff_voltage")
    add("ac_input_cutoff_voltage_io", "ac_input_cutoff_voltage")
    add("dc_input_start_voltage_io", "dc_input_start_voltage")
    add("ac_input_start_voltage_io", "ac_input_start_voltage")
    add("ac_output_start_voltage_out", "ac_output_start_voltage")

    add("high_frequency_report_lab", "high_frequency_report", "high_frequency_reporting")

    // Expands to five groups per port for ports 1 to 4, then five per line for l1 to l3 inputs and
    // outputs.
    for (index in 1..4) {
        add("port_${index}_input_voltage_io", "port_${index}_input_voltage")
        add("port_${index}_input_current_io", "port_${index}_input_current")
        add("port_${index}_input_power_io", "port_${index}_input_power")
        add("port_${index}_input_temp_io", "port_${index}_input_temp")
        add("port_${index}_input_energy_io", "port_${index}_input_energy")
    }

    for (index in 1..3) {
        add("l${index}_ac_input_power_io", "l${index}_ac_input_power")
        add("l${index}_ac_input_voltage_io", "l${index}_ac_input_voltage")
        add("l${index}_ac_input_frequency_io", "l${index}_ac_input_frequency")
        add("l${index}_ac_input_temp_io", "l${index}_ac_input_temp")
        add("l${index}_ac_input_energy_io", "l${index}_ac_input_energy")
    }

    for (index in 1..3) {
        add("l${index}_ac_output_power_out", "l${index}_ac_output_power")
        add("l${index}_ac_output_voltage_out", "l${index}_ac_output_voltage")
        add("l${index}_ac_output_frequency_out", "l${index}_ac_output_frequency")
        add("l${index}_ac_output_temp_out", "l${index}_ac_output_temp")
        add("l${index}_ac_output_energy_out", "l${index}_ac_output_energy")
    }
}

/**
 * Turns each group member into a key whose list starts with that member and keeps its mates in
 * group order. For example, "host_packet_soc" maps to host_packet_soc, host_packet_soc_us,
 * host_packet_electric_percentage.
 */
private fun v3000AliasEntries(): List<Pair<String, List<String>>> {
    return V3000_ALIAS_GROUPS.flatMap { aliases ->
        aliases.map { code ->
            code to (listOf(code) + aliases.filterNot { it == code })
        }
    }
}

/**
 * Map plus a list of pairs lets later pairs replace earlier keys, so keys that are both
 * hand-written and in a V3000 group take the group-derived list. total_energy ends up as
 * total_energy, dc_input_total_energy_io, pv_total_energy, generate_total_energy. The
 * dashboard_led_* lists do not contain their own key.
 */
private val settingCodeAliases: Map<String, List<String>> = listOf(
    "battery_percentage" to listOf("battery_percentage_us", "battery_percentage"),
    "upper_discharge_limit_us" to listOf("upper_discharge_limit_us", "ups_start_charge_value_as"),
    "ups_start_charge_value_as" to listOf("ups_start_charge_value_as", "upper_discharge_limit_us"),
    "machine_screen_light_us" to listOf("machine_screen_light_us", "machine_screen_light_as"),
    "machine_screen_light_as" to listOf("machine_screen_light_as", "machine_screen_light_us"),
    "machine_btn_light_us" to listOf("machine_btn_light_us", "machine_btn_light_as"),
    "machine_btn_light_as" to listOf("machine_btn_light_as", "machine_btn_light_us"),
    "ac_output_voltage_io" to listOf("ac_output_voltage_out", "ac_output_voltage_io", "ac_output_voltage"),
    "ac_output_voltage" to listOf("ac_output_voltage_out", "ac_output_voltage", "ac_output_voltage_io"),
    "ac_output_frequency_io" to listOf("ac_output_frequency_out", "ac_output_frequency_io", "ac_output_frequency", "ac_output_hz"),
    "ac_output_frequency" to listOf("ac_output_frequency_out", "ac_output_frequency", "ac_output_frequency_io", "ac_output_hz"),
    "ac_output_hz" to listOf("ac_output_frequency_out", "ac_output_hz", "ac_output_frequency_io", "ac_output_frequency"),
    "generator_charging_mode_lab" to listOf("generator_charging_mode_lab", "dynamo_mode_ios"),
    "dynamo_mode_ios" to listOf("dynamo_mode_ios", "generator_charging_mode_lab"),
    "tpsp" to listOf("tpsp", "total_input_power", "total_power_since_power_on"),
    "total_energy" to listOf(
        "dc_input_total_energy_io",
        "total_energy",
        "pv_total_energy",
        "generate_total_energy",
        "total_input_energy",
        "ac_input_total_energy_io",
        "ac_input_total_energy",
        "ac_output_total_energy_out",
        "ac_output_total_energy",
        "dc_output_total_energy",
        "output_total_energy"
    ),
    "dashboard_led_power" to listOf(
        "led_switch",
        "led_light_switch",
        "machine_led_switch",
        "camp_light_switch",
        "light_switch",
        "lamp_switch",
        "fill_light_switch"
    ),
    "dashboard_led_mode" to listOf(
        "led_mode",
        "led_light_mode",
        "machine_led_mode",
        "camp_light_mode",
        "fill_light_mode",
        "lamp_mode",
        "led_light_us"
    )
).toMap() + v3000AliasEntries()

/**
 * Lookup is case-sensitive on the key. An unknown code, or one mapped to an empty list, yields a
 * list holding just the code, so the result is never empty.
 */
fun candidateCodesFor(code: String): List<String> {
    return settingCodeAliases[code].orEmpty().ifEmpty { listOf(code) }
}

/**
 * Tries candidates in alias order: first against TSL property codes, then against params keys,
 * both ignoring case. It returns the alias's own spelling, not the device's casing. A null
 * cachedTsl skips straight to params. Because candidates is never empty, the final fallback is the
 * first candidate. Example: "remain_time" with a TSL property REMAIN_TIME_US gives
 * "remain_time_us".
 */
fun resolveSettingCode(params: Map<String, *>, cachedTsl: CachedTsl?, code: String): String? {
    val candidates = candidateCodesFor(code)
    return candidates.firstOrNull { candidate ->
        cachedTsl?.properties.orEmpty().any { it.code.equals(candidate, ignoreCase = true) }
    } ?: candidates.firstOrNull { candidate ->
        params.keys.any { it.equals(candidate, ignoreCase = true) }
    } ?: candidates.firstOrNull()
}

// UI pseudo-codes for composite device settings.
const val DEVICE_SETTING_CODE_START_STOP_VOLTAGE = "__start_stop_voltage_control__"
/**
 * Wrapped in double underscores, unlike the alias codes above.
 */
const val DEVICE_SETTING_CODE_LABORATORY = "__laboratory__"
const val DEVICE_SETTING_CODE_SHOW_TOTAL_POWER = "__show_total_power__"
const val DEVICE_SETTING_CODE_OTA = "__device_ota__"
const val DEVICE_SETTING_CODE_CHARGE_DISCHARGE_LIMITS = "__charge_discharge_limits__"

/** Product keys that use the V3000 template. */
private val V3000_TEMPLATE_PRODUCT_KEYS = setOf("p11xZf", "p11yXy")

/**
 * Matches product key p11xEr, ignoring case. Names are consulted only when the key is null or
 * blank.
 */
fun usesECharger1200Template(productKey: String?, productName: String? = null, deviceName: String? = null): Boolean {
    val normalizedKey = productKey.orEmpty().trim()
    if (normalizedKey.equals("p11xEr", ignoreCase = true)) return true
    // Any other non-blank key is decisive, even if a name says ECHARGER1200.
    if (normalizedKey.isNotBlank()) return false

    // The normalized name must equal the target exactly. "eCharger-1200" matches, but "eCharger
    // 1200 Pro" becomes ECHARGER1200PRO and does not.
    return listOf(productName, deviceName)
        .map { normalizedEChargerName(it.orEmpty()) }
        .any { it == "ECHARGER1200" }
}

/**
 * Unlike the other template checks, a non-blank key does not stop the name search.
 */
fun usesH8Template(productKey: String?, productName: String? = null, deviceName: String? = null): Boolean {
    if (productKey.orEmpty().trim().equals("p11yXy", ignoreCase = true)) return true
    // The key itself is part of the searched text, so a key containing H8 after uppercasing and
    // stripping non-alphanumerics also matches.
    return (productKey.orEmpty() + productName.orEmpty() + deviceName.orEmpty())
        .uppercase()
        .filter { it.isLetterOrDigit() }
        .contains("H8")
}

/**
 * H8 products count as V3000 family: p11yXy is in the V3000 key set, and any H8 match returns true
 * before the blank-key check.
 */
fun usesV3000Template(productKey: String?, productName: String? = null, deviceName: String? = null): Boolean {
    val normalizedKey = productKey.orEmpty().trim()
    if (V3000_TEMPLATE_PRODUCT_KEYS.any { it.equals(normalizedKey, ignoreCase = true) }) return true
    if (usesH8Template(normalizedKey, productName, deviceName)) return true
    // Past the H8 check, an unlisted non-blank key rules out a name match on V3000.
    if (normalizedKey.isNotBlank()) return false
    return (productKey.orEmpty() + productName.orEmpty() + deviceName.orEmpty())
        .uppercase()
        .filter { it.isLetterOrDigit() }
        .contains("V3000")
}

/**
 * Uses only the key, so a null key gives "V3000", and p11yXy or a key containing H8 gives "H8".
 */
fun resolveV3000FamilyDefaultTitle(productKey: String?): String = if (usesH8Template(productKey)) "H8" else "V3000"

/** Start–stop voltage control is offered for the V3000 family, but not for H8. */
fun supportsStartStopVoltageControl(
    productKey: String?,
    productName: String? = null,
    deviceName: String? = null
): Boolean = usesV3000Template(productKey, productName, deviceName) && !usesH8Template(productKey, productName, deviceName)

/**
 * Normalization drops case and every non-letter, non-digit character, so
 * "Charging_Limit_Voltage_IAOS" matches "charginglimitvoltageiaos".
 */
fun isECharger1200VoltageSettingCode(code: String): Boolean {
    val normalizedCode = normalizedSettingCode(code)
    return normalizedCode in setOf(
        "charginglimitvoltageiaos",
        "dischargestartvoltageiaos",
        "dischargelimitingvoltageiaos"
    )
}

/**
 * A null code makes the comparison null against a string, which returns false.
 */
fun isECharger1200StartVoltageSettingCode(code: String?): Boolean =
    code?.let(::normalizedSettingCode) == "dischargestartvoltageiaos"

/** ECHARGER1200：充、放电限流设置项。 */
fun isECharger1200PowerSettingCode(code: String): Boolean {
    // Uses the same normalization as the voltage check, so separators and case in the incoming
    // code do not matter.
    val normalizedCode = normalizedSettingCode(code)
    return normalizedCode in setOf(
        "chargingcurrentlimitiaos",
        "dischargelimitingcurrentiaos"
    )
}

/**
 * Same key-first rule as the ECHARGER1200 check, but the fallback is a substring search for FD300
 * in the key, product name and device name joined together.
 */
fun usesFd300LfpTemplate(productKey: String?, productName: String? = null, deviceName: String? = null): Boolean {
    val normalizedKey = productKey.orEmpty().trim()
    if (normalizedKey.equals("p11yhe", ignoreCase = true)) return true
    // Any non-blank key other than p11yhe returns false without looking at the names.
    if (normalizedKey.isNotBlank()) return false
    return (productKey.orEmpty() + productName.orEmpty() + deviceName.orEmpty())
        .uppercase()
        .filter { it.isLetterOrDigit() }
        .contains("FD300")
}

/** FD300_LFP 进入页时轮询的 itemId。 */
private val Fd300LfpEntryPollItemIds = listOf(1, 2, 28, 30, 35, 50, 55, 63, 64, 69, 70, 100)

/**
 * Returns the shared list itself, not a copy.
 */
fun getFd300LfpEntryPollItemIds(): List<Int> = Fd300LfpEntryPollItemIds

/**
 * Uppercases and keeps only letters and digits by Unicode rules, so spaces, hyphens and
 * underscores vanish. normalizedSettingCode does the same but lowercases.
 */
private fun normalizedEChargerName(name: String): String = name.uppercase().filter { it.isLetterOrDigit() }
private fun normalizedSettingCode(code: String): String = code.lowercase().filter { it.isLetterOrDigit() }
