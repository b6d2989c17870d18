/*
 * Holds one drawn bar: its series, its data point, the Rect it fills, an anchor offset, and
 * whether it is the top segment of a stack.
 */
package com.example.a5s.ui.xml

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

data class DeviceStatisticsRenderedBar(
    val series: DeviceStatisticsMetricSeriesItem,
    val point: DeviceStatisticsChartPoint,
    val rect: Rect,
    val anchor: Offset,
    val isTopOfStack: Boolean = false
)
