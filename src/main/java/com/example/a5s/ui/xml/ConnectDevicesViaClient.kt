package com.example.a5s.ui.xml

import com.galrenex.basic.common.entity.QuecDeviceModel
import kotlinx.coroutines.delay

internal suspend fun DeviceListActivity.connectDevicesViaClient(models: List<QuecDeviceModel>) {
        // With several devices, connect the first one whose channel type is not 3 alone and wait up to 8s for any channel to come online.
        val primaryBle = if (models.size > 1) models.firstOrNull { it.channelType != 3 } else null
        if (primaryBle != null) {
            connectSingleDeviceClient(primaryBle)
            val deadline = android.os.SystemClock.elapsedRealtime() + 8000
            // The wait ends early once any channel, not only the primary's, has ever been online.
            while (channelsEverOnline.isEmpty() && android.os.SystemClock.elapsedRealtime() < deadline) {
                delay(250)
            }
        }
        val remaining = if (primaryBle != null) models.filter { it !== primaryBle } else models
        // Connects at most six per batch with 200 ms between batches; for example, 13 remaining
        // models give batches of 6, 6 and 1.
        remaining.chunked(6).forEachIndexed { index, batch ->
            if (index > 0) delay(200)
            batch.forEach { connectSingleDeviceClient(it) }
        }
    }
