/*
 * Reconnects the BLE devices in a snapshot whose online state reads 0, and stops any running scan
 * first. Nothing happens when no device qualifies or when the activity is below STARTED.
 */
package com.example.a5s.ui.xml

import androidx.lifecycle.Lifecycle
import com.example.a5s.iot.model.Device
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BleStuckScanRecovery(
    private val activity: DeviceListActivity,
    private val entriesSnapshot: List<Map.Entry<String, Device>>
) {
    suspend fun run() {
        // A channel whose online-state query throws is treated as 0, so it is included as well.
        val bleModels = withContext(Dispatchers.IO) {
            BleCandidates(entriesSnapshot, activity).collect()
        }
            .filter { (channelId, _) ->
                runCatching { activity.channelController.getOnlineState(channelId) }
                    .getOrDefault(0) == 0
            }
            .map { (_, model) -> model }
        if (bleModels.isEmpty()) return

        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        runCatching { QuecBleManager.stopScanDevice() }
        activity.connectDevicesViaClient(bleModels)
    }
}
