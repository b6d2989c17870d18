/*
 * Holds one metric series for a card: text already formatted for display, chart points with min
 * and max labels, and a colour.
 */
package com.example.a5s.ui.xml

import androidx.compose.ui.graphics.Color
import com.example.a5s.quec.QuecDeviceStatisticsRepository

/**
 * The cumulative value, energy estimate and decimal-place counts all default to null, so callers
 * can leave them out.
 */
data class DeviceStatisticsMetricSeriesItem(
    val id: String,
    val slot: QuecDeviceStatisticsRepository.MetricSlot,
    val title: String,
    val value: String,
    val cumulativeValue: String? = null,
    val unit: String,
    val subtitle: String,
    val points: List<DeviceStatisticsChartPoint>,
    val minLabel: String,
    val maxLabel: String,
    val accentColor: Color,
    val estimatedEnergyKwh: Double? = null,
    val valueDecimalPlaces: Int? = null,
    val estimatedEnergyDecimalPlaces: Int? = null
)
