/*
 * Runs the repository's metric query for every overview request concurrently in a caller-supplied
 * scope and returns all results once every query finishes. Each query receives the cached series
 * for its own slot when a cached payload has one.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.DeviceRef
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricQueryResult
import com.example.a5s.quec.QuecDeviceStatisticsRepository.RangePreset
import com.example.a5s.quec.QuecDeviceStatisticsRepository.StatisticsPayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class OverviewMetricQueries(
    private val repository: QuecDeviceStatisticsRepository,
    private val device: DeviceRef,
    private val range: RangePreset,
    private val start: Long,
    private val end: Long,
    private val resolvedCodes: Map<QuecDeviceStatisticsRepository.MetricSlot, List<String>>,
    private val exactCachedPayload: StatisticsPayload?
) {
  suspend operator fun invoke(scope: CoroutineScope): List<MetricQueryResult> {
    // Results keep the order of overviewMetricRequests; awaitAll rethrows the first failure
    // instead of returning partial results.
    return repository.overviewMetricRequests.map { request ->
      scope.async {
        repository.queryMetricSeries(
            device,
            request,
            range,
            start,
            end,
            resolvedCodes,
            exactCachedPayload?.series?.firstOrNull { it.slot == request.slot })
      }
    }.awaitAll()
  }
}
