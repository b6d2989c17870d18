/*
 * Runs one energy delta query per supported metric request at the same time and gathers the
 * results. Every query shares the same device, range, buckets, resolved codes and cached payload,
 * and each one picks the cached series for its own slot.
 */
package com.example.a5s.quec

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun QuecDeviceStatisticsRepository.loadEnergyDeltaResults(
    supportedRequests: List<QuecDeviceStatisticsRepository.MetricRequest>,
    device: QuecDeviceStatisticsRepository.DeviceRef,
    preset: QuecDeviceStatisticsRepository.EnergyRangePreset,
    window: QuecDeviceStatisticsRepository.EnergyRangeWindow,
    buckets: List<QuecDeviceStatisticsRepository.EnergyBucketWindow>,
    resolvedCodes: Map<QuecDeviceStatisticsRepository.MetricSlot, List<String>>,
    exactCachedPayload: QuecDeviceStatisticsRepository.EnergyDeltaPayload?,
): List<QuecDeviceStatisticsRepository.EnergyMetricQueryResult> = coroutineScope {
    // awaitAll returns the results in request order. Inside coroutineScope, a failure in any query
    // cancels the others and is rethrown. An empty request list gives an empty list.
    supportedRequests
        .map { request ->
            async {
                queryEnergyDeltaResult(
                    device = device,
                    request = request,
                    preset = preset,
                    window = window,
                    buckets = buckets,
                    resolvedCodes = resolvedCodes,
                    exactCachedPayload = exactCachedPayload
                )
            }
        }
        .awaitAll()
}
