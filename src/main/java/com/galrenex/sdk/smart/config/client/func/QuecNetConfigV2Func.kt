/*
 * Sends a Wi-Fi config command to a BLE device and then waits until the device comes online. On an
 * encrypted link the password goes in the command as given. Otherwise it is AES-CBC encrypted and
 * sent with the V2 command builder. Both paths forward resetCredentials and inspect the device's
 * reply model. If the device says no to the config, pairing is aborted with a refused error.
 */
package com.galrenex.sdk.smart.config.client.func

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.impl.QuecBleClient
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.utils.QuecPairCmdBuildUtils
import java.nio.charset.StandardCharsets

class QuecNetConfigV2Func constructor(
    device: QuecPairDeviceBean,
    client: QuecBleClientApi,
    val resetCredentials: String?
) : QuecNetConfigBaseFunc(device, client) {
    companion object {
        private const val TAG = "QuecNetBindFunc"
    }

    override suspend fun onStart(ssid: String, pwd: String, timeout: Int, mqttUrl: String, mcc: Int) {
        super.onStart(ssid, pwd, timeout, mqttUrl, mcc)
        sendOrder(ssid, pwd, mqttUrl, mcc)
        checkOnlineStatus(timeout)
    }

    private suspend fun sendOrder(ssid: String, pwd: String, mqttUrl: String?, mcc: Int) {
        // Requires the client to be a QuecBleClient; the cast fails for any other QuecBleClientApi
        // implementation.
        val model: QuecTtlvCommandModel = if ((client as QuecBleClient).isEncrypt()) {
            client.sendData(QuecPairCmdBuildUtils.configNetCmd(ssid, pwd, mqttUrl, mcc, resetCredentials))
        } else {
            // AES key and IV are the first and last 16 bytes of SHA-256(productKey + deviceKey)
            val seed = (device.bleDevice.productKey + device.bleDevice.deviceKey).toByteArray(StandardCharsets.UTF_8)
            // The SHA-256 digest is 32 bytes, so the key slice [0,16) and the IV slice [16,32)
            // never overlap.
            val privateKey = QuecEncryptUtil.encryptSHA256(seed)
            val encryPwd = QuecEncryptUtil.encryptAES(pwd.toByteArray(StandardCharsets.UTF_8),
                privateKey!!.sliceArray(0 until 16), "AES/CBC/PKCS5Padding",
                privateKey.sliceArray(privateKey.size - 16 until privateKey.size))
            client.sendData(QuecPairCmdBuildUtils.configNetCmdV2(ssid, encryPwd, mqttUrl, mcc, resetCredentials))
        }
        // Only an explicit false counts as a refusal; if item 12 is missing (null), pairing goes
        // on.
        val bindResult = QuecTtlvUtil.getListItem<Boolean>(model.payloads, 12)
        if (bindResult == false) {
            log("device refuses net config")
            throw QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_NET_CONFIG_REFUSED)
        }
    }

    override fun log(info: String) {
        QLog.i(TAG, info)
    }
}
