/*
 * Receives the energy statistics events of one refresh request, which is fixed by the version it
 * was built with, and forwards them to DeviceStatisticsViewModel. Metric events add delta series
 * to a shared insertion-ordered map and push the whole map to the view model as a partial result.
 * The Complete event first stores the device id, range key and anchor time in preferences, then
 * hands the map, the event and the earlier card, warnings and update text to the view model to
 * finish.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.QuecDeviceStatisticsRepository
import java.util.LinkedHashMap
import kotlinx.coroutines.flow.FlowCollector

internal class EnergyRefreshStreamCollector(
    private val requestVersion: Long,
    private val viewModel: DeviceStatisticsViewModel,
    private val accumulated: LinkedHashMap<
            QuecDeviceStatisticsRepository.MetricSlot,
            QuecDeviceStatisticsRepository.EnergyDeltaSeries
            >,
    private val energyAnchor: Long,
    private val keepVisibleSnapshot: Boolean,
    private val previousCard: DeviceStatisticsMetricCard?,
    private val previousWarnings: List<String>,
    private val previousLastUpdatedText: String
) : FlowCollector<
        QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent
        > {
    override suspend fun emit(
        event: QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent
    ) {
        // Events from a superseded energy refresh are ignored.
        if (requestVersion != viewModel.energyRefreshVersion) return
        when (event) {
            is QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent.Metric -> {
                // A null series keeps any earlier entry for that slot, and a repeated slot
                // replaces its value but keeps its first position in the map.
                event.series?.let { accumulated[event.slot] = it }
                viewModel.applyStreamingEnergyMetrics(accumulated, event.range, event.rangeWindow)
            }

            is QuecDeviceStatisticsRepository.EnergyStatisticsStreamEvent.Complete -> {
                DeviceStatisticsPrefsStore.saveSelectedDeviceId(
                    viewModel.appContext,
                    event.device.stableId
                )
                DeviceStatisticsPrefsStore.saveSelectedEnergyRangeKey(
                    viewModel.appContext,
                    event.range.key
                )
                // The anchor is saved under the range key, so each range keeps its own anchor.
                DeviceStatisticsPrefsStore.saveSelectedEnergyAnchorMillis(
                    viewModel.appContext,
                    event.range.key,
                    energyAnchor
                )
                // The preferences are written only here, so a refresh that never completes leaves
                // the stored selection unchanged.
                viewModel.applyStreamingEnergyComplete(
                    accumulated,
                    event,
                    keepVisibleSnapshot,
                    previousCard,
                    previousWarnings,
                    previousLastUpdatedText
                )
            }
        }
    }
}
