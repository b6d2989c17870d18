/*
 * Groups one series item with the drawn positions of its points.
 */
package com.example.a5s.ui.xml

data class DeviceStatisticsRenderedSeries(
    val series: DeviceStatisticsMetricSeriesItem,
    val points: List<DeviceStatisticsRenderedPoint>
)
