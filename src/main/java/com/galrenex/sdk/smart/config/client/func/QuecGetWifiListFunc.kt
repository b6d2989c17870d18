/*
 * Asks a BLE device for its Wi-Fi list and waits for the device to report it back. start sends the
 * read command, and if that send succeeds it registers a device-report listener filtered by pk and
 * dk and arms a 20-second timeout. The first matching report is acknowledged and parsed, then stop
 * removes the listener and the timer before the callback gets the list or an error. If the timeout
 * fires first, it stops and reports failure instead.
 */
package com.galrenex.sdk.smart.config.client.func

import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil

class QuecGetWifiListFunc(var pk: String, var dk: String, var client: QuecBleClientApi, var callback: QuecCallback<List<WifiInfoBean>>) {

    // 设备主动上报监听器
    private var listenerDisposable: QuecDisposable? = null

    fun start() {
        log("start")
        // Clears any listener and timer left by an earlier start, so a repeated call never leaves
        // two listeners registered.
        stop()
        // 请求设备上报Wi-Fi列表
        client.sendData(IotCmd.CMD_READ_DEVICE_WIFI_LIST, emptyList()) {
            if (it.isSuccess) {
                // The listener is added only after the device accepts the read command; a failed
                // send reports its error and arms no timeout.
                listenerDisposable = QuecBleManager.addDeviceReportListener { pk, dk, data ->
                    if (pk == this@QuecGetWifiListFunc.pk && dk == this@QuecGetWifiListFunc.dk) {
                        handleDeviceStatus(data)
                    }
                }
                startTimeout()
            } else {
                callback.onResult(it.newErrorInstance())
            }
        }
    }

    fun stop() {
        log("stop")

        stopTimeout()

        listenerDisposable?.remove()
        listenerDisposable = null
    }

    private fun handleDeviceStatus(data: QuecTtlvCommandModel) {
        log("handleDeviceStatus: " + QuecTtlvUtil.cmdToHex(data.cmd))
        // Reports for other commands are ignored, and the listener and timer stay active.
        if (data.cmd != IotCmd.CMD_READ_DEVICE_WIFI_LIST_REPORT) {
            return
        }
        val list = DataModelConvertUtil.toIotData(data.payloads)
        if (list.isNullOrEmpty()) {
            return
        }
        var result: List<WifiInfoBean>? = null
        for (model in list) {
            // If several entries have id 0x04 and type STRUCT, the last one overwrites the earlier
            // ones.
            if (model?.id == 0x04 && model.dataType == "STRUCT") {
                result = WifiInfoBean.buildData(model.value as MutableList<QuecIotDataPointsModel.DataModel?>)
            }
        }

        // 发送应答
        client.sendDataWithoutResponse(QuecTtlvCommandModel().apply {
            cmd = IotCmd.CMD_READ_DEVICE_WIFI_LIST_REPORT_ACK
            packetID = data.packetID
        }) {
            log("send wifi list ack")
        }

        // Stopping before the callback means a later report or the timer cannot deliver a second
        // result.
        stop()

        result?.let {
            callback.onResult(QuecResult(true, it))
        }?:kotlin.run {
            callback.onResult(QuecResult(false, null, -1, "data is null!"))
        }
    }

    //-----------------------------------------Timeout----------------------------------------//

    private var timeoutDisposable: Runnable? = null

    private fun startTimeout() {
        log("startTimeout")
        stopTimeout()

        val block = {
            log("timeout")
            stop()
            callback.onResult(QuecResult(false, null, -1, "timeout"))
        }
        // 20 * 1000 ms gives a 20-second wait.
        timeoutDisposable = QuecThreadUtil.Wait(20 * 1000, block)
    }

    private fun stopTimeout() {
        log("stopTimeout")
        timeoutDisposable?.let {
            QuecThreadUtil.CancelWait(it)
        }
        timeoutDisposable = null
    }

    private fun log(info: String) {
        QLog.i(TAG, info)
    }

    companion object {
        private const val TAG = "QuecGetWifiListFunc"
    }

}
