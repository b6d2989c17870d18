/*
 * Three listener lambdas for the BLE layer, each keyed by the channelId pk_dk used in
 * QuecBleChannelManagerEx's maps: one reports disconnects, one converts TTLV reports by command,
 * one forwards transparent bytes. callBackListener is nullable, so events are dropped while none
 * is set.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdUnbindModelBuilder
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil

/**
 * 蓝牙连接断开：已连接的通道移出连接表并通知离线
 */
internal val connectStatusListener: (String, String, Boolean) -> Unit = { pk, dk, isConnected ->
    val channelId = "${pk}_$dk"
    if (!isConnected && QuecBleChannelManagerEx.connectedMap.remove(channelId) != null) {
        // Reached only when remove found the channel, so a repeat disconnect or one for a device
        // never connected logs and notifies nothing; pk p1 and dk d1 give the key p1_d1.
        QuecBleChannelManagerEx.logChannel(channelId, "ble disconnect")
        QuecBleChannelManagerEx.callBackListener?.onConnect(
            channelId, QuecIotChannelType.QuecIotChannelTypeBLE, false, "ble disconnect"
        )
    }
}

/**
 * 设备经蓝牙上报的数据，按指令转换后交给通道回调（与 Wi-Fi 通道的处理一致）
 */
internal val reportListener: (String, String, QuecTtlvCommandModel) -> Unit = { pk, dk, data ->
    val channelId = "${pk}_$dk"
    val type = QuecIotChannelType.QuecIotChannelTypeBLE
    val model = when (data.cmd) {
        28771 -> { // 设备主动解绑
            // The ack goes out before conversion, and the report still reaches onData as an unbind
            // model.
            QuecBleChannelManagerEx.sendData(channelId, CmdUnbindModelBuilder.ackBuild())
            // Item 1, read as Long, sets the boolean flag, which is true only when it equals 2;
            // items 3 and 2 follow as strings, in that order.
            val findType = QuecTtlvUtil.getListItem<Long>(data.payloads, 1)
            DataModelConvertUtil.unbindDeviceModel2IotDataPointModel(
                channelId, type, findType == 2L,
                QuecTtlvUtil.getListItemString(data.payloads, 3), QuecTtlvUtil.getListItemString(data.payloads, 2)
            )
        }
        // These commands use the Res conversion and send no reply.
        28726, 50 -> DataModelConvertUtil.ttlvCmdModel2IotDataPointModelRes(channelId, type, data)
        28755 -> { // Wi-Fi 列表上报，需要回复
            // The reply reuses the incoming packetID with an empty item list, so the device can
            // pair it with its report.
            QuecBleChannelManagerEx.sendData(channelId, QuecTtlvCommandModel().apply {
                cmd = 28756
                packetID = data.packetID
                payloads = ArrayList()
            })
            DataModelConvertUtil.ttlvCmdModel2IotDataPointModelRes(channelId, type, data)
        }
        else -> DataModelConvertUtil.ttlvCmdModel2IotDataPointModel(channelId, type, data)
    }
    QuecBleChannelManagerEx.callBackListener?.onData(channelId, type, model)
}

/**
 * 设备经蓝牙上报的透传数据
 */
internal val reportTransparentListener: (String, String, QuecTtlvTransparentModel) -> Unit = { pk, dk, data ->
    val channelId = "${pk}_$dk"
    QuecBleChannelManagerEx.callBackListener?.onData(
        channelId, QuecIotChannelType.QuecIotChannelTypeBLE,
        DataModelConvertUtil.transparentModel2IotDataPointModel(channelId, QuecIotChannelType.QuecIotChannelTypeBLE, data.payloads)
    )
}
