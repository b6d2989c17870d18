/*
 * Builds a failure handler for transparent-data sends that logs the exception against the channel
 * and passes it to onFail wrapped in a QuecResult.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback

private class SendTransparentDataFail(
    private val channelId: String,
    private val callback: IotResultCallback<Int>
) :
    (Exception) -> Unit {
    /**
     * Runs on whatever thread calls it, with no switch to the main dispatcher.
     */
    override fun invoke(it: Exception) {
        QuecBleChannelManagerEx.logChannel(channelId, "sendTransparentData fail: $it")
        callback.onFail(QuecResult(it))
    }
}

internal fun transparentDataFailHandler(channelId: String, callback: IotResultCallback<Int>): (Exception) -> Unit =
    SendTransparentDataFail(channelId, callback)
