/*
 * Starts one coroutine per supported metric request on the IO dispatcher, and each runs
 * collectEnergyDeltaMetric with the same shared inputs. The function returns once every job is
 * launched. Because the jobs are children of the receiver scope, they finish or cancel with it,
 * and collectedSeries and warnings are complete only after all of them end.
 */
package com.example.a5s.quec

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.launchEnergyDeltaStatisticsStream(
    supportedRequests: List<QuecDeviceStatisticsRepository.MetricRequest>,
    repository: QuecDeviceStatisticsRepository,
    ref: QuecDeviceStatisticsRepository.DeviceRef,
    preset: QuecDeviceStatisticsRepository.EnergyRangePreset,
    window: QuecDeviceStatisticsRepository.EnergyRangeWindow,
    buckets: List<QuecDeviceStatisticsRepository.EnergyBucketWindow>,
    resolvedCodes: Map<QuecDeviceStatisticsRepository.MetricSlot, List<String>>,
    payload: QuecDeviceStatisticsRepository.EnergyDeltaPayload?,
    scope: ProducerScope<QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent>,
    collectedSeries: ConcurrentHashMap<QuecDeviceStatisticsRepository.MetricSlot, QuecDeviceStatisticsRepository.EnergyDeltaSeries>,
    warnings: MutableList<String>
) {
    // An empty list starts no jobs, so no Metric events are sent. Launch order does not set event
    // order, since the jobs run in parallel and each sends when it finishes.
    supportedRequests.forEach { request ->
        launch(Dispatchers.IO) {
            collectEnergyDeltaMetric(
                repository = repository,
                ref = ref,
                request = request,
                preset = preset,
                window = window,
                buckets = buckets,
                resolvedCodes = resolvedCodes,
                payload = payload,
                scope = scope,
                collectedSeries = collectedSeries,
                warnings = warnings
            )
        }
    }
}
