/*
 * The two styles a statistics chart can take: line or bar.
 */
package com.example.a5s.ui.xml

enum class DeviceStatisticsChartStyle {
    Line,
    Bar
}
