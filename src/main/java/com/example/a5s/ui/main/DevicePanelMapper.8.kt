package com.example.a5s.ui.main

import android.content.Context

import com.example.a5s.R
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedModelBasic
import com.example.a5s.quec.CachedTsl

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
    // A blank product key falls back to the one in the cached TSL, so template matching and
    // placement lookups still work when the caller has no key.
    val effectiveProductKey = productKey.ifBlank { cachedTsl?.productKey.orEmpty() }
    // Devices on the ECharger 1200 template get their own settings layout and return early, so
    // nothing below applies to them.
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

    // Writable properties already covered by a merged item are dropped here so the same setting
    // does not appear twice. Codes are compared after normalizeSettingIdentity, so spelling
    // variants of a code also match.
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

    // Holds an item with its sort key and its insertion position, so that sorting is stable and
    // repeatable.
    data class RankedSettingsItem(
        val item: SettingsItem,
        val sortOrder: Int,
        val insertionIndex: Int
    )

    val rankedBuckets = linkedMapOf<SettingsSectionBucket, MutableList<RankedSettingsItem>>()
    var insertionIndex = 0

    // The insertion index breaks ties between items with the same sort order
    fun addSectionItem(bucket: SettingsSectionBucket, item: SettingsItem, sortOrder: Int) {
        // insertionIndex grows only when an item is added, so the order of the addSectionItem
        // calls below decides ties between equal sortOrder values.
        rankedBuckets.getOrPut(bucket) { mutableListOf() }.add(
            RankedSettingsItem(item = item, sortOrder = sortOrder, insertionIndex = insertionIndex++)
        )
    }

    // The built-in General items use negative orders (-1000 to -970), so they sort ahead of any
    // placed property with a higher order.
    addSectionItem(
        SettingsSectionBucket.General,
        SettingsItem.Value(
            label = context.getString(R.string.device_settings_device_name),
            value = deviceName.ifBlank { placeholder(context) },
            rawValue = deviceName,
            code = "__device_name__",
            editor = SettingEditor.TextInput(
                TextInputConfig(
                    showClearIcon = true
                )
            )
        ),
        sortOrder = -1000
    )
    addSectionItem(
        SettingsSectionBucket.General,
        SettingsItem.Value(
            label = context.getString(R.string.device_settings_configure_wifi),
            value = if (wifiProvisioned) {
                context.getString(R.string.device_settings_configured)
            } else {
                context.getString(R.string.device_settings_not_configured)
            },
            rawValue = if (wifiProvisioned) "configured" else "pending",
            code = "__configure_wifi__"
        ),
        sortOrder = -990
    )
    addSectionItem(
        SettingsSectionBucket.General,
        if (isLocalBleOnly) {
            // In BLE-only mode the connection mode is shown without an editor, because there is no
            // other transport to choose from.
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_connection_mode),
                value = context.getString(R.string.device_settings_connection_ble_direct),
                rawValue = "BLE",
                code = "__local_ble_mode__"
            )
        } else {
            SettingsItem.Value(
                label = context.getString(R.string.device_settings_preferred_connection_mode),
                value = preferredTransportDisplay(context, preferredTransport),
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
            value = "",
            rawValue = "",
            code = "__device_share__"
        ),
        sortOrder = -970
    )

    chargeDischargeLimitState?.let { state ->
        addSectionItem(
            SettingsSectionBucket.General,
            SettingsItem.Value(
                label = state.title,
                value = state.displayValue,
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
                value = "",
                rawValue = "",
                code = "__start_stop_voltage_control__"
            ),
            sortOrder = 20_001
        )
    }

    // Other is a separate bucket from General, so reusing orders 20_000 to 20_002 here does not
    // interleave with the merged General items.
    addSectionItem(
        SettingsSectionBucket.Other,
        SettingsItem.Toggle(
            label = context.getString(R.string.device_settings_show_total_power),
            checked = showTotalPower,
            code = "__show_total_power__",
            fallbackKey = "showTotalPower"
        ),
        sortOrder = 20_000
    )
    addSectionItem(
        SettingsSectionBucket.Other,
        SettingsItem.Value(
            label = context.getString(R.string.device_settings_device_info),
            value = "",
            rawValue = "",
            code = "__device_info__"
        ),
        sortOrder = 20_001
    )
    addSectionItem(
        SettingsSectionBucket.Other,
        SettingsItem.Value(
            label = context.getString(R.string.settings_device_upgrade),
            value = "",
            rawValue = "",
            code = "__device_ota__"
        ),
        sortOrder = 20_002
    )

    // Every writable property has already been turned into an item, but a property with no
    // placement for this product key is skipped and never shown.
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

    // Items are sorted by sortOrder, then by insertion order. With de-duplication on, the first
    // item for each "code:label" key after sorting is kept, which is the one with the lowest
    // order.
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

    val laboratoryItems = sortedSectionItems(SettingsSectionBucket.Laboratory)
    // Laboratory items are passed to buildMainOtherItems on the main screen. The Laboratory screen
    // shows them as its only section, so it gets no Other items.
    val otherItems = when (screenMode) {
        SettingsScreenMode.Main -> buildMainOtherItems(
            context = context,
            otherItems = sortedSectionItems(SettingsSectionBucket.Other),
            laboratoryItems = laboratoryItems
        )

        SettingsScreenMode.Laboratory -> emptyList()
    }

    // listOfNotNull drops any section for which settingsSection returns null. Only General is
    // de-duplicated by code and label.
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

        // The Laboratory screen uses a single untitled section, and the screen title carries the
        // laboratory label instead.
        SettingsScreenMode.Laboratory -> listOfNotNull(
            settingsSection(
                title = "",
                items = laboratoryItems
            )
        )
    }

    return SettingsUiState(
        title = when (screenMode) {
            SettingsScreenMode.Main -> context.getString(R.string.settings_title)
            SettingsScreenMode.Laboratory -> context.getString(R.string.settings_section_laboratory)
        },
        sections = sections,
        chargeDischargeLimitState = chargeDischargeLimitState
    )
}

fun resolveDashboardLedOffValue(
    code: String,
    cachedTsl: CachedTsl?
): Any {
    // When the TSL has no option recognised as "LED off" for this code, the string "0" is
    // returned.
    return optionsForCode(cachedTsl, code)
        .firstOrNull { option ->
            isDashboardLedOffOption(option)
        }
        ?.value
        ?: "0"
}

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
    // The label falls back from the property name to the raw code when the name is null or blank,
    // and resolvePropertyLabel may still replace it.
    val fallbackLabel = property.name?.takeIf { it.isNotBlank() } ?: code
    val label = resolvePropertyLabel(
        context = context,
        productKey = productKey,
        code = code,
        fallback = fallbackLabel
    )
    val showInfo = !property.desc.isNullOrBlank()

    // BOOL data types, matched case-insensitively, become toggles and skip the fallback-value
    // calculation.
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

fun resolveChargeDischargeLimitCodePair(cachedTsl: CachedTsl?): ChargeDischargeLimitCodePair? {
    // This maps each normalized code to its original spelling. If two codes normalize the same
    // way, toMap keeps the later one.
    val normalizedWritableCodes = writableSettingProperties(cachedTsl)
        .mapNotNull { property ->
            property.code.orEmpty().takeIf { it.isNotBlank() }?.let { code -> normalizeSettingIdentity(code) to code }
        }
        .toMap()

    // The first pair in CHARGE_DISCHARGE_LIMIT_CODE_PAIRS whose two codes are both writable wins.
    // The returned codes keep the TSL's own spelling, not the pair's.
    for (pair in CHARGE_DISCHARGE_LIMIT_CODE_PAIRS) {
        val lower = normalizedWritableCodes[normalizeSettingIdentity(pair.lowerCode)] ?: continue
        val upper = normalizedWritableCodes[normalizeSettingIdentity(pair.upperCode)] ?: continue
        return ChargeDischargeLimitCodePair(lower, upper)
    }
    return null
}

/**
 * This checks against every known pair, whatever a given device's TSL actually contains.
 */
fun isChargeDischargeLimitCode(code: String): Boolean {
    val normalizedCode = normalizeSettingIdentity(code)
    return CHARGE_DISCHARGE_LIMIT_CODE_PAIRS.any {
        normalizedCode == normalizeSettingIdentity(it.lowerCode) || normalizedCode == normalizeSettingIdentity(
            it.upperCode
        )
    }
}
