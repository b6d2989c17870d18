/*
 * Closes one channel. It destroys the channel's client unless the id is in outerUserDevice, drops
 * the id from connectedMap, and then reports a disconnect on the main thread.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * 关闭连接
 */
internal suspend fun closeChannelJob(
    channelId: String
) {

    // For ids in outerUserDevice the client stays alive and only a log line is written. The
    // removal and the disconnect callback below still run for them.
    if (QuecBleChannelManagerEx.outerUserDevice.contains(channelId)) {
        QuecBleChannelManagerEx.logChannel(channelId, "closeChannel outerUserDevice")
    } else {
        QuecBleChannelManagerEx.connectedMap[channelId]?.client?.destroy()
    }
    QuecBleChannelManagerEx.connectedMap.remove(channelId)
    withContext(Dispatchers.Main) {
        QuecBleChannelManagerEx.callBackListener?.onConnect(
            channelId,
            QuecIotChannelType.QuecIotChannelTypeBLE,
            false,
            "closeChannel"
        )
    }
}

internal fun closeChannelWork(channelId: String): suspend CoroutineScope.() -> Unit = { closeChannelJob(channelId) }
