/*
 * Runs BLE Wi-Fi provisioning for a device, then binds it through HTTP. onStart runs the base
 * start, sends the pairing command over the BLE client, and reads a status flag and a binding code
 * from the reply. It then polls the HTTP repository with that code until binding succeeds, a
 * failure code appears, or time runs out. stop() runs before any non-success result is thrown as a
 * QuecPairErrorCode.
 */
package com.galrenex.sdk.smart.config.client.func

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode.Type.QUEC_PAIRING_ALREADY_BOUND
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CODE_AUTH_FAIL
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_SUCCESS
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL
import com.galrenex.sdk.smart.config.repository.QuecDevicePairingHttpRepository
import com.galrenex.sdk.smart.config.utils.QuecPairCmdBuildUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * BLE 配网
 */
class QuecNetConfigBindFunc(device: QuecPairDeviceBean, client: QuecBleClientApi): QuecNetConfigBaseFunc(device, client) {

    companion object {
        private const val TAG = "QuecNetBindFunc"
    }

    /**
     * The same timeout in seconds is given to the device command and to the HTTP polling.
     */
    override suspend fun onStart(ssid: String, pwd: String, timeout: Int, mqttUrl: String, mcc: Int) {
        super.onStart(ssid, pwd, timeout, mqttUrl, mcc)
        val bindingCode = sendOrder(ssid, pwd, timeout, mqttUrl, mcc)
        startBind(bindingCode, timeout)
    }

    /**
     * If tag 9 is missing, an empty binding code is returned without failing; only a missing or
     * non-true tag 4 aborts.
     */
    suspend fun sendOrder(ssid: String, pwd: String, timeout: Int, mqttUrl: String, mcc: Int): String {
        // 发送BLE配网命令
        val configCmd = QuecPairCmdBuildUtils.wifiPairCmd(ssid, pwd, timeout.toLong(), mqttUrl, mcc.toString())
        // 这里会监听到GW返回绑定码
        val res = client.sendData(configCmd)
        // tag 4: 命令状态, tag 9: 绑定码
        val success = QuecTtlvUtil.getListItem(res.payloads, 4) as Boolean?
        val bindingCode = QuecTtlvUtil.getListItemString(res.payloads, 9) ?: ""
        // 返回使能为false，则配网启动失败
        if (success != true) {
            throw QuecPairErrorCode(QUEC_PAIRING_BLE_CODE_AUTH_FAIL)
        }
        return bindingCode
    }

    private suspend fun startBind(bindingCode: String, timeoutSecond: Int) {
        // 接口轮询绑定，返回为成功的才绑定成功
        // 超时则返回失败，code根据错误情况確定
        val bindResult = withTimeoutOrNull(timeoutSecond * 1_000L) {
            pollBindingCode(bindingCode, timeoutSecond)
        }?.also {
            log("轮询查询结果：$it")
        } ?: QuecPairErrorCode(QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL).also {
            log("轮询查询http binding code 超时，绑定失败")
        }
        // Runs whether binding succeeded or not, so the session stops before the throw.
        stop()
        if (bindResult.type != QUEC_PAIRING_WIFI_BINDING_SUCCESS) throw bindResult
    }

    /**
     * Exceptions are logged and turned into QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL rather than
     * rethrown.
     */
    private suspend fun pollBindingCode(bindingCode: String, expiryTimeSecond: Int): QuecPairErrorCode {
        return try {
            val startTime = System.currentTimeMillis()

            while (true) {
                if ((System.currentTimeMillis() - startTime) > (expiryTimeSecond * 1_000)) break

                // A failure code set on this object ends polling at once and becomes the result.
                deviceFailCode?.let {
                    QLog.e(TAG, "fail cancel add")
                    return it
                }

                // A null result, or a failure that is not an already-bound case, is retried after
                // a 2-second delay.
                val result = QuecDevicePairingHttpRepository.addWifiDevice(device, bindingCode)
                if (result != null) {
                    if (result.type == QUEC_PAIRING_WIFI_BINDING_SUCCESS) {
                        QLog.i(TAG, "轮询添加设备成功:$result")
                        return result
                    } else if(isAlreadyBind(result.subCode)) {
                        return QuecPairErrorCode(QUEC_PAIRING_ALREADY_BOUND)
                    }
                }
                delay(2_000L)
            }
            QuecPairErrorCode(QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL)
        } catch (e: Exception) {
            QLog.e(TAG, "轮询添加设备失败:${device.bleDevice.channelId}")
            QLog.e(TAG, e)
            QuecPairErrorCode(QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL)
        }
    }

    override fun log(info: String) {
        QLog.i(TAG, info)
    }
}
