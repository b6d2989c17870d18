/*
 * Provisions a device's Wi-Fi over BLE. It reuses or opens a BLE client, logs in with a
 * random-challenge handshake, sends the SSID, password, MQTT URL and MCC, then waits for the
 * device's connect-state reports. A report listener feeds handleDeviceStatus, which writes
 * isDeviceSuccess and deviceFailCode; configWifi polls those two fields, so they are shared
 * between the listener callback and the waiting coroutine. Afterwards, a device that was already
 * verified has its Wi-Fi channel closed. Otherwise the code polls the cloud until the device is
 * verified, sets the timezone, regenerates the auth key and connects a device client from fresh
 * info.
 */
package com.galrenex.sdk.smart.config.client

import android.util.Base64
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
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
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBaseChannelManager
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdLoginModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdRandomModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdLoginRespParser
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdRandomRespParser
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.smart.config.bean.NetConfigError
import com.galrenex.sdk.smart.config.repository.QuecDevicePairingHttpRepository
import com.galrenex.sdk.smart.config.utils.QuecPairCmdBuildUtils
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * When bleClient is non-null it is used as is and never disconnected here; when null, a client is
 * created and disconnected at the end. onBleConnect receives whichever client is used. device is
 * replaced when its verified flag is missing.
 */
class RunNetConfigDeviceClient(
    val bleDevice: QuecBleDevice,
    private var device: QuecDeviceModel,
    var ssid: String,
    var pwd: String,
    private val bleClient: QuecBleClientApi?,
    private val onBleConnect: suspend (RunNetConfigDeviceClient, QuecBleClientApi) -> Unit
) {
    companion object {
        const val TAG = "RunNetConfigDeviceClient"
    }

    /**
     * onBleConnect runs before the SSID check, so it fires even when the SSID is empty. If
     * anything in the try block throws, the finally block still cleans up and the exception
     * propagates, so the steps after it are skipped.
     */
    suspend fun startConfig() {
        log("startConfig")
        var haveNotVerify = false
        val client = bleClient ?: connectDevice(0)
        onBleConnect(this, client)
        var disposable: QuecDisposable? = null
        try {
            if (ssid.isEmpty()) {
                loge("startPairWifi fail, wifi ssid not set:$ssid")
                throw NetConfigError(NetConfigError.ErrorCode.WiFiSsidNotSet)
            }
            // Registered before configWifi sends the command, because the wait loop there only
            // ends through handleDeviceStatus; reports for other product or device keys are
            // ignored.
            disposable = QuecBleManager.addDeviceReportListener { pk, dk, data ->
                if (pk == bleDevice.productKey && dk == bleDevice.deviceKey) {
                    handleDeviceStatus(data)
                }
            }
            // Read before Wi-Fi is configured, so it reflects the state before pairing and selects
            // which branch follows.
            haveNotVerify = !isVerified()
            log("haveNotVerify: $haveNotVerify")
            configWifi(client)
        } finally {
            disposable?.remove()
            if (bleClient == null) client.disconnect()
        }
        if (!haveNotVerify) {
            disconnectWifiChannel()
        } else {
            queryDeviceStatus()
            setTimezone()
            generateAuthKey()
            updateDeviceInfo()
        }
        log("endConfig")
    }

    /**
     * count 0 builds a client straight from bleDevice; retries rescan for up to 10 s first. A scan
     * that finds nothing throws DeviceNotFound at once, without further retries.
     */
    private suspend fun connectDevice(count: Int): QuecBleClientApi {
        log("connect device , count: $count")
        val client = if (count == 0) QuecBleManager.createBleClient(bleDevice) else
            withTimeoutOrNull(10000) {
                QuecPairDeviceUtils.scanForDevice(bleDevice.productKey, bleDevice.deviceKey)
            }?.let { foundDevice ->
                QuecBleManager.createBleClient(foundDevice)
            }
        if (client == null)
            throw NetConfigError(NetConfigError.ErrorCode.DeviceNotFound)
        log("device info: $device")
        // A null or empty verified flag triggers a cloud fetch, which can repeat on every retry
        // while the flag stays empty.
        if (device.verified.isNullOrEmpty()) {
            device = getDeviceInfo(device.productKey, device.deviceKey)
            log("device info new: $device")
        }
        // generateAuthKey returns an empty string on failure, so authKey can still be empty
        // afterwards.
        if (device.verified == "1" && device.authKey.isNullOrEmpty()) {
            device.authKey = generateAuthKey()
        }
        try {
            client.establishConnect()
        } catch (e: Exception) {
            log("establishConnect fail: ${e.message}")
            client.destroy()
            // Counts 0, 1, 2 and 3 give four connect attempts. A failure at count 3 throws
            // ConnectFail; earlier failures destroy the client and recurse.
            return if (count >= 3) {
                throw NetConfigError(NetConfigError.ErrorCode.ConnectFail)
            } else {
                connectDevice(count + 1)
            }
        }
        log("start login")
        // The device returns a random string, and the login command combines it with a password
        // derived from device. A result of 0 makes the Base64-decoded password plus the random
        // string the client's encryption info; any other result, or a missing random, disconnects
        // the client and rethrows.
        try {
            val reqCmd = CmdRandomModelBuilder.build()
            val respCmd = client.sendData(reqCmd)
            val randomStr = CmdRandomRespParser.parse(respCmd) ?: throw Exception("random is null")
            val loginPwd = QuecBaseChannelManager.getLoginPwd(device)
            val loginCmd = CmdLoginModelBuilder.build(loginPwd, randomStr)
            val loginCmdResp = client.sendData(loginCmd)
            val loginRet = CmdLoginRespParser.parse(loginCmdResp)
            log("login ret: $loginRet")
            if (loginRet == 0L) {
                client.setEncryptInfo(Base64.decode(loginPwd, Base64.DEFAULT), randomStr)
            } else {
                throw Exception("ble login fail")
            }
        } catch (e: Exception) {
            client.disconnect()
            throw e
        }
        return client
    }

    /**
     * Resumes only while the coroutine is still active; a failed result becomes a Common error.
     */
    private suspend fun getDeviceInfo(pk: String, dk: String) = suspendCancellableCoroutine<QuecDeviceModel> {
        log("getDeviceInfo")
        QuecDeviceService.getDeviceInfoByDeviceKey(dk, pk, object : QuecCallback<QuecDeviceModel> {
            override fun onResult(ret: QuecResult<QuecDeviceModel>) {
                if (it.isActive) {
                    if (ret.isSuccess) {
                        it.resume(ret.data)
                    } else {
                        it.resumeWithException(NetConfigError(NetConfigError.ErrorCode.Common))
                    }
                }
            }
        })
    }

    /**
     * null means no result has been reported yet. handleDeviceStatus sets isDeviceSuccess to false
     * only together with deviceFailCode, so a failure always carries a code.
     */
    private var isDeviceSuccess: Boolean? = null
    private var deviceFailCode: Int? = null

    /**
     * Both fields are cleared first so a result left over from an earlier run cannot end this
     * wait.
     */
    private suspend fun configWifi(client: QuecBleClientApi) {
        isDeviceSuccess = null
        deviceFailCode = null
        val mqttUrl = QuecPairDeviceUtils.getMqttUrl(bleDevice.endpointType)
        val mcc = QuecPairDeviceUtils.getMcc()
        // A null or non-numeric MCC falls back to 460.
        val mccInt = mcc?.toIntOrNull() ?: 460
        log("startPairWifi  ssid:$ssid mqttUrl:$mqttUrl mcc:$mccInt")
        val netConfigCmd = QuecPairCmdBuildUtils.configNetCmd(ssid, pwd, mqttUrl, mccInt, null)
        val resp = client.sendData(netConfigCmd)
        val reason = QuecTtlvUtil.getListItem<Boolean>(
            resp.payloads,
            12
        )
        // Only an explicit false in payload item 12 counts as a refusal; a missing item lets
        // configuration continue.
        if (reason == false) {
            log("device refuses net config")
            throw NetConfigError(NetConfigError.ErrorCode.NetConfigRefused)
        }
        // Polls every 300 ms for up to 60 s. Success yields 0; a reported failure and a timeout
        // both yield null. The result check comes before the link check, so a report already
        // received wins over a BLE drop.
        val timeout = withTimeoutOrNull(60000) {
            while (isActive) {
                delay(300)
                if (isDeviceSuccess != null) {
                    return@withTimeoutOrNull if (isDeviceSuccess == true) 0 else null
                }
                if (!client.isConnect()) {
                    QLog.e(TAG, "ble disconnect")
                    throw NetConfigError(NetConfigError.ErrorCode.Common)
                }
            }
        }
        if (timeout == null) {
            QLog.e(TAG, "configWifi timeout")
            val failCode = deviceFailCode
            // No code means the 60 s ran out with no error report.
            if (failCode == null) {
                throw NetConfigError(NetConfigError.ErrorCode.Common)
            }
            // For example 259 maps to WiFiPasswordError. 513 (0x201) has bit 0x200 and becomes
            // CloudConnectFail, 272 (0x110) matches only 0x300 and becomes DeviceBindFail, and 2
            // becomes Common carrying the code.
            throw when (failCode) {
                1 -> NetConfigError(NetConfigError.ErrorCode.RouterNotFound)
                257 -> NetConfigError(NetConfigError.ErrorCode.WiFiConnectFail)
                258 -> NetConfigError(NetConfigError.ErrorCode.WiFiBeaconLost)
                259 -> NetConfigError(NetConfigError.ErrorCode.WiFiPasswordError)
                260 -> NetConfigError(NetConfigError.ErrorCode.WiFiAPNotFound)
                261 -> NetConfigError(NetConfigError.ErrorCode.WiFiAuthFail)
                262 -> NetConfigError(NetConfigError.ErrorCode.WiFiDHCPFail)
                263 -> NetConfigError(NetConfigError.ErrorCode.WiFiAPIsFull)
                264 -> NetConfigError(NetConfigError.ErrorCode.WiFiBlacklisted)
                265 -> NetConfigError(NetConfigError.ErrorCode.WiFiNoInternet)
                266 -> NetConfigError(NetConfigError.ErrorCode.Common)
                // Other codes are classified by their bit masks
                else -> if ((failCode and 0x200) > 0 || ((failCode and 0x4000) > 0)) {
                    NetConfigError(NetConfigError.ErrorCode.CloudConnectFail, failCode)
                } else if ((failCode and 0x300) > 0) {
                    NetConfigError(NetConfigError.ErrorCode.DeviceBindFail, failCode)
                } else {
                    NetConfigError(NetConfigError.ErrorCode.Common, failCode)
                }
            }
        }
    }

    /**
     * Only connect-state reports are handled. Items 10 and 11 arrive as Long and are narrowed to
     * Int. The status text is only logged.
     */
    internal fun handleDeviceStatus(data: QuecTtlvCommandModel) {
        if (data.cmd == IotCmd.CMD_DEVICE_REPORT_CONNECT_STATE) {
            val statusCode = (QuecTtlvUtil.getListItem(
                data.payloads,
                10
            ) as Long?)?.toInt()
            val errorCode = (QuecTtlvUtil.getListItem(
                data.payloads,
                11
            ) as Long?)?.toInt()
            statusCode?.also {
                val text = when (statusCode) {
                    0x10 -> "scanning router"
                    0x20 -> "connecting router"
                    0x30 -> "cloud authing"
                    0x40 -> "cloud login"
                    0x50 -> "cloud resting"
                    0x60 -> "cloud binding"
                    0xFFFE -> "success"
                    0xFFFF -> "fail"
                    else -> ""
                }
                log(
                    "statusCode:${QuecTtlvUtil.cmdToHex(statusCode)}" +
                            " $text"
                )
                // 0xFFFE marks success. 0xFFFF is only logged, so a failure shows up through the
                // error code.
                if (statusCode == 0xFFFE) {
                    isDeviceSuccess = true
                }
            }
            errorCode?.also { log("errorCode:${QuecTtlvUtil.cmdToHex(errorCode)}") }
            // The error code is handled after the status, so a report carrying both success and a
            // non-zero error ends as a failure.
            if (errorCode != null && errorCode != 0) {
                deviceFailCode = errorCode
                isDeviceSuccess = false
            }
        }
    }

    /**
     * Calls isVerified, then waits 2 s between checks, giving up after 20 s with a Common error. A
     * break makes the block return Unit, so null only means the time ran out.
     */
    private suspend fun queryDeviceStatus() {
        log("queryDeviceStatus")
        val timeout = withTimeoutOrNull(1000 * 20) {
            while (isActive) {
                val isVerify = isVerified()
                log("queryDeviceStatus isVerify:$isVerify")
                if (isVerify) break
                delay(2000)
            }
        }
        if (timeout == null) {
            throw NetConfigError(NetConfigError.ErrorCode.Common)
        }
    }

    /**
     * A failed request resumes with false rather than throwing, so queryDeviceStatus simply tries
     * again.
     */
    private suspend fun isVerified() = suspendCancellableCoroutine<Boolean> {
        QuecDeviceService.getDeviceInfoByDeviceKey(
            bleDevice.deviceKey,
            bleDevice.productKey,
            object : QuecCallback<QuecDeviceModel> {
                override fun onResult(ret: QuecResult<QuecDeviceModel>) {
                    if (!it.isActive) return
                    if (ret.isSuccess) {
                        it.resume((ret.data as QuecDeviceModel).isVerified)
                    } else {
                        it.resume(false)

                    }
                }
            })
    }

    /**
     * Waits 1 s, then POSTs with pk and dk as URL parameters. Any exception is logged and an empty
     * string is returned, so a failure never stops pairing.
     */
    private suspend fun generateAuthKey(): String {
        log("generateAuthKey")
        var authKey = ""
        try {
            delay(1000)
            val resp = QuecHttp.request(
                "${GlobalConfig.getBaseBindingUrl()}/enduserapi/regenerateAuthKey",
                RequestMethod.POST,
                AuthKeyResp::class.java,
                null,
                QuecRequestOption().apply {
                    urlParams = hashMapOf(
                        "pk" to bleDevice.productKey,
                        "dk" to bleDevice.deviceKey
                    )
                }
            ) as AuthKeyResp
            authKey = resp.authKey
        } catch (e: Exception) {
            QLog.e(TAG, e)
        }
        return authKey
    }

    /**
     * Always resumes with Unit. Only a successful lookup builds a device client from the fresh
     * model and connects it; a failed lookup passes silently.
     */
    private suspend fun updateDeviceInfo() {
        return suspendCancellableCoroutine<Unit> {
            QuecDeviceService.getDeviceInfoByDeviceKey(
                bleDevice.deviceKey,
                bleDevice.productKey,
                object : QuecCallback<QuecDeviceModel> {
                    override fun onResult(ret: QuecResult<QuecDeviceModel>) {
                        if (!it.isActive) return
                        if (ret.isSuccess) {
                            QuecDeviceClient.initWithDevice(ret.getData() as QuecDeviceModel)
                                .connect()
                        }
                        it.resume(Unit)
                    }
                })
        }
    }

    /**
     * Closes only the Wi-Fi channel type for the BLE device's channelId.
     */
    private fun disconnectWifiChannel() {
        log("disconnect wifi channel")
        QuecIotChannelManager.getInstance().closeChannel(
            bleDevice.channelId,
            QuecIotChannelType.QuecIotChannelTypeWifi.`val`
        )
    }

    /**
     * Uses the keys of device, which may have been refreshed in connectDevice, and does not wait
     * for a result.
     */
    private fun setTimezone() {
        QuecDevicePairingHttpRepository.setDeviceTimeZone(device.productKey, device.deviceKey)
    }

    /**
     * Every line is prefixed with the device key so logs from concurrent pairings can be told
     * apart.
     */
    private fun log(msg: String) {
        QLog.i(TAG, "[${bleDevice.deviceKey}] $msg")
    }

    private fun loge(msg: String) {
        QLog.e(TAG, "[${bleDevice.deviceKey}] $msg")
    }

    /**
     * Response type passed to QuecHttp; only authKey is read.
     */
    private data class AuthKeyResp(val authKey: String) : QuecBaseModel
}
