/*
 * Looks up a scanned BLE device by channel id, and an exception thrown by the SDK lookup is also
 * turned into null.
 */
package com.example.a5s.ui.xml

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx

// 按 channelId 取扫描缓存中的设备；取不到时返回 null。
internal suspend fun findLatestScanDevice(channelId: String): QuecBleDevice? {
    return runCatching {
        QuecBleChannelManagerEx.getBleDevice(channelId)
    }.getOrNull()
}
