/*
 * Picks the series for the request's slot from an exact cached payload, if there is one, and hands
 * it with the device, range, bounds and resolved codes to queryMetricSeries, whose result is
 * returned unchanged.
 */
package com.example.a5s.quec

private suspend fun QuecDeviceStatisticsRepository.loadStatisticsResults(
    device: QuecDeviceStatisticsRepository.DeviceRef,
    request: QuecDeviceStatisticsRepository.MetricRequest,
    range: QuecDeviceStatisticsRepository.RangePreset,
    start: Long,
    end: Long,
    resolvedCodes: Map<QuecDeviceStatisticsRepository.MetricSlot, List<String>>,
    exactCachedPayload: QuecDeviceStatisticsRepository.StatisticsPayload?
): QuecDeviceStatisticsRepository.MetricQueryResult {
    val cachedSeries = exactCachedPayload
        ?.series
        ?.firstOrNull { it.slot == request.slot }
    return queryMetricSeries(device, request, range, start, end, resolvedCodes, cachedSeries)
}
