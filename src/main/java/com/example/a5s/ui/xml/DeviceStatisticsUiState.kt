/*
 * Holds one immutable snapshot of a device statistics screen: the device chips and range presets
 * to pick from, the current selection, the metric cards with their loading, error, empty and
 * warning state, and a parallel set of fields for a separate energy section with its own period
 * navigation.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.example.a5s.ui.main.HourlyPvEnergy

/**
 * Only the three lists, the two selected range keys and the energy anchor time lack defaults and
 * must be passed in; every other field starts as null, false, an empty string or an empty
 * collection.
 */
internal data class DeviceStatisticsUiState(
    val devices: List<DeviceStatisticsDeviceChip>,
    val ranges: List<QuecDeviceStatisticsRepository.RangePreset>,
    val energyRanges: List<QuecDeviceStatisticsRepository.EnergyRangePreset>,
    val selectedDeviceId: String? = null,
    val selectedRangeKey: String,
    val selectedRangeSummary: String = "",
    val selectedEnergyRangeKey: String,
    val selectedEnergyAnchorMillis: Long,
    val selectedEnergyPeriodLabel: String = "",
    val canGoNextEnergyPeriod: Boolean = false,
    val showEnergyPeriodNavigator: Boolean = false,
    val isEnergySectionVisible: Boolean = false,
    val metricCards: List<DeviceStatisticsMetricCard> = emptyList(),
    val energyCard: DeviceStatisticsMetricCard? = null,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isEnergyLoading: Boolean = false,
    val isEnergyRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val emptyMessage: String? = null,
    val energyErrorMessage: String? = null,
    val energyEmptyMessage: String? = null,
    val warningMessages: List<String> = emptyList(),
    val energyWarningMessages: List<String> = emptyList(),
    val lastUpdatedText: String? = null,
    val energyLastUpdatedText: String? = null,
    val hourlyEnergyBySlot: Map<QuecDeviceStatisticsRepository.MetricSlot, List<HourlyPvEnergy>> = emptyMap(),
    val isHourlyPvEnergyLoading: Boolean = false
)
