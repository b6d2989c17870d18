/*
 * Configures a BLE device's Wi-Fi by sending it the SSID, password, MQTT URL and mcc in one
 * command, then waits for the device to come online and checks its verification. All steps are
 * suspend calls that run in strict order after the base class's onStart. A device that was
 * unverified when pairing began also gets an auth key and an update of its device info.
 */
package com.galrenex.sdk.smart.config.client.func

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.utils.QuecPairCmdBuildUtils

class QuecNetConfigFunc constructor(
    device: QuecPairDeviceBean,
    client: QuecBleClientApi
) : QuecNetConfigBaseFunc(device, client) {
    companion object {
        private const val TAG = "QuecNetConfigFunc"
    }

    override suspend fun onStart(
        ssid: String,
        pwd: String,
        timeout: Int,
        mqttUrl: String,
        mcc: Int
    ) {
        super.onStart(ssid, pwd, timeout, mqttUrl, mcc)
        // Read before the command is sent, so the final decision rests on the state at the start,
        // not on what checkVerifyStatus finds.
        val haveNotVerify = !isVerified()
        log("haveNotVerify: $haveNotVerify")
        sendOrder(ssid, pwd, mqttUrl, mcc)
        checkOnlineStatus(timeout)
        checkVerifyStatus()
        // Devices that were already verified stop here.
        if (!haveNotVerify) return
        generateAuthKey()
        updateDeviceInfo()
    }

    private suspend fun sendOrder(ssid: String, pwd: String, mqttUrl: String?, mcc: Int) {
        // Passes null as the last argument, so no reset credentials are sent.
        client.sendData(QuecPairCmdBuildUtils.configNetCmd(ssid, pwd, mqttUrl, mcc, null))
    }

    override fun log(info: String) {
        QLog.i(TAG, info)
    }
}
