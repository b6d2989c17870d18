/*
 * One chart sample: a value with an optional label and a nullable timestamp.
 */
package com.example.a5s.ui.xml

data class DeviceStatisticsChartPoint(
    val label: String? = null,
    val timestamp: Long?,
    val value: Float
)
