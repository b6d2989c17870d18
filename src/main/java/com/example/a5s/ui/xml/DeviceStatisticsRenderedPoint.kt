/*
 * Pairs a chart point and its index with the offset where it was drawn.
 */
package com.example.a5s.ui.xml

import androidx.compose.ui.geometry.Offset

data class DeviceStatisticsRenderedPoint(
    val index: Int,
    val point: DeviceStatisticsChartPoint,
    val offset: Offset
)
