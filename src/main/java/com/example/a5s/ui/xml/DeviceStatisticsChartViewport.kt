/*
 * A chart time window bounded by start and end values in milliseconds.
 */
package com.example.a5s.ui.xml

internal data class DeviceStatisticsChartViewport(
    val startMillis: Long,
    val endMillis: Long
)
