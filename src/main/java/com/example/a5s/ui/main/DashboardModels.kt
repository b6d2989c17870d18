/*
 * Builds, inspects and merges dashboard view state, and maps a host voltage onto charge progress.
 * The shared placeholder string stands for "no value": placeholder state fills every text with it,
 * hasMeaningfulData looks for any text that differs from it, and mergeWithCached replaces it with
 * cached values. Battery progress prefers a percentage and falls back to resolving a voltage tier,
 * then scaling the voltage within that tier's range. The merge and the checks compare by equality
 * against MAIN_UI_PLACEHOLDER, so every producer of "no value" text must use that exact string.
 */
package com.example.a5s.ui.main

import kotlin.math.abs

private const val PREVIEW_CONNECTION_OFFLINE = "Offline"

private const val PREVIEW_DEVICE_TITLE = "F5000LFP"

private const val PREVIEW_POWER_TEXT = "1600w"

private const val PREVIEW_REMAIN_TIME = "5h10min"

val MAIN_UI_PLACEHOLDER: String = charArrayOf('-', '-').concatToString()

internal val ENERGY_SCREEN_TITLE_PV_DC: String = charArrayOf('P', 'V', '/', 'D', 'C').concatToString()

internal val ENERGY_HEADER_TITLE_PV_DC_INPUT: String = "$ENERGY_SCREEN_TITLE_PV_DC INPUT"

val ECharger1200VoltageTiers: List<ECharger1200VoltageTier> = listOf(
    ECharger1200VoltageTier("12V", 10.4, 14.4),
    ECharger1200VoltageTier("24V", 21.0, 28.8),
    ECharger1200VoltageTier("48V", 44.0, 57.6)
)

/**
 * A null voltage yields null. Because the tier list is non-empty, the fallback always returns some
 * tier, and equal gaps go to the earlier tier in the list.
 */
fun resolveECharger1200VoltageTier(voltage: Double?): ECharger1200VoltageTier? {
    if (voltage == null) return null
    // Fall back to the tier whose range lies closest to the voltage
    return ECharger1200VoltageTiers.firstOrNull { voltage in it.minVoltage..it.maxVoltage }
        ?: ECharger1200VoltageTiers.minByOrNull { tier ->
            when {
                // Example: 18.0 V fits no range; its gap to the 12V top is 3.6 and to the 24V
                // bottom is 3.0, so the 24V tier wins.
                voltage < tier.minVoltage -> abs(tier.minVoltage - voltage)
                voltage > tier.maxVoltage -> abs(voltage - tier.maxVoltage)
                else -> 0.0
            }
        }
}

/**
 * Gives the voltage's linear position within the tier's range, clamped so that out-of-range
 * voltages show as 0 or 1. Example: 24.9 V in the 24V tier gives (24.9 - 21.0) / 7.8 = 0.5.
 */
fun eCharger1200VoltageProgress(voltage: Double, tier: ECharger1200VoltageTier): Float {
    return ((voltage - tier.minVoltage) / (tier.maxVoltage - tier.minVoltage))
        .coerceIn(0.0, 1.0)
        .toFloat()
}

/**
 * The Boolean reports whether the fraction comes from real data. A percentage above zero wins, so
 * 85.0 gives 0.85. A zero or negative percentage falls through to the voltage estimate.
 */
fun eCharger1200BatteryProgress(batteryPercentage: Double?, hostVoltage: Double?): Pair<Float, Boolean> {
    if (batteryPercentage != null && batteryPercentage > 0.0) {
        return (batteryPercentage / 100.0).coerceIn(0.0, 1.0).toFloat() to true
    }
    // A missing voltage resolves no tier, so it returns an empty, unusable progress.
    val tier = resolveECharger1200VoltageTier(hostVoltage) ?: return 0.0f to false
    if (hostVoltage != null) {
        return eCharger1200VoltageProgress(hostVoltage, tier) to true
    }
    return 0.0f to false
}

/**
 * Arguments are positional, so their order must match the DashboardUiState constructor. Only the
 * name, connection, link-status and showTotalPower values come from the caller. Every other text
 * is the placeholder, flags are false, the LED mode is Fifty and rows are empty.
 */
fun placeholderDashboardUiState(
    deviceName: String,
    connectionText: String,
    isOnline: Boolean,
    showWifiStatus: Boolean,
    wifiConnected: Boolean,
    showBleStatus: Boolean,
    bleConnected: Boolean,
    showTotalPower: Boolean
): DashboardUiState {
    val placeholder = MAIN_UI_PLACEHOLDER
    return DashboardUiState(
        deviceName,
        placeholder,
        connectionText.ifBlank { placeholder },
        isOnline,
        showWifiStatus,
        wifiConnected,
        showBleStatus,
        bleConnected,
        0,
        false,
        placeholder,
        placeholder,
        placeholder,
        placeholder,
        placeholder,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        DashboardLedMode.Fifty,
        false,
        false,
        false,
        false,
        false,
        false,
        showTotalPower,
        placeholder,
        placeholder,
        emptyList()
    )
}

/**
 * Availability flags other than the battery's, titles and connection text are ignored. A state
 * with only those set counts as empty.
 */
fun DashboardUiState.hasMeaningfulData(): Boolean {
    if (batteryAvailable) return true
    if (pvDcText != MAIN_UI_PLACEHOLDER || acInText != MAIN_UI_PLACEHOLDER || dcOutText != MAIN_UI_PLACEHOLDER || acOutText != MAIN_UI_PLACEHOLDER) return true
    if (remainTimeText != MAIN_UI_PLACEHOLDER || lastUpdateText != MAIN_UI_PLACEHOLDER) return true
    return rows.any { row -> row.value != MAIN_UI_PLACEHOLDER }
}

/**
 * Returns the receiver unchanged when there is no cache. Availability flags are OR-ed, so a
 * channel seen in either state stays available. A fresh text wins unless it equals the
 * placeholder.
 */
fun DashboardUiState.mergeWithCached(cached: DashboardUiState?): DashboardUiState {
    if (cached == null) return this
    val mergedPvDcAvailable = pvDcAvailable || cached.pvDcAvailable
    val mergedAcInputAvailable = acInputAvailable || cached.acInputAvailable
    val mergedDcOutputAvailable = dcOutputAvailable || cached.dcOutputAvailable
    val mergedAcOutputAvailable = acOutputAvailable || cached.acOutputAvailable
    return copy(
        pvDcAvailable = mergedPvDcAvailable,
        acInputAvailable = mergedAcInputAvailable,
        dcOutputAvailable = mergedDcOutputAvailable,
        acOutputAvailable = mergedAcOutputAvailable,
        rows = mergeDashboardRows(rows, cached.rows),
        title = title.ifBlank { cached.title },
        lastUpdateText = when {
            lastUpdateText == MAIN_UI_PLACEHOLDER -> cached.lastUpdateText
            else -> lastUpdateText
        },
        remainTimeText = when {
            remainTimeText == MAIN_UI_PLACEHOLDER -> cached.remainTimeText
            else -> remainTimeText
        },
        pvDcText = when {
            // Example: fresh pvDcAvailable is false with placeholder text, and the cache is
            // available with "120W". The merged channel is available and shows "120W".
            !mergedPvDcAvailable -> MAIN_UI_PLACEHOLDER
            pvDcText == MAIN_UI_PLACEHOLDER && cached.pvDcAvailable -> cached.pvDcText
            else -> pvDcText
        },
        acInText = when {
            !mergedAcInputAvailable -> MAIN_UI_PLACEHOLDER
            acInText == MAIN_UI_PLACEHOLDER && cached.acInputAvailable -> cached.acInText
            else -> acInText
        },
        dcOutText = when {
            !mergedDcOutputAvailable -> MAIN_UI_PLACEHOLDER
            dcOutText == MAIN_UI_PLACEHOLDER && cached.dcOutputAvailable -> cached.dcOutText
            else -> dcOutText
        },
        acOutText = when {
            !mergedAcOutputAvailable -> MAIN_UI_PLACEHOLDER
            acOutText == MAIN_UI_PLACEHOLDER && cached.acOutputAvailable -> cached.acOutText
            else -> acOutText
        },
        dcInputActive = when {
            !mergedPvDcAvailable -> false
            // Chosen by the same test as the matching text, so the active flag and the shown value
            // come from the same snapshot.
            pvDcText == MAIN_UI_PLACEHOLDER && cached.pvDcAvailable -> cached.dcInputActive
            else -> dcInputActive
        },
        acInputActive = when {
            !mergedAcInputAvailable -> false
            acInText == MAIN_UI_PLACEHOLDER && cached.acInputAvailable -> cached.acInputActive
            else -> acInputActive
        },
        dcOutputEnabled = dcOutputEnabled,
        acOutputEnabled = acOutputEnabled,
        ledEnabled = when {
            // Each LED field comes from whichever state reports that control as available,
            // checking fresh first.
            ledControlAvailable -> ledEnabled
            cached.ledControlAvailable -> cached.ledEnabled
            else -> ledEnabled
        },
        ledMode = when {
            ledModeAvailable -> ledMode
            cached.ledModeAvailable -> cached.ledMode
            else -> ledMode
        },
        totalInputText = when {
            totalInputText == MAIN_UI_PLACEHOLDER -> cached.totalInputText
            else -> totalInputText
        },
        totalOutputText = when {
            totalOutputText == MAIN_UI_PLACEHOLDER -> cached.totalOutputText
            else -> totalOutputText
        }
    )
}

/**
 * Labels match case-insensitively. Cached labels keep their order, and labels seen only in current
 * follow them. Within one list, associateBy keeps the last row for a repeated label.
 */
private fun mergeDashboardRows(current: List<DashboardRowItem>, cached: List<DashboardRowItem>): List<DashboardRowItem> {
    val currentMap = current.associateBy { it.label.lowercase() }
    val cachedMap = cached.associateBy { it.label.lowercase() }
    val labels = mutableListOf<String>()
    for (row in cached) {
        labels += row.label.lowercase()
    }
    for (row in current) {
        val label = row.label.lowercase()
        if (!labels.contains(label)) labels += label
    }
    return labels.mapNotNull { label ->
        val currentRow = currentMap[label]
        val cachedRow = cachedMap[label]
        when {
            currentRow == null -> cachedRow
            // Keeps the current row's label and fields but borrows the cached value.
            currentRow.value == MAIN_UI_PLACEHOLDER && cachedRow != null -> currentRow.copy(value = cachedRow.value)
            else -> currentRow
        }
    }
}

/**
 * Start/stop voltage rows: when start is above cutoff, display cutoff (lower) before start (higher).
 */
fun startStopVoltageRangeCodePriority(
    startCode: String,
    cutoffCode: String,
    relation: StartStopVoltageRelation
): List<String> = when (relation) {
    // Any other relation keeps start before cutoff.
    StartStopVoltageRelation.StartAboveCutoff -> listOf(cutoffCode, startCode)
    else -> listOf(startCode, cutoffCode)
}
