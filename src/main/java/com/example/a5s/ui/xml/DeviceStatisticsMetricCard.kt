/*
 * Holds what one statistics card shows: a title, its metric series, and the chart's optional time
 * span with its edge labels.
 */
package com.example.a5s.ui.xml

/**
 * Chart timestamps can be null while their labels are still required strings; the style is Line
 * unless given.
 */
data class DeviceStatisticsMetricCard(
    val id: String,
    val title: String,
    val seriesItems: List<DeviceStatisticsMetricSeriesItem>,
    val chartStartTimestamp: Long?,
    val chartEndTimestamp: Long?,
    val chartStartLabel: String,
    val chartEndLabel: String,
    val xAxisLabelPattern: String? = null,
    val chartStyle: DeviceStatisticsChartStyle = DeviceStatisticsChartStyle.Line
)
