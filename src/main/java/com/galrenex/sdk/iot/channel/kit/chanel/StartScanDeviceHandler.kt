/*
 * Handles each device found during a scan. It logs the device, keeps only those whose channel id
 * is awaited in waitConnectMap, and runs a connection check unless a connect loop is active.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.basic.common.utils.QuecHexStrBytesUtil
import kotlin.jvm.internal.Ref

/**
 * 处理扫描发现的设备
 */
private class StartScanDeviceHandler(
    private val scanTime: Ref.LongRef
) :
    ((QuecBleDevice) -> Unit) {
    override fun invoke(result: QuecBleDevice) {
        // scanTime is shared between calls, so the progress log prints only after more than 3000
        // ms have passed, or when the clock has moved backwards. For example, with a last time of
        // 1000 and now 4500, dt is 3500, so the log prints and the time resets.
        val dt = System.currentTimeMillis() - scanTime.element
        if (dt < 0 || dt > 3000) {
            scanTime.element = System.currentTimeMillis()
            QuecBleChannelManagerEx.log("scan... find device: " + QuecBleChannelManagerEx.scanResultMap.size)
        }
        val showId = result.mac + "_" + QuecHexStrBytesUtil.bytes2HexStr(result.data)
        QuecBleChannelManagerEx.showScanLog(
            showId,
            "find device: " + result.name + " , " + result.bleInfo + " , " + QuecHexStrBytesUtil.bytes2HexStr(
                result.data
            )
        )

        val channelId = result.channelId
        if (!QuecBleChannelManagerEx.waitConnectMap.containsKey(channelId)) {
            QuecBleChannelManagerEx.showScanLog(showId, "非目标连接设备")
            return
        }
        // A later find with the same channel id overwrites the earlier result.
        QuecBleChannelManagerEx.scanResultMap[channelId] = result
        if (!QuecBleChannelManagerEx.isLoopConnect) {
            QuecBleChannelManagerEx.checkConnect()
        }
    }
}

internal fun startScanDeviceCallback(scanTime: Ref.LongRef): (QuecBleDevice) -> Unit = StartScanDeviceHandler(scanTime)
