/*
 * Preloads panels for the targets in batches that run one after another, with the devices in each
 * batch handled in parallel.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/** 每批 3 台分批预热，批次之间间隔 150ms。 */
internal class PanelChunkedPreload(
    private val targets: List<Device>,
    private val activity: DeviceListActivity,
    private val source: String,
    private val force: Boolean
) {
    suspend operator fun invoke() {
        // Seven targets give batches of 3, 3 and 1, with two 150 ms pauses.
        targets.chunked(3).forEachIndexed { index, chunk ->
            if (index > 0) delay(150L)
            // Each batch completes before the next one begins.
            coroutineScope {
                PanelBatchPreload(chunk, activity, source, force).preload(this)
            }
        }
    }
}
