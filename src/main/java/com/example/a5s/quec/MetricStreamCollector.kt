/*
 * Fetches one overview metric for a device and range, emits it as a non-final stream event, and
 * records the outcome in state shared with sibling collectors. The series goes into a concurrent
 * map keyed by slot, and any warning goes into a list guarded with synchronized, so several
 * collectors can run at the same time.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.DeviceRef
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricRequest
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSeries
import com.example.a5s.quec.QuecDeviceStatisticsRepository.RangePreset
import com.example.a5s.quec.QuecDeviceStatisticsRepository.StatisticsPayload
import com.example.a5s.quec.QuecDeviceStatisticsRepository.StatisticsStreamEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.ProducerScope

internal class MetricStreamCollector(
    private val repository: QuecDeviceStatisticsRepository,
    private val device: DeviceRef,
    private val request: MetricRequest,
    private val range: RangePreset,
    private val start: Long,
    private val end: Long,
    private val resolvedCodes: Map<QuecDeviceStatisticsRepository.MetricSlot, List<String>>,
    private val exactCachedPayload: StatisticsPayload?,
    private val producer: ProducerScope<StatisticsStreamEvent>,
    private val rangeWindow: QuecDeviceStatisticsRepository.RangeWindow,
    private val collectedSeries: ConcurrentHashMap<QuecDeviceStatisticsRepository.MetricSlot, MetricSeries>,
    private val warnings: MutableList<String>
) {
  suspend operator fun invoke() {
    // Null when there is no cached payload or the payload holds no series for this request's slot.
    val cachedMetric = exactCachedPayload?.series?.firstOrNull { it.slot == request.slot }
    val queryResult =
        repository.queryMetricSeries(
            device = device,
            request = request,
            range = range,
            start = start,
            end = end,
            resolvedCodes = resolvedCodes,
            cachedMetric = cachedMetric)
    // A null series leaves any existing entry for the slot untouched, while a non-null one
    // replaces it.
    queryResult.series?.let { collectedSeries[request.slot] = it }
    // Sent whether or not a series came back, carrying the warning alongside, and with isFinal
    // false for every per-metric event.
    producer.send(
        StatisticsStreamEvent.Metric(
            device = device,
            range = range,
            rangeWindow = rangeWindow,
            slot = request.slot,
            series = queryResult.series,
            warning = queryResult.warning,
            isFinal = false))
    // The list is a plain MutableList shared by collectors on different IO threads, so each append
    // locks the list itself.
    queryResult.warning
        ?.let { warning -> synchronized(warnings) { warnings += warning } }
  }
}
