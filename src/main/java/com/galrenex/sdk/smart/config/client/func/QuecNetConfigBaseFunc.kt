/*
 * Drives one Wi-Fi provisioning attempt for a BLE-connected device and turns the device's progress
 * reports into a pass or fail result. start resets the shared result state, registers a report
 * listener for this device's product and device key, then hands the Wi-Fi credentials, MQTT host
 * and MCC to the onStart hook that subclasses override. handleDeviceStatus writes isDeviceSuccess
 * and deviceFailCode from those reports, and checkOnlineStatus polls the same two fields, so the
 * listener must be registered before polling. checkVerifyStatus, isVerified, generateAuthKey and
 * updateDeviceInfo query the cloud service for binding state, a fresh auth key and device details.
 */
package com.galrenex.sdk.smart.config.client.func

import androidx.annotation.Keep
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils

import kotlin.coroutines.resume

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

open class QuecNetConfigBaseFunc(
    val device: QuecPairDeviceBean,
    var client: QuecBleClientApi,
) {
    /**
     * isAlreadyBind returns true only for the three listed codes, 6155, 5049 and 5412; every other
     * code gives false.
     */
    companion object {
        private const val TAG = "QuecNetConfigBaseFunc"

        /**
         * 判断是否已绑定
         * @param code Int
         * @return Boolean
         */
        fun isAlreadyBind(code: Int): Boolean {
            return when(code){
                6155 -> true
                5049 -> true
                5412 -> true
                else -> false
            }
        }
    }

    /**
     * Set only by handleDeviceStatus from a non-zero reported error code; checkOnlineStatus throws
     * it when polling ends without success.
     */
    protected var deviceFailCode: QuecPairErrorCode? = null
    /**
     * Tri-state result: null while pending, true after status 0xfffe, false after a non-zero error
     * code.
     */
    protected var isDeviceSuccess: Boolean? = null
    protected var listenerDisposable: QuecDisposable? = null
    /**
     * The order matters: old listener removed, state cleared, listener added, and only then
     * onStart, so no report from this attempt is missed or mixed with a previous one.
     */
    suspend fun start(ssid: String, pwd: String, timeout: Int) {
        log("startConfig, ssid: $ssid, pwd: *** timeout: $timeout")
        stop()
        deviceFailCode = null
        isDeviceSuccess = null
        // A null URL becomes an empty host, and a missing or non-numeric MCC falls back to 460.
        val mqttUrl = QuecPairDeviceUtils.getMqttUrl(device.bleDevice.endpointType)
        val mqttHost = mqttUrl?: ""
        val mcc = QuecPairDeviceUtils.getMcc()?.toIntOrNull() ?: 460
        // Reports from any other device are dropped by comparing both product key and device key.
        listenerDisposable = QuecBleManager.addDeviceReportListener { pk, dk, data ->
            if (pk == device.bleDevice.productKey && dk == device.bleDevice.deviceKey) {
                handleDeviceStatus(data)
            }
        }
        onStart(ssid, pwd, timeout, mqttHost, mcc)
        log("endConfig")
    }

    /**
     * Empty hook; subclasses run the actual provisioning steps here with the already resolved MQTT
     * host and MCC.
     */
    protected open suspend fun onStart(
        ssid: String,
        pwd: String,
        timeout: Int,
        mqttUrl: String,
        mcc: Int
    ) {

    }

    /**
     * Polls every 300 ms; for example, a timeout of 60 becomes 60000 ms, about 200 checks.
     */
    protected suspend fun checkOnlineStatus(timeout: Int) {
        log("checkOnlineStatus: ${timeout}s")
        var timer :Long = timeout * 1000L
        // null means timeout or a reported device failure
        if (withTimeoutOrNull(timer) {
                while (isActive) {
                    delay(300)
                    if (isDeviceSuccess != null) {
                        // A reported failure yields null, which takes the same exit path as a
                        // timeout so that deviceFailCode gets thrown.
                        return@withTimeoutOrNull if (isDeviceSuccess == true) 0 else null
                    }
                    if (!client.isConnect()) {
                        QLog.e("RunNetConfigDeviceClient", "ble disconnect")
                        // Thrown inside the block, so it escapes withTimeoutOrNull directly and
                        // skips the timeout branch.
                        throw QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTED_FAIL)
                    }
                }
            } == null) {
            log("checkOnlineStatus: timeout")
            // Prefer the device's own failure code; with no code, a plain timeout is reported as a
            // BLE connection failure.
            if (deviceFailCode != null) {
                throw deviceFailCode!!
            } else {
                throw QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTED_FAIL)
            }
        }
    }


    /**
     * 检查设备是否被已绑定
     */
    protected suspend fun checkVerifyStatus() {
        log("checkVerifyStatus")
        // Queries right away, then every 2 s within a 20 s window, so about ten queries before
        // giving up with QUEC_PAIRING_FAIL.
        withTimeoutOrNull( 20*1000L) {
            while (isActive) {
                val isVerify = isVerified()
                log("queryDeviceStatus isVerify:$isVerify")
                if (isVerify) return@withTimeoutOrNull 0
                delay(2000)
            }
        } ?: run {
            throw QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_FAIL)

        }
    }

    /**
     * Called at the top of start, so a second start does not leave the earlier listener
     * registered.
     */
    fun stop() {
        listenerDisposable?.remove()
    }


    private fun handleDeviceStatus(data: QuecTtlvCommandModel){
        if (data.cmd == IotCmd.CMD_DEVICE_REPORT_CONNECT_STATE){
            // Payload item 0xa holds the status code and 0xb holds the error code; either may be
            // absent and is then skipped.
            val statusCode = QuecTtlvUtil.getListItem<Long>(data.payloads ,0xa)?.toInt()
            val errorCode = QuecTtlvUtil.getListItem<Long>(data.payloads ,0xb)?.toInt()
            statusCode?.let {
                val statusStr = when(it) {
                    0x0010 -> "scanning router"
                    0x0020 -> "connecting router"
                    0x0030 -> "cloud authing"
                    0x0040 -> "cloud login"
                    0x0050 -> "cloud resting"
                    0x0060 -> "cloud binding"
                    0xfffe -> "success"
                    0xffff -> "fail"
                    else -> ""
                }
                log("statusCode:${QuecTtlvUtil.cmdToHex(statusCode)} ${statusStr}")
                // Only 0xfffe marks success; 0xffff is just logged, and failure is set from the
                // error code.
                if (statusCode == 0xfffe) isDeviceSuccess = true
            }
            errorCode?.let { log("errorCode:${QuecTtlvUtil.cmdToHex(errorCode)}") }
            errorCode?.let {
                if (errorCode != 0){
                    val code = when(it) {
                        0x0001 -> QuecPairErrorCode( QuecPairErrorCode.Type.QUEC_PAIRING_ROUTER_NOT_FOUND)
                        0x0101 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_CONNECT_FAIL)
                        0x0102 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_BEACON_LOST)
                        0x0103 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_PASSWORD_ERROR)
                        0x0104 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_AP_NOT_FOUND)
                        0x0105 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_AUTH_FAIL)
                        0x0106 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_DHCP_FAIL)
                        0x0107 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_WFI_AP_IS_FULL)
                        0x0108 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_WFI_BLACK_LISTED)
                        0x0109 -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_WFI_NO_INTERNET)
                        0x010a -> QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_CONNECT_FAIL)
                        else -> {
                            // Unlisted codes are classified by bits, checked in order: 0x0201 has
                            // bit 0x0200 and gives a cloud connect failure, while 0x0110 has
                            // neither 0x0200 nor 0x4000 but does share a bit with 0x0300, so it
                            // gives a bind failure.
                            if (it and 0x0200 > 0 || it and 0x4000 > 0)
                                QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_CLOUD_CONNECT_FAIL)
                            else if (it and 0x0300 > 0)
                                QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_DEVICE_BIND_FAIL)
                            else
                                QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_FAIL)
                        }
                    }.copy(subCode = it)
                    log("fail: ${code.type.name}")
                    // Detaching here stops later reports from overwriting the recorded failure.
                    listenerDisposable?.remove()
                    deviceFailCode = code
                    // Setting false makes checkOnlineStatus leave on its next 300 ms poll.
                    isDeviceSuccess = false
                }
            }
        }

    }

    /**
     * 判断是否已绑定
     */
    protected suspend fun isVerified(): Boolean = suspendCancellableCoroutine { continuation ->
        QuecDeviceService.getDeviceInfoByDeviceKey(
            device.bleDevice.deviceKey,
            device.bleDevice.productKey,
            QuecCallback {
                // Callbacks that arrive after the coroutine was cancelled or already resumed are
                // ignored.
                if (!continuation.isActive) return@QuecCallback
                if (it.isSuccess) {
                    continuation.resume((it.data as QuecDeviceModel).isVerified)
                } else {
                    // A failed lookup counts as not verified, so checkVerifyStatus keeps polling
                    // instead of failing at once.
                    continuation.resume(false)
                }
            })
    }

    /**
     * Keeps the response class intact under code shrinking, because the HTTP layer builds it from
     * responseClass.
     */
    @Keep
    private data class AuthKeyResp(val authKey: String): QuecBaseModel
    protected suspend fun generateAuthKey(): String {
        log("generateAuthKey")
        try {
            // Waits one second before requesting a new key.
            delay(1000)
            val res = QuecHttp.request(
                url = GlobalConfig.getBaseBindingUrl() + "/enduserapi/regenerateAuthKey",
                method = RequestMethod.POST,
                responseClass = AuthKeyResp::class.java,
                option = QuecRequestOption().apply {
                    urlParams = hashMapOf("pk" to device.bleDevice.productKey, "dk" to device.bleDevice.deviceKey)
                }
            ) as AuthKeyResp
            return res.authKey
        } catch (e: java.lang.Exception) {
            // Any exception, including a failed cast of the response, is logged and falls through
            // to the fallback return below.
            QLog.e(TAG, e)
        }
        return ""
    }

    /**
     * 获取设备信息，成功后连接设备
     */
    protected suspend fun updateDeviceInfo() {
        suspendCancellableCoroutine<Unit> { continuation ->
            QuecDeviceService.getDeviceInfoByDeviceKey(
                device.bleDevice.deviceKey,
                device.bleDevice.productKey,
                QuecCallback {
                    if (!continuation.isActive) return@QuecCallback
                    if (it.isSuccess)
                        // The device client is only initialized and connected when the lookup
                        // succeeds.
                        QuecDeviceClient.initWithDevice(it.data as QuecDeviceModel).connect()
                    // Resumes in both cases, so a failed lookup does not leave the caller
                    // suspended.
                    continuation.resume(Unit)
                })
        }
    }

    /**
     * Open, so subclasses can route messages under their own tag.
     */
    open fun log(info: String) {
        QLog.i(TAG, info)
    }


}
