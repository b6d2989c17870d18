/*
 * Provisions Wi-Fi on one device over Bluetooth, then waits for the cloud to report it as
 * verified. startConfig takes the client it was given, or connects and logs in itself. It then
 * sends the Wi-Fi pairing command and closes any link it opened, even if pairing throws. Next it
 * polls the device's cloud status over HTTP and asks the server to regenerate the auth key.
 * configWifi may overwrite the product key and device key on bleDevice, and every later poll and
 * request reads those updated keys. Failures reach the caller as VerifyError codes or plain
 * exceptions.
 */
package com.galrenex.sdk.smart.config.client

import android.util.Base64

import com.google.gson.reflect.TypeToken
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.device.deviceservice.IDevService
import com.galrenex.app.device.utils.DeviceServiceFactory
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.IHttpCallBack
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.QuecGsonUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdLoginModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdRandomModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdLoginRespParser
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdRandomRespParser
import com.galrenex.sdk.smart.config.api.api.IQuecDeviceVerifyService
import com.galrenex.sdk.smart.config.service.QuecDeviceVerifyService
import com.galrenex.sdk.smart.config.utils.QuecPairCmdBuildUtils
import com.galrenex.sdk.smart.config.utils.QuecPairCmdParseUtils
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils

import kotlin.coroutines.resume

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * timeout is in seconds: the full value goes into the Wi-Fi pairing command and half of it limits
 * the cloud polling.
 */
internal class RunVerifyDeviceClient(
    private val bleDevice: QuecBleDevice,
    private val device: QuecDeviceModel,
    private val ssid: String,
    private val pwd: String,
    private val timeout: Int,
    private val bleClient: QuecBleClientApi?
) {
    companion object {
        const val TAG = "RunVerifyDeviceClient"
    }

    suspend fun startConfig() {
        log("startConfig")
        val client: QuecBleClientApi = bleClient ?: connectDevice()
        try {
            configWifi(client)
        } finally {
            // Only a client created by connectDevice is disconnected here; a client passed in is
            // left open for its owner.
            if (bleClient == null) {
                client.disconnect()
            }
        }
        // This runs only if configWifi returned normally, and it needs only HTTP, so the Bluetooth
        // link may already be closed.
        queryDeviceStatus()
        log("endConfig")
    }

    /**
     * The first attempt (count 0) uses bleDevice as given; retries rescan for up to 10 s by
     * product key and device key. Connection failures recurse at counts 0, 1 and 2 and throw
     * CONNECT_FAIL at count 3, so there are at most four attempts. A scan that finds nothing
     * throws DEVICE_NOT_FOUND at once, without retrying.
     */
    private suspend fun connectDevice(count: Int = 0): QuecBleClientApi {
        log("connect device , count: $count")
        val bleClient = if (count == 0) {
            QuecBleManager.createBleClient(bleDevice)
        } else {
            // 重连时重新扫描下设备
            val scanDevice = withTimeoutOrNull(10 * 1000) {
                QuecPairDeviceUtils.scanForDevice(bleDevice.productKey, bleDevice.deviceKey)
            }
            scanDevice?.let { device ->
                QuecBleManager.createBleClient(device)
            }
        }
        if (bleClient == null) {
            throw QuecDeviceVerifyService.VerifyError(IQuecDeviceVerifyService.ErrorCode.DEVICE_NOT_FOUND)
        }

        try {
            bleClient.establishConnect()
        } catch (e: Exception) {
            // Destroy the failed client before retrying so each attempt starts from a fresh
            // client.
            bleClient.destroy()
            if (count >= 3) {
                throw QuecDeviceVerifyService.VerifyError(IQuecDeviceVerifyService.ErrorCode.CONNECT_FAIL)
            } else {
                return connectDevice(count + 1)
            }
        }
        try {
            // Login is challenge-response: the device returns a random value, and the login
            // command is built from it together with the binding key.
            val randomCmd = CmdRandomModelBuilder.build()
            val randomResponse = bleClient.sendData(randomCmd)
            val random = CmdRandomRespParser.parse(randomResponse) ?: throw Exception("random is null")
            val loginCmd = CmdLoginModelBuilder.build(device.bindingkey, random)
            val loginResponse = bleClient.sendData(loginCmd)
            val errorCode = CmdLoginRespParser.parse(loginResponse)
            log("login ret: $errorCode")
            // Any nonzero login code counts as failure.
            if (errorCode != 0L) {
                throw Exception("ble login fail")
            }
            // The binding key is Base64-decoded into the AES key, and together with the random
            // value it is passed to setEncryptInfo before the client is returned.
            val aesKey = Base64.decode(device.bindingkey, Base64.DEFAULT)
            bleClient.setEncryptInfo(aesKey, random)
        } catch (e: Exception) {
            // Errors in the random or login steps are not retried, unlike connection errors; the
            // client is destroyed and the error is rethrown.
            bleClient.destroy()
            throw e
        }
        return bleClient
    }

    private suspend fun configWifi(client: QuecBleClientApi) {
        val mqtt = QuecPairDeviceUtils.getMqttUrl(bleDevice.endpointType)
        val mcc = QuecPairDeviceUtils.getMcc()
        log("startPairWifi  ssid:${ssid} pwd:****** mqttUrl:${mqtt} mcc:${mcc}")
        // Only the SSID is checked; an empty password passes.
        if (ssid.isEmpty()) {
            loge("startPairWifi fail, wifi ssid not set:${ssid}")
            throw QuecDeviceVerifyService.VerifyError(IQuecDeviceVerifyService.ErrorCode.WIFI_SSID_NOT_SET)
        }
        val cmd = QuecPairCmdBuildUtils.wifiPairCmd(ssid, pwd, timeout.toLong(), mqtt, mcc)
        val cmdResp = client.sendData(cmd)
        // isOldDevice selects which response format to parse.
        val wifiDataBean = QuecPairCmdParseUtils.parseWifi(bleDevice.isOldDevice, cmdResp)
        val pk = wifiDataBean?.pk
        val dk = wifiDataBean?.dk
        if (wifiDataBean == null || pk.isNullOrEmpty() || dk.isNullOrEmpty()) {
            throw Exception("获取binding code 或 pk、dk 为空")
        }
        // The keys the device reports replace the ones used for scanning, so isVerified and
        // generateAuthKey query with them.
        if (bleDevice.productKey != pk) {
            log("reset pk: ${pk}")
            bleDevice.productKey = pk
        }
        if (bleDevice.deviceKey != dk) {
            log("reset dk: ${dk}")
            bleDevice.deviceKey = dk
        }
    }

    private suspend fun queryDeviceStatus() {
        log("queryDeviceStatus")
        // Integer division: a timeout of 60 gives 30,000 ms, while a timeout of 1 gives 0 ms,
        // which ends with DEVICE_NOT_VERIFY.
        withTimeoutOrNull(timeout / 2 * 1000L) {
            if (!isActive) return@withTimeoutOrNull
            var isVerify = isVerified()
            while (true) {
                log("queryDeviceStatus isVerify:$isVerify")
                if (!isVerify) {
                    // Poll every 2 s until the cloud reports the device as verified or the time
                    // limit runs out.
                    delay(2000)
                    if (!isActive) return@withTimeoutOrNull
                    isVerify = isVerified()
                } else {
                    // generateAuthKey swallows its own errors, so verification still succeeds if
                    // the key request fails.
                    generateAuthKey()
                    break
                }
            }
            // A non-null result means success; only a timeout produces null and the error.
            0
        } ?: throw QuecDeviceVerifyService.VerifyError(IQuecDeviceVerifyService.ErrorCode.DEVICE_NOT_VERIFY)
    }

    private suspend fun generateAuthKey() {
        log("generateAuthKey")
        // 确认验证成功后，延迟1s
        try {
            delay(1000L)
            val url = GlobalConfig.getBaseBindingUrl() + "/enduserapi/regenerateAuthKey"
            QuecHttp.requestWithSimpleResult(
                url,
                RequestMethod.POST,
                null,
                QuecRequestOption().apply {
                    urlParams = hashMapOf(
                        "pk" to bleDevice.productKey,
                        "dk" to bleDevice.deviceKey
                    )
                })
        } catch (e: Exception) {
            // Errors are only logged.
            QLog.e(TAG, e)
        }
    }

    suspend fun isVerified(): Boolean {
        // Wraps the callback API in a suspend call. A network error or a non-200 code resumes with
        // false, so polling continues instead of failing.
        return suspendCancellableCoroutine { cont ->
            DeviceServiceFactory.getInstance().getService(IDevService::class.java)
                .queryDeviceInfo(bleDevice.productKey, bleDevice.deviceKey, null,
                    object : IHttpCallBack {
                        override fun onSuccess(result: String) {
                            // Skip parsing once the coroutine has been cancelled, for example by
                            // the polling timeout.
                            if (!cont.isActive) return
                            val type = object : TypeToken<QuecResult<QuecDeviceModel>>() {}.type
                            val quecResult: QuecResult<QuecDeviceModel> =
                                QuecGsonUtil.fromJson(QuecGsonUtil.getGson(), result, type)
                            if (quecResult.code == 200) {
                                log("queryDeviceInfo success")
                                // Only the string "1" counts as verified; missing data resumes
                                // with false.
                                cont.resume(quecResult.data?.verified == "1")
                            } else {
                                log("queryDeviceInfo fail, code:${quecResult.code}")
                                cont.resume(false)
                            }
                        }

                        override fun onFail(e: Throwable?) {
                            QLog.e(TAG, e)
                            if (cont.isActive) cont.resume(false)
                        }
                    })
        }
    }

    private fun log(msg: String?) {
        // The device key in the prefix can change after configWifi, so log lines for one run may
        // show two keys.
        QLog.i(TAG, "[${bleDevice.deviceKey}] ${msg}")
    }

    private fun loge(msg: String?) {
        QLog.e(TAG, "[${bleDevice.deviceKey}] ${msg}")
    }
}
