/*
 * Destroys the BLE client of each entry in a connected-device set; closeChannelAllWork wraps this
 * as a block to launch in a CoroutineScope. The set itself is left unchanged.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import kotlinx.coroutines.CoroutineScope
/**
 * 关闭所有连接
 */
internal suspend fun closeChannelAllJob(
    connectList: MutableSet<MutableMap.MutableEntry<String, QuecBleChannelManagerEx.ConnectDevice>>
) {

    for (item in connectList) {
        item.value.client.destroy()
    }
}

internal fun closeChannelAllWork(
    connectList: MutableSet<MutableMap.MutableEntry<String, QuecBleChannelManagerEx.ConnectDevice>>
): suspend CoroutineScope.() -> Unit = { closeChannelAllJob(connectList) }
