/*
 * Preloads one batch of devices concurrently, starting one async task per device in the caller's
 * scope.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/** 单批并行预热。 */
internal class PanelBatchPreload(
    private val batch: List<Device>,
    private val activity: DeviceListActivity,
    private val source: String,
    private val force: Boolean
) {
    suspend fun preload(scope: CoroutineScope) {
        batch.map { device ->
            scope.async {
                ManualPanelPreloadTask(activity, device, source, force).invoke()
            }
        }.awaitAll()
    }
}
