package com.example.a5s.ai

import com.example.a5s.ai.tools.DeviceDataIntentDetector

/**
 * Battery queries offer no range keys, so the returned set is empty for them.
 */
private fun allowedStatsRangeKeys(queryType: DeviceDataIntentDetector.QueryType): Set<String> =
    when (queryType) {
        DeviceDataIntentDetector.QueryType.PowerOverview -> POWER_STATS_RANGE_KEYS
        DeviceDataIntentDetector.QueryType.Energy -> ENERGY_STATS_RANGE_KEYS
        DeviceDataIntentDetector.QueryType.Battery -> emptySet()
    }

private val ENERGY_STATS_RANGE_KEYS = setOf(
    "energy_day",
    "energy_week",
    "energy_month",
    "energy_year",
    "energy_all"
)

/**
 * Copied into a set so membership checks ignore order and duplicates.
 */
private val POWER_STATS_RANGE_KEYS = DeviceDataIntentDetector.POWER_RANGE_KEYS.toSet()
