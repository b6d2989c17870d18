/*
 * Tears down a BLE channel before a recovery attempt: the client is taken out of the registry
 * under the lock, detached and disconnected, and then the channel is closed.
 */
package com.example.a5s.ui.xml

import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient

internal suspend fun DeviceListActivity.closeBleChannelForRecovery(channelId: String): Result<Unit> {
    val oldClient = synchronized(deviceClientRegistryLock) {
        deviceClients.remove(channelId).also {
            runCatching { QuecDeviceClient.removeClient(channelId) }
        }
    }
    // Each teardown step is wrapped in runCatching, so one failure does not stop the rest, and
    // only the data clean-up result is returned.
    oldClient?.let {
        runCatching { it.removeListener(deviceClientListener) }
        runCatching { it.disconnect() }
    }
    runCatching {
        QuecBleChannelManagerEx.closeChannel(channelId)
    }
    return runCatching { QuecBleChannelManagerEx.cleanChannelData(channelId) }
}
