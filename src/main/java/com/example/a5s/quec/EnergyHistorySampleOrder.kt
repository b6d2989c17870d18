/*
 * Sorts energy history samples oldest first by comparing only their timestampMillis values with
 * compareValues.
 */
package com.example.a5s.quec

internal class EnergyHistorySampleOrder : kotlin.Comparator<QuecDeviceStatisticsRepository.EnergyHistorySample> {
    override fun compare(a: QuecDeviceStatisticsRepository.EnergyHistorySample, b: QuecDeviceStatisticsRepository.EnergyHistorySample): Int {
        return compareValues(a.timestampMillis, b.timestampMillis)
    }
}
