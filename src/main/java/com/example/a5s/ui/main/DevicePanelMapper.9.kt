package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl
import java.util.Locale
import kotlin.math.roundToInt

fun buildChargeDischargeLimitState(
    context: Context,
    params: Map<String, Any>,
    cachedTsl: CachedTsl?,
): ChargeDischargeLimitUiState? {
    // Returns null when no lower/upper code pair resolves, or when either code has no range; this
    // hides the whole card instead of showing a half-configured one.
    val pair = resolveChargeDischargeLimitCodePair(cachedTsl) ?: return null
    val lowerOptions = optionsForCode(cachedTsl, pair.lowerCode, params)
    val upperOptions = optionsForCode(cachedTsl, pair.upperCode, params)
    val lowerRange = rangeForCode(cachedTsl, pair.lowerCode, lowerOptions) ?: return null
    val upperRange = rangeForCode(cachedTsl, pair.upperCode, upperOptions) ?: return null
    val lowerValue = findNumber(params, pair.lowerCode)?.toFloat()
    val upperValue = findNumber(params, pair.upperCode)?.toFloat()
    // The raw value falls back to the range minimum, so the lower slider has a starting position
    // even when params lacks the code; the display text below still shows a placeholder.
    val lowerValueText = lowerValue?.let { formatLimitRaw(it, lowerRange.step) }
        ?: formatLimitRaw(lowerRange.min, lowerRange.step)
    // An absent upper value starts at the range maximum, which keeps the default pair at the
    // widest valid span.
    val upperValueText = upperValue?.let { formatLimitRaw(it, upperRange.step) }
        ?: formatLimitRaw(upperRange.max, upperRange.step)
    // A blank TSL unit suffix is treated as a percentage.
    val lowerUnit = lowerRange.suffix.ifBlank { "%" }
    val upperUnit = upperRange.suffix.ifBlank { "%" }
    return ChargeDischargeLimitUiState(
        title = context.getString(R.string.settings_charge_discharge_limits),
        lowerLabel = context.getString(R.string.settings_discharge_lower_limit),
        upperLabel = context.getString(R.string.settings_charge_upper_limit),
        lowerCode = pair.lowerCode,
        upperCode = pair.upperCode,
        lowerValue = lowerValueText,
        upperValue = upperValueText,
        lowerDisplay = lowerValue?.let { withLimitSuffix(formatLimitRaw(it, lowerRange.step), lowerUnit) }
            ?: placeholder(context),
        upperDisplay = upperValue?.let { withLimitSuffix(formatLimitRaw(it, upperRange.step), upperUnit) }
            ?: placeholder(context),
        lowerRange = SliderConfig(
            min = lowerRange.min,
            max = lowerRange.max,
            step = lowerRange.step,
            unitLabel = lowerUnit,
        ),
        upperRange = SliderConfig(
            min = upperRange.min,
            max = upperRange.max,
            step = upperRange.step,
            unitLabel = upperUnit,
        ),
        lowerRecommendation = context.getString(R.string.settings_limit_recommended, "10%"),
        upperRecommendation = context.getString(R.string.settings_limit_recommended, "90%"),
        description = context.getString(R.string.settings_charge_discharge_limits_help),
        invalidMessage = context.getString(R.string.settings_charge_discharge_limits_invalid),
    )
}

private fun formatLimitRaw(value: Float, step: Float): String {
    // Decimal places follow the slider step: a step of 0.01 or less gives 2 digits, a step under 1
    // gives 1 digit, and anything else gives 0.
    val digits = when {
        step <= 0.01f -> 2
        step < 1f -> 1
        else -> 0
    }
    // Whole values and steps of 1 or more print as integers, e.g. 20.0 with step 0.1 gives "20"
    // and 12.5 with step 1 gives "13" after rounding.
    return if (digits == 0 || value % 1f == 0f) {
        value.roundToInt().toString()
    } else {
        formatCompactFixed(value.toDouble(), digits)
    }
}

private fun withLimitSuffix(value: String, suffix: String): String {
    // Skips the suffix when the formatted text already ends with it, so it is never doubled.
    return if (suffix.isBlank() || value.endsWith(suffix)) value else value + suffix
}

fun buildStartStopVoltageState(
    context: Context,
    params: Map<String, Any>,
    cachedTsl: CachedTsl?,
): StartStopVoltageUiState? {
    // Only products that pass supportsStartStopVoltageControl get this card; a null TSL or product
    // key goes through the same check.
    if (!supportsStartStopVoltageControl(cachedTsl?.productKey)) return null

    val startLabel = context.getString(R.string.v3000_start_stop_voltage_start_label)
    val cutoffLabel = context.getString(R.string.v3000_start_stop_voltage_cutoff_label)

    // Each pair tries its candidate range codes in priority order and takes the first one that
    // resolves; if none resolve it uses V3000_VOLTAGE_FALLBACK_RANGE, so a defined pair is never
    // dropped for lack of a range.
    val pairs = V3000_START_STOP_VOLTAGE_PAIRS.mapNotNull { def ->
        val range = startStopVoltageRangeCodePriority(def.startCode, def.cutoffCode, def.relation)
            .firstNotNullOfOrNull { code -> rangeForCode(cachedTsl, code) }
            ?: V3000_VOLTAGE_FALLBACK_RANGE
        val startRaw = findNumber(params, def.startCode)?.toFloat()
        val cutoffRaw = findNumber(params, def.cutoffCode)?.toFloat()
        // The display scale comes from the start code alone and also applies to the cutoff, e.g. a
        // raw 125 with scale 0.1 shows as "12.5V".
        val scale = v3000ValueDisplayScale(cachedTsl, def.startCode)
        fun formatVoltage(raw: Float?): String {
            // Locale.US keeps the decimal point a dot whatever the device locale.
            return raw?.let { String.format(Locale.US, "%.1fV", it * scale) }
                ?: placeholder(context)
        }
        // For StartAboveCutoff the start bound is taken from range.max and the end from range.min,
        // so startMin is numerically the larger value; the defaults below rely on this swap.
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
            startDisplay = formatVoltage(startRaw),
            cutoffDisplay = formatVoltage(cutoffRaw),
            range = SliderConfig(
                min = range.min,
                max = range.max,
                step = range.step,
                unitLabel = "V",
                displayScale = scale,
                displayDecimalDigits = 1,
                valueSuffix = "",
            ),
            startRange = SliderConfig(
                min = range.min,
                max = range.max,
                step = range.step,
                unitLabel = "V",
                displayScale = scale,
                displayDecimalDigits = 1,
                valueSuffix = "",
            ),
            relation = def.relation,
        )
    }

    // No pairs means the card is not shown.
    if (pairs.isEmpty()) return null

    return StartStopVoltageUiState(
        title = context.getString(R.string.v3000_start_stop_voltage_title),
        pairs = pairs,
        description = context.getString(R.string.v3000_voltage_precision_tip),
        invalidMessage = context.getString(R.string.v3000_start_stop_voltage_invalid),
    )
}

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
    // The laboratory items are built before the screen mode check because the main screen also
    // needs them to decide whether to show the laboratory entry.
    val laboratoryProperties = writableSettingProperties(cachedTsl)
        .filter { isIosLaboratorySettingCode(it.code.orEmpty()) }
    val laboratoryItems = laboratoryProperties.map {
        settingsItemForWritableProperty(
            context = context,
            productKey = productKey,
            deviceKey = deviceKey,
            params = params,
            cachedTsl = cachedTsl,
            property = it,
        )
    }
    // Laboratory mode returns only the laboratory items, in one untitled section.
    if (screenMode == SettingsScreenMode.Laboratory) {
        return SettingsUiState(
            title = context.getString(R.string.settings_section_laboratory),
            sections = listOfNotNull(
                settingsSection("", laboratoryItems),
            ),
        )
    }

    // Codes wrapped in double underscores mark app-side navigation or actions rather than TSL
    // properties.
    val generalItems = buildList {
        add(
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_device_name),
                displayValue = deviceName.ifBlank { placeholder(context) },
                rawValue = deviceName,
                editor = SettingEditor.TextInput(TextInputConfig(singleLine = true)),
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
        // A local BLE-only device shows its connection mode as read-only; otherwise the preferred
        // transport can be switched between AUTO and BLE.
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
        eChargerValueItemIfSupported(context, productKey, params, cachedTsl, "Battery code", "battery_coding_us")?.let(::add)
    }

    // listOfNotNull drops any item the product's TSL does not support, so these sections can be
    // empty.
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
        // The laboratory entry appears only when at least one laboratory property exists, and it
        // comes first in the section.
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
        // Device info and OTA are added last, so they stay at the end of the section.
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

    // Relies on settingsSection and listOfNotNull to drop sections whose item lists are empty.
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
    // Without laboratory items, the list is returned unchanged.
    if (laboratoryItems.isEmpty()) return otherItems

    // Splitting with filter and filterNot keeps the original relative order inside both groups.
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
