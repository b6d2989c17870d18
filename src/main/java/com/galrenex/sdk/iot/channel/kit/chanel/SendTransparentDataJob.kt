/*
 * Sends transparent data through a BLE client and reports success on the main thread;
 * transparentDataBlock wraps this for launching in a CoroutineScope.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * 发送透传数据
 */
internal suspend fun sendTransparentDataJob(
    client: QuecBleClientApi,
    data: ByteArray,
    callback: IotResultCallback<Int>
) {

    // If this call throws, onSuccess is skipped and the exception propagates out of the block.
    client.sendTransparentData(data)
    withContext(Dispatchers.Main) {
        callback.onSuccess(0)
    }
}

internal fun transparentDataBlock(
    client: QuecBleClientApi, data: ByteArray, callback: IotResultCallback<Int>
): suspend CoroutineScope.() -> Unit = { sendTransparentDataJob(client, data, callback) }
