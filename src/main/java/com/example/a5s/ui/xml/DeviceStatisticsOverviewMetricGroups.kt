/*
 * Pairs one battery entry with a list of power entries, for any entry type T.
 */
package com.example.a5s.ui.xml

data class DeviceStatisticsOverviewMetricGroups<T>(
    val battery: T,
    val power: List<T>
)
