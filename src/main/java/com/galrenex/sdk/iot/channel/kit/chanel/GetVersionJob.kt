/*
 * Reads a device's version info and stores it in versionMap under the channel id; getVersionWork
 * wraps this as a coroutine block.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersionInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope

internal suspend fun getVersionJob(
    client: QuecBleClientApi,
    channelId: String
) {

    // Waits 300 ms, then returns silently if the client has disconnected, leaving versionMap
    // untouched.
    delay(300)
    if (!client.isConnect()) {
        return
    }
    // 0x7040: version info command
    val res = client.sendData(28736)

    // Payload item 1 is a list of entries, each read as name (1), version (2) and a Long flash id
    // (3). Payload items 2 and 3 fill the remaining fields, and missing values become "" or 0. If
    // item 1 is absent, nothing is stored.
    QuecTtlvUtil.getListItem<List<TTLVData<*>>>(res.payloads, 1)?.let { list ->
        QuecBleChannelManagerEx.versionMap[channelId] = QuecBleVersion(list.map {
            val name = QuecTtlvUtil.getListItemString(it, 1)
            val ver = QuecTtlvUtil.getListItemString(it, 2)
            val flashId = QuecTtlvUtil.getListItem<Long>(it, 3)
            QuecBleVersionInfo(
                name ?: "", ver ?: "", flashId?.toInt() ?: 0
            )
        }, QuecTtlvUtil.getListItemString(res.payloads, 2) ?: "", QuecTtlvUtil.getListItem<Long>(res.payloads, 3)?.toInt() ?: 0)
        QuecBleChannelManagerEx.log("get version: " + QuecBleChannelManagerEx.versionMap[channelId])
    }
}

internal fun getVersionWork(client: QuecBleClientApi, channelId: String): suspend CoroutineScope.() -> Unit = { getVersionJob(client, channelId) }
