/*
 * Fetches the energy delta series for one metric slot, passing any cached series for that slot as
 * input, then publishes the result both to shared collections and as a Metric event on the
 * producer channel. Several calls may run at once and share the same map, warning list and
 * channel.
 */
package com.example.a5s.quec

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun collectEnergyDeltaMetric(
    repository: QuecDeviceStatisticsRepository,
    ref: QuecDeviceStatisticsRepository.DeviceRef,
    request: QuecDeviceStatisticsRepository.MetricRequest,
    preset: QuecDeviceStatisticsRepository.EnergyRangePreset,
    window: QuecDeviceStatisticsRepository.EnergyRangeWindow,
    buckets: List<QuecDeviceStatisticsRepository.EnergyBucketWindow>,
    resolvedCodes: Map<QuecDeviceStatisticsRepository.MetricSlot, List<String>>,
    payload: QuecDeviceStatisticsRepository.EnergyDeltaPayload?,
    scope: ProducerScope<QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent>,
    collectedSeries: ConcurrentHashMap<QuecDeviceStatisticsRepository.MetricSlot, QuecDeviceStatisticsRepository.EnergyDeltaSeries>,
    warnings: MutableList<String>
) {
    // Cached series for this slot, if the exact payload was already cached
    val series = payload?.series
        ?.find { it.slot == request.slot }
    val result = repository.queryEnergyDeltaSeries(
        ref,
        request,
        preset,
        window,
        buckets,
        resolvedCodes,
        series
    )
    // The series is stored before the event is sent, so it stays in the map even if send suspends
    // or throws. A null series leaves any earlier entry for the slot as it was.
    result.series?.let { collectedSeries[request.slot] = it }
    scope.send(
        QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent.Metric(
            ref,
            preset,
            window,
            request.slot,
            result.series,
            result.warning,
            false
        )
    )
    // The lock is needed because sibling calls on other threads add to the same list. A warning is
    // recorded only after send returns.
    result.warning?.let { synchronized(warnings) { warnings.add(it) } }
}
