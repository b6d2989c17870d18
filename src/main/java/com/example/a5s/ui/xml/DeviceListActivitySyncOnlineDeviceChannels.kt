/*
 * Waits briefly, checks the cloud access token when any device is not BLE-only, then builds online
 * channel models off the main thread. It connects those models through the client and, if asked,
 * refreshes the tracked channel states.
 */
package com.example.a5s.ui.xml

import android.util.Log
import com.example.a5s.iot.model.Device
import com.example.a5s.quec.QuecTokenGuard
import com.example.a5s.quec.QuecTokenPreflightResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun DeviceListActivity.syncOnlineDeviceChannels(
    devicesSnapshot: List<Device>,
    channelIdSet: Set<String>,
    refreshStates: Boolean,
) {
    delay(160)

    // Only cloud-backed devices need a valid access token before channels start.
    val hasQuecBackedDevice = devicesSnapshot.any { !it.isLocalBleOnly }
    if (hasQuecBackedDevice) {
        val preflight = QuecTokenGuard.ensureFreshAccessToken(
            context = this,
            reason = "device_list_channel_sync",
        )
        // Any result other than Ready stops the whole sync, so no channels start, not even for
        // local devices.
        if (preflight !is QuecTokenPreflightResult.Ready) {
            Log.w(
                "DeviceListActivity",
                "skip startChannels: token preflight failed reason=${preflight.reason}",
            )
            // Clear the recorded subscription for this channel set.
            if (subscribedChannelIds == channelIdSet) {
                subscribedChannelIds = emptySet()
            }
            return
        }
    }

    val models = withContext(Dispatchers.IO) {
        onlineChannelModels(this@syncOnlineDeviceChannels, devicesSnapshot)
    }
    // An empty model list returns before connecting or refreshing any states.
    if (models.isEmpty()) return

    connectDevicesViaClient(models)

    if (refreshStates) {
        refreshTrackedChannelStates(
            this,
            ids = channelIdSet.toList(),
            delayMs = 260,
        )
    }
}
