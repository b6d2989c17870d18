/*
 * Runs as a suspend loop launched through checkConnectWork: it takes one scan result whose channel
 * is waiting to connect, connects it, caches it if connected, and repeats until no match remains.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import kotlinx.coroutines.CoroutineScope

/**
 * 连接扫描到的待连接设备，逐个连接，直到没有新的扫描结果
 */
internal suspend fun checkConnectJob() {
    while (true) {
        // Each pass removes one scan entry, so the loop ends unless new matching scan results keep
        // arriving.
        val entry = QuecBleChannelManagerEx.scanResultMap.entries.firstOrNull {
            QuecBleChannelManagerEx.waitConnectMap.containsKey(it.key)
        } ?: break
        val channelId = entry.key
        val bleDevice = entry.value
        // A failed device is dropped from the scan results, so its next sighting triggers a retry.
        QuecBleChannelManagerEx.scanResultMap.remove(channelId)
        // The waiting entry can disappear between the search and this lookup; the scan result is
        // already gone, so the loop just moves on.
        val device = QuecBleChannelManagerEx.waitConnectMap[channelId] ?: continue
        val client = QuecBleManager.createBleClient(bleDevice)
        try {
            QuecBleChannelManagerEx.startConnectDevice(device, client, channelId)
            // Success means the channel is in connectedMap after startConnectDevice returns, not
            // merely that the call completed.
            if (QuecBleChannelManagerEx.connectedMap.containsKey(channelId)) {
                QuecBleChannelManagerEx.cacheConnectDevice(channelId, device, client, bleDevice)
            }
        } catch (e: Exception) {
            QuecBleChannelManagerEx.logChannel(channelId, "connect fail: $e")
            client.destroy()
        }
    }
}

internal fun checkConnectWork(): suspend CoroutineScope.() -> Unit = { checkConnectJob() }

/**
 * 连接循环结束：允许扫描结果再次启动循环，并按剩余待连接设备决定是否继续扫描
 */
internal val checkConnectHandler: () -> Unit = {
    QuecBleChannelManagerEx.isLoopConnect = false
    QuecBleChannelManagerEx.checkBleScan()
}
