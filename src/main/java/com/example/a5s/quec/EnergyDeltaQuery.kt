/*
 * Selects, from an exact cached energy delta payload, the series for one request's slot and passes
 * it with the range inputs to queryEnergyDeltaSeries, which builds that request's result.
 */
package com.example.a5s.quec

internal suspend fun QuecDeviceStatisticsRepository.queryEnergyDeltaResult(
    device: QuecDeviceStatisticsRepository.DeviceRef,
    request: QuecDeviceStatisticsRepository.MetricRequest,
    preset: QuecDeviceStatisticsRepository.EnergyRangePreset,
    window: QuecDeviceStatisticsRepository.EnergyRangeWindow,
    buckets: List<QuecDeviceStatisticsRepository.EnergyBucketWindow>,
    resolvedCodes: Map<QuecDeviceStatisticsRepository.MetricSlot, List<String>>,
    exactCachedPayload: QuecDeviceStatisticsRepository.EnergyDeltaPayload?,
): QuecDeviceStatisticsRepository.EnergyMetricQueryResult {
    // A null payload or a payload with no series for this slot gives null, and if several series
    // match only the first is used.
    val cachedSeries = exactCachedPayload
        ?.series
        ?.firstOrNull { it.slot == request.slot }

    return queryEnergyDeltaSeries(
        device,
        request,
        preset,
        window,
        buckets,
        resolvedCodes,
        cachedSeries
    )
}
