/*
 * Receives the statistics events of one refresh request and forwards them to
 * DeviceStatisticsViewModel, checked against refreshVersion rather than the energy version. Each
 * Metric event updates a shared slot-to-series map and republishes the full map as a partial
 * result. Complete saves the device id and range key, then lets the view model build the final
 * state from the map and the earlier cards, warnings and update text.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.QuecDeviceStatisticsRepository
import java.util.LinkedHashMap
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshStreamCollector(
    private val requestVersion: Long,
    private val viewModel: DeviceStatisticsViewModel,
    private val accumulated: LinkedHashMap<
            QuecDeviceStatisticsRepository.MetricSlot,
            QuecDeviceStatisticsRepository.MetricSeries
            >,
    private val keepVisibleSnapshot: Boolean,
    private val previousCards: List<DeviceStatisticsMetricCard>,
    private val previousWarnings: List<String>,
    private val previousLastUpdatedText: String
) : FlowCollector<QuecDeviceStatisticsRepository.StatisticsStreamEvent> {
    override suspend fun emit(event: QuecDeviceStatisticsRepository.StatisticsStreamEvent) {
        // Events from a superseded refresh are ignored.
        if (requestVersion != viewModel.refreshVersion) return
        when (event) {
            is QuecDeviceStatisticsRepository.StatisticsStreamEvent.Metric -> {
                // A null series leaves the slot's earlier series in place; a repeated slot
                // overwrites its entry without changing its order.
                event.series?.let { accumulated[event.slot] = it }
                viewModel.applyStreamingMetrics(accumulated, event.range, event.rangeWindow)
            }
            is QuecDeviceStatisticsRepository.StatisticsStreamEvent.Complete -> {
                // The preferences are written only on completion, before the view model applies
                // the final result.
                DeviceStatisticsPrefsStore.saveSelectedDeviceId(viewModel.appContext, event.device.stableId)
                DeviceStatisticsPrefsStore.saveSelectedRangeKey(viewModel.appContext, event.range.key)
                viewModel.applyStreamingComplete(
                    accumulated,
                    event,
                    keepVisibleSnapshot,
                    previousCards,
                    previousWarnings,
                    previousLastUpdatedText
                )
            }
        }
    }
}
