/*
 * Pairs a selected chart point with its series and the Compose Offset that anchors it.
 */
package com.example.a5s.ui.xml

import androidx.compose.ui.geometry.Offset

data class DeviceStatisticsSelectedChartPoint(
    val series: DeviceStatisticsMetricSeriesItem,
    val point: DeviceStatisticsChartPoint,
    val anchor: Offset
)
