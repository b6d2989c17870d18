/*
 * Starts one collector coroutine per overview metric request on the IO dispatcher, and every
 * collector shares the same device, range, time bounds, cache, producer and result containers.
 * Launching does not wait: the coroutines become children of the supplied scope. A caller that
 * needs every series collected must therefore wait on that scope, for example by calling this
 * inside coroutineScope.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.DeviceRef
import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSeries
import com.example.a5s.quec.QuecDeviceStatisticsRepository.RangePreset
import com.example.a5s.quec.QuecDeviceStatisticsRepository.StatisticsPayload
import com.example.a5s.quec.QuecDeviceStatisticsRepository.StatisticsStreamEvent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

internal class MetricStreamLauncher(
    private val repository: QuecDeviceStatisticsRepository,
    private val device: DeviceRef,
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
  /**
   * Nothing here suspends. Each collector's completion or failure is reported through the scope's
   * job, so one failing launch cancels its siblings unless the scope uses a SupervisorJob.
   */
  suspend operator fun invoke(scope: CoroutineScope) {
    repository.overviewMetricRequests.forEach { request ->
      scope.launch(Dispatchers.IO) {
        MetricStreamCollector(
                repository,
                device,
                request,
                range,
                start,
                end,
                resolvedCodes,
                exactCachedPayload,
                producer,
                rangeWindow,
                collectedSeries,
                warnings)()
      }
    }
  }
}
