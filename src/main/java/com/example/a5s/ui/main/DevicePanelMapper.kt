package com.example.a5s.ui.main

import com.example.a5s.quec.CachedModelBasic
import com.example.a5s.quec.CachedTsl
import java.util.Collections
import java.util.WeakHashMap
import kotlin.text.Regex
import kotlin.text.RegexOption

private val FD300_SETTINGS_SECTION_MAP: Map<String, SettingsSectionBucket> = mapOf(
    "upper_discharge_limit_us" to SettingsSectionBucket.Input,
    "lower_discharge_limit_us" to SettingsSectionBucket.Output,
    "output_io_memory_us" to SettingsSectionBucket.Output,
    "device_standy_times_as" to SettingsSectionBucket.Standby,
    "beep_voice_us" to SettingsSectionBucket.Other,
    "machine_screen_light_us" to SettingsSectionBucket.Other
).entries.associate { (code, bucket) -> normalizeSettingIdentity(code) to bucket }

private val IOS_GENERAL_SETTING_CODES: Set<String> = setOf(
    "eco_quite_mode_as",
    "eco_onoff_us",
    "screen_power_statistics_mode_us",
    "battery_coding_us",
    "battery_heating_mode_us",
    "charging_limit_voltage_iaos",
    "discharge_limiting_voltage_iaos"
).map(::normalizeSettingIdentity).toSet()

private val IOS_INPUT_SETTING_CODES: Set<String> = setOf(
    "ups_start_charge_value_as",
    "ac_charge_stop_value_iaos",
    "xt60_input_mode_iaos",
    "xt60_input_source_iaos",
    "ac_charging_power_ios",
    "charging_current_limit_iaos",
    "upper_discharge_limit_us",
    "charge_limit_percent_ios"
).map(::normalizeSettingIdentity).toSet()

private val IOS_OUTPUT_SETTING_CODES: Set<String> = setOf(
    "dc_output_v_iaos",
    "dc_output_a_iaos",
    "ac_output_voltage_io",
    "ac_output_frequency_io",
    "lower_discharge_limit_us",
    "forbidden_ac_ios",
    "discharge_limit_percent_ios",
    "discharge_limiting_current_iaos"
).map(::normalizeSettingIdentity).toSet()

private val IOS_STANDBY_SETTING_CODES: Set<String> = setOf(
    "device_standy_times_as",
    "auto_light_flag_as",
    "noastime_io"
).map(::normalizeSettingIdentity).toSet()

private val IOS_OTHER_SETTING_CODES: Set<String> = setOf(
    "machine_btn_light_us",
    "machine_screen_light_as",
    "machine_screen_light_us",
    "device_touch_locking_as",
    "false_touch_us",
    "beep_voice_us",
    "key_light_us",
    "battery_indicator_us"
).map(::normalizeSettingIdentity).toSet()

private val IOS_LABORATORY_SETTING_CODES: Set<String> = setOf(
    "device_manual",
    "",
    "",
    "generator_charging_mode_lab",
    "",
    "output_io_memory_ios",
    "dynamo_mode_ios",
    "user_operation"
).map(::normalizeSettingIdentity).toSet()

private val GENERAL_SETTINGS_KEYWORDS = listOf(
    "", "", "", "",
    "", "", "", "", "", "", "", "",
    "", ""
)

private val INPUT_SETTINGS_KEYWORDS = listOf(
    "", "", "", "", "",
    "", "", ""
)

private val OUTPUT_SETTINGS_KEYWORDS = listOf(
    "output", "discharge", "frequency", "bypass",
    "", "", ""
)

private val STANDBY_SETTINGS_KEYWORDS = listOf(
    "standby", "sleep", "idle", "screen_off", "screen off",
    "shutdown", "power off", "timer", "timing", "", "",
    "", "", ""
)

private val LABORATORY_SETTINGS_KEYWORDS = listOf(
    "", "", "", "",
    "", "", "", "", "",
    "", ""
)

private val productSpecificOptionOverrideCodes: Set<String> = setOf(
    "ac_charging_power_ios",
    "noastime_io",
    "device_standy_times_as"
).map(::normalizeSettingIdentity).toSet()

private val H8_PHYSICAL_MODEL_OPTION_LABEL_CODES: Set<String> = setOf(
    "device_standby_time_st",
    "screen_off_time_st"
).map(::normalizeSettingIdentity).toSet()

// Section bucket and sort row of each setting, per product key.
private val excelSettingOrdersByProductKey: Map<String, List<ExcelSettingOrder>> = mapOf(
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

private val V3000_VOLTAGE_SETTING_CODES: Set<String> = setOf(
    "charging_limit_voltage",
    "discharge_limiting_voltage",
    "dc_input_start_voltage",
    "dc_input_cutoff_voltage",
    "ac_input_start_voltage",
    "ac_input_cutoff_voltage",
    "charging_limit_voltage_io",
    "charging_limit_voltage_us",
    "discharge_limiting_voltage_out",
    "discharge_limiting_voltage_us",
    "dc_input_start_voltage_io",
    "dc_input_cutoff_voltage_io",
    "ac_input_start_voltage_io",
    "ac_input_cutoff_voltage_io"
).map(::normalizeSettingIdentity).toSet()

private val V3000_VOLTAGE_FALLBACK_RANGE = RangeSpec(
    min = 800f,
    max = 1500f,
    step = 1f,
    unit = ""
)

private val V3000_DC_INPUT_POWER_FALLBACK_RANGE = RangeSpec(
    min = 0f,
    max = 120000f,
    step = 100f,
    unit = ""
)

private val V3000_AC_OUTPUT_POWER_FALLBACK_RANGE = RangeSpec(
    min = 0f,
    max = 300000f,
    step = 100f,
    unit = ""
)

private val V3000_PCT_FULL_FALLBACK_RANGE = RangeSpec(
    min = 0f,
    max = 10000f,
    step = 100f,
    unit = "%"
)

private val V3000_PCT_FROM_10_FALLBACK_RANGE = RangeSpec(
    min = 1000f,
    max = 10000f,
    step = 100f,
    unit = "%"
)

private val V3000_PERCENT_SETTING_CODES: Set<String> = setOf(
    "ac_charging_cutoff_capacity",
    "ac_charging_speed_percent",
    "device_screen_brightness",
    "key_brightness",
    "ac_charging_cutoff_capacity_io",
    "ac_charging_speed_percent_io",
    "device_screen_brightness_as",
    "key_brightness_as"
).map(::normalizeSettingIdentity).toSet()

private val H8_CAPACITY_PERCENT_SETTING_CODES: Set<String> = setOf(
    "ac_input_start_capacity",
    "ac_input_cutoff_capacity",
    "ac_output_start_capacity",
    "ac_output_cutoff_capacity",
    "ac_input_start_capacity_io",
    "ac_input_cutoff_capacity_io",
    "ac_output_start_capacity_out",
    "ac_output_cutoff_capacity_out"
).map(::normalizeSettingIdentity).toSet()

private val V3000_DC_INPUT_POWER_LIMIT_CODES: Set<String> = setOf(
    "dc_input_power_limit",
    "dc_input_power_limit_io"
).map(::normalizeSettingIdentity).toSet()

private val V3000_AC_OUTPUT_POWER_LIMIT_CODES: Set<String> = setOf(
    "ac_output_power_limit",
    "ac_output_power_limit_out"
).map(::normalizeSettingIdentity).toSet()

private val V3000_AC_CHARGING_CUTOFF_CAPACITY_CODES: Set<String> = setOf(
    "ac_charging_cutoff_capacity",
    "ac_charging_cutoff_capacity_io"
).map(::normalizeSettingIdentity).toSet()

private val V3000_AC_CHARGING_SPEED_CODES: Set<String> = setOf(
    "ac_charging_speed_percent",
    "ac_charging_speed_percent_io"
).map(::normalizeSettingIdentity).toSet()

private val V3000_DEVICE_SCREEN_BRIGHTNESS_CODES: Set<String> = setOf(
    "device_screen_brightness",
    "device_screen_brightness_as"
).map(::normalizeSettingIdentity).toSet()

private val V3000_KEY_BRIGHTNESS_CODES: Set<String> = setOf(
    "key_brightness",
    "key_brightness_as"
).map(::normalizeSettingIdentity).toSet()

// Property index per TSL; entries go away once the TSL is no longer referenced.
private val propertyIndexCache = Collections.synchronizedMap(WeakHashMap<CachedTsl, Map<String, CachedModelBasic>>())

private val PV_GENERATION_ENERGY_CODES = listOf(
    "solar_panel_power_generation",
    "generate_total_energy",
    "pv_generation_energy",
    "solar_generation_energy"
)

private val PV_TOTAL_ENERGY_CODES = listOf(
    "total_energy",
    "pv_total_energy",
    "total_input_energy"
)

private val PV_COMPUTED_ENERGY_PRIORITY_CODES = PV_TOTAL_ENERGY_CODES + PV_GENERATION_ENERGY_CODES

private val e3800LfpProductIdentities: Set<String> = setOf(
    "",
    ""
).map(::normalizeProductKeyIdentity).toSet()

private val PORT_INDEX_PATTERNS = listOf<Regex>()

private val DC5521_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val GX16MF1_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val GX16MF2_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val PV_PREFIX_REGEX = Regex(charArrayOf().concatToString())
private val LEADING_INDEX_PREFIX_REGEX = Regex(charArrayOf().concatToString())

private val LED_MODE_FIFTY_KEYWORDS = listOf(
    "50", "", "",
    "", "", ""
)

private val LED_MODE_HUNDRED_KEYWORDS = listOf(
    "100", "", "", "bright", "high"
)

private val DYNAMIC_MINUTE_OPTION_REGEX = Regex("^(\\d+)\\s*(?:minute|minutes|min|\u5206\u949f|\u5206\u9418|\u5206)$", RegexOption.IGNORE_CASE)
private val DYNAMIC_HOUR_OPTION_REGEX = Regex("", RegexOption.IGNORE_CASE)
private val DYNAMIC_DAY_OPTION_REGEX = Regex("^(\\d+)\\s*(?:day|days|d|\u5929|\u65e5)$", RegexOption.IGNORE_CASE)
