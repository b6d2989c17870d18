/*
 * Pairs one BLE device with the cloud. It connects to the device, retrying and rescanning when
 * needed, binds it with a BLE command plus a cloud HTTP call, and provisions Wi-Fi or reads the
 * device's Wi-Fi list. Several members share state: bleClient can be replaced after a rescan,
 * authKey comes from a V3 bind, isHaveBind is set by a successful bind, and addMode is set by the
 * caller. Calls should run in order: bindDevice sets isHaveBind, which V2 devices need before
 * setNetwork or getWifiList, and which makes those calls log in over an encrypted session instead
 * of only connecting. Each operation installs a fresh StopTag that stop() flips to cancel it.
 */
package com.galrenex.sdk.smart.config.client

import android.util.Base64

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.app.blesdk.v2.impl.QuecBleClient
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.app.device.deviceservice.QuecDeviceService
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.ttlv.QuecTtlvUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdLoginModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdRandomModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdLoginRespParser
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdRandomRespParser
import com.galrenex.sdk.smart.config.api.api.IQuecDevicePairingClient
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.bean.ResetBleDeviceBean
import com.galrenex.sdk.smart.config.client.func.QuecGetWifiListFunc
import com.galrenex.sdk.smart.config.client.func.QuecNetConfigBaseFunc
import com.galrenex.sdk.smart.config.client.func.QuecNetConfigBindFunc
import com.galrenex.sdk.smart.config.client.func.QuecNetConfigFunc
import com.galrenex.sdk.smart.config.client.func.QuecNetConfigV2Func
import com.galrenex.sdk.smart.config.manager.QuecPureBleRestManager
import com.galrenex.sdk.smart.config.repository.QuecDevicePairingHttpRepository
import com.galrenex.sdk.smart.config.utils.QuecPairCmdBuildUtils
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils

import java.nio.charset.StandardCharsets

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class QuecDevicePairingClient(val device: QuecPairDeviceBean) : IQuecDevicePairingClient {
    companion object {
        private const val TAG = "QuecDevicePairingClient"
    }

    /**
     * A mutable cancel flag shared between a running operation and stop(); because each operation
     * creates its own, stop() only cancels the latest one.
     */
    internal data class StopTag(var isStop: Boolean = false)

    /**
     * Replaced by checkBleConnect when a rescan finds the device again, so later calls use the new
     * client.
     */
    private var bleClient: QuecBleClientApi = QuecBleManager.createBleClient(device.bleDevice)
    /**
     * Filled only by a V3 bind from the cloud response; checkBleLoginState uses it as the V3 login
     * key.
     */
    private var authKey: String = ""

    private var isHaveBind = false
    private var stopTag: StopTag? = null
    private var configFunc: QuecNetConfigBaseFunc? = null
    private var getWifiListFunc: QuecGetWifiListFunc? = null

    /**
     * For V3 devices, 3 makes setNetwork fetch reset credentials, and any other value makes
     * bindDevice fetch them instead.
     */
    private var addMode: Int = 3

    override suspend fun bindDevice() {
        log("bindDevice start")
        val stopTag = StopTag()
        this@QuecDevicePairingClient.stopTag = stopTag

        var resetInfo: String? = null
        if (device.bleDevice.versionType == QuecBleDevice.VersionType.V3) {
            if (addMode != 3) {
                resetInfo = getResetInfo()
            }
        }

        checkBleConnect(stopTag)
        val cmd = QuecPairCmdBuildUtils.pureBleBindingCmdV2(resetInfo)
        val result = bleClient.sendData(cmd)
        val payloads = result.payloads

        // Payload item 2 is read as a Long status that must be exactly 0; items 3, 4 and 10 must
        // be present, while the token (item 5) may be null.
        val pk = QuecTtlvUtil.getListItem(payloads, 2) as Long?
        val dn = QuecTtlvUtil.getListItemString(payloads, 3)
        val iotId = QuecTtlvUtil.getListItemString(payloads, 4)
        val iotToken = QuecTtlvUtil.getListItemString(payloads, 5)
        val authKey = QuecTtlvUtil.getListItemString(payloads, 10)

        log("bindDevice info：$pk, $dn, $iotId, ${iotToken != null}, ${authKey != null}")
        // A null status also fails here, because null != 0L is true.
        if (pk != 0L || dn == null || iotId == null || authKey == null) {
            throw QuecError(1, "bindDevice info error")
        }
        // V1 and V2 register through the pure-Bluetooth endpoint and ignore its result; V3 uses
        // the near-device endpoint.
        if (device.bleDevice.versionType != QuecBleDevice.VersionType.V3) {
            // V1 + V2
            QuecDevicePairingHttpRepository.bindDeviceByPureBt(
                device.bleDevice.productKey,
                device.bleDevice.deviceKey,
                device.deviceName,
                device.bleDevice.capabilitiesBitmask,
                dn,
                authKey,
                iotId,
                iotToken
            )
        } else {
            // The returned key is kept for later V3 logins; the local authKey from the payload is
            // only sent to the cloud.
            this.authKey =
                QuecDevicePairingHttpRepository.bindNearDevice(
                    device.bleDevice.productKey,
                    device.bleDevice.deviceKey,
                    device.deviceName,
                    device.bleDevice.capabilitiesBitmask,
                    authKey,
                    iotId
                )
            setTimeZone()
        }

        // Set only after every step above succeeded, so a failed bind leaves setNetwork and
        // getWifiList on the unbound path.
        isHaveBind = true
    }

    @Throws(QuecPairErrorCode::class)
    override suspend fun setNetwork(ssid: String, password: String) {
        log("setNetwork start")
        // V1 cannot take Wi-Fi settings, and V2 can only after a bind in this client; V3 passes
        // either way.
        when (device.bleDevice.versionType) {
            QuecBleDevice.VersionType.V1 -> {
                throw QuecError(-11, "not support")
            }

            QuecBleDevice.VersionType.V2 -> {
                if (!isHaveBind) {
                    throw QuecError(-12, "not support")
                }
            }

            else -> {}
        }

        val stopTag = StopTag()
        this@QuecDevicePairingClient.stopTag = stopTag
        // A bound device is reached through an encrypted login session, an unbound one through a
        // plain connection.
        if (isHaveBind) {
            checkBleLoginState(stopTag)
        } else {
            checkBleConnect(stopTag)
        }

        if (device.bleDevice.versionType != QuecBleDevice.VersionType.V3) {
            val configFunc = QuecNetConfigFunc(this@QuecDevicePairingClient.device, bleClient)
            // Blocks until the config function finishes or throws; the time zone is set only after
            // it returns normally.
            configFunc.start(ssid, password, 60)

            setTimeZone()

            // Stored so that stop() can cancel the running configuration.
            this.configFunc = configFunc
        } else {
            var resetInfo: String? = null
            // The default addMode of 3 defers reset credentials to this point; a null result still
            // proceeds without them.
            if (addMode == 3) {
                resetInfo = getResetInfo()
            }
            val configFunc = QuecNetConfigV2Func(this@QuecDevicePairingClient.device, bleClient, resetInfo)
            configFunc.start(ssid, password, 60)
            this.configFunc = configFunc
        }
    }

    @Throws(QuecPairErrorCode::class)
    override suspend fun setNetworkAndBindDevice(ssid: String, password: String) {
        log("setNetworkAndBindDevice")
        val stopTag = StopTag()
        this@QuecDevicePairingClient.stopTag = stopTag
        checkBleConnect(stopTag)
        val configFunc = QuecNetConfigBindFunc(device, bleClient)
        // Network setup and binding run in one function with a larger time argument (120) than
        // setNetwork's 60.
        configFunc.start(ssid, password, 120)
        this.configFunc = configFunc
    }

    override suspend fun connectDevice() {
        val stopTag = StopTag()
        this@QuecDevicePairingClient.stopTag = stopTag
        checkBleConnect(stopTag)
    }

    @Throws(QuecError::class)
    override fun getWifiList(callback: QuecCallback<List<WifiInfoBean>>) {
        log("getWifiList start")
        when (device.bleDevice.versionType) {
            QuecBleDevice.VersionType.V1 -> {
                throw QuecError(-13, "not support")
            }

            QuecBleDevice.VersionType.V2 -> {
                if (!isHaveBind) {
                    throw QuecError(-14, "not support")
                }
            }

            else -> {}
        }
        val stopTag = StopTag()
        this@QuecDevicePairingClient.stopTag = stopTag
        QuecScope.safeLaunch(onError = {
            callback.onResult(QuecResult(it))
        }) {
            if (isHaveBind) {
                checkBleLoginState(stopTag)
            } else {
                checkBleConnect(stopTag)
            }

            // Stored before starting so stop() can stop it while the list is being read.
            getWifiListFunc = QuecGetWifiListFunc(
                device.bleDevice.productKey,
                device.bleDevice.deviceKey,
                bleClient,
                callback
            )
            getWifiListFunc?.start()
        }
    }

    /**
     * Flips the current flag so checkBleConnect's wait loop and retries end, then stops any
     * running functions. The disconnect is launched in a coroutine because this method does not
     * suspend.
     */
    override fun stop() {
        log("stop")
        stopTag?.isStop = true
        configFunc?.stop()
        getWifiListFunc?.stop()
        QuecScope.safeLaunch {
            bleClient.disconnect()
        }
    }

    override suspend fun disconnect() {
        bleClient.disconnect()
    }

    override fun getDeviceInfo(): QuecPairDeviceBean {
        return device
    }

    override fun setAddMode(addMode: Int) {
        log("setAddMode: $addMode")
        this.addMode = addMode
    }

    /**
     * Returns at once if connected. Otherwise it waits up to 10000 ms, polling every second, while
     * any device reset is in progress. It then tries to connect and calls itself with count + 1 on
     * failure. Example: count 0 fails, count 1 retries the same client, and count 2 rescans first.
     * The only exits are a successful connect, the cancel check, or an exception thrown outside
     * the try.
     */
    private suspend fun checkBleConnect(stopTag: StopTag, count: Int = 0) {
        log("checkBleConnect ,current state: ${bleClient.isConnect()}, count: $count")
        if (bleClient.isConnect()) {
            return
        }

        val startTime = System.currentTimeMillis()
        while (!stopTag.isStop && System.currentTimeMillis() - startTime < 10000 && QuecPureBleRestManager.currentResetDevice.isNotEmpty()) {
            log("设备重置中(${QuecPureBleRestManager.currentResetDevice}), 等待中: ${System.currentTimeMillis() - startTime}ms")
            delay(1000)
        }

        // Checked after the wait so a stop during the reset wait aborts before any connect
        // attempt.
        if (stopTag.isStop) {
            throw Exception("cancel")
        }

        try {
            // From the third attempt on, it rescans for up to 10000 ms by product and device key,
            // then replaces the device and client before connecting.
            if (count > 1) {
                log("start scan device")
                val quecBleDevice = withTimeoutOrNull(10000) {
                    QuecPairDeviceUtils.scanForDevice(
                        device.bleDevice.productKey,
                        device.bleDevice.deviceKey
                    )
                }
                log("scan device ret: ${quecBleDevice != null}")
                QuecBleManager.stopScanDevice()
                if (quecBleDevice == null) {
                    throw Exception("重连扫描蓝牙设备失败")
                }
                device.bleDevice = quecBleDevice
                bleClient = QuecBleManager.createBleClient(device.bleDevice)
            }
            bleClient.establishConnect()
            return
        } catch (ex: Exception) {
            QLog.e(TAG, ex)
            // Disconnects to clear a half-open link before the next attempt.
            bleClient.disconnect()
        }

        checkBleConnect(stopTag, count + 1)
    }

    /**
     * Ensures a connection, then skips login if the session is already encrypted. Otherwise it
     * requires a bind, fetches a random challenge, logs in with key and random, and requires a
     * response status of 0. Only then does it switch the client to encryption, using the
     * Base64-decoded key and the same random.
     */
    private suspend fun checkBleLoginState(stopTag: StopTag) {
        log("checkBleLoginState start")
        checkBleConnect(stopTag)
        if ((bleClient as QuecBleClient).isEncrypt()) {
            return
        }

        if (!isHaveBind) {
            throw QuecError(-8, "device not bind")
        }

        // V3 uses the key saved by bindDevice; V1 and V2 use the cloud device record's
        // bindingCode, Base64-encoded without line breaks.
        val authKey = if (device.bleDevice.versionType == QuecBleDevice.VersionType.V3) {
            authKey // V3 使用绑定返回的认证信息
        } else {
            val deviceInfo = getDeviceModel()
            // V1 + V2 用bindingCode作为key
            Base64.encodeToString(
                deviceInfo.bindingCode?.toByteArray(StandardCharsets.UTF_8) ?: "".toByteArray(),
                Base64.NO_WRAP
            )
        }
        val random = CmdRandomRespParser.parse(bleClient.sendData(CmdRandomModelBuilder.build()))
            ?: throw Exception("random is null")

        val loginModel = CmdLoginModelBuilder.build(authKey, random)
        if (0L != CmdLoginRespParser.parse(bleClient.sendData(loginModel))) {
            throw QuecError(-9, "ble login error")
        }
        bleClient.setEncryptInfo(Base64.decode(authKey, Base64.DEFAULT), random)
    }

    /**
     * Turns the callback lookup into a suspend call. A result that arrives after cancellation is
     * dropped. It resumes with the data only when the call succeeded and data is non-null;
     * anything else resumes with a QuecError carrying the result's code and message.
     */
    private suspend fun getDeviceModel(): QuecDeviceModel = suspendCancellableCoroutine {
        QuecDeviceService.getDeviceInfoByDeviceKey(device.bleDevice.deviceKey,
            device.bleDevice.productKey,
            object : QuecCallback<QuecDeviceModel> {
                override fun onResult(ret: QuecResult<QuecDeviceModel>) {
                    if (!it.isActive) {
                        return
                    }
                    ret.data?.let { data ->
                        if (ret.isSuccess) {
                            it.resume(data)
                            return
                        }
                    }
                    it.resumeWithException(QuecError(ret.code, ret.msg))
                }
            })
    }

    /**
     * Asks the cloud for reset credentials for this one device. If several success entries come
     * back, the last one wins. Any exception is logged and turns into null, so the calling step
     * continues without reset credentials.
     */
    private suspend fun getResetInfo(): String? {
        var resetInfo: String? = null
        try {
            val response = QuecDevicePairingHttpRepository.getPureBtResetCredentials(
                listOf(ResetBleDeviceBean(device.bleDevice))
            )
            response?.successList?.forEach {
                resetInfo = it.resetCredentials
            }
        } catch (ex: Exception) {
            QLog.e(TAG, ex)
        }

        QLog.i(TAG, "getResetInfo: ${resetInfo != null}")
        return resetInfo
    }

    /**
     * 云端设置设备时区
     */
    private fun setTimeZone() {
        // Called after a V3 bind and after non-V3 network configuration.
        log("setTimeZone")
        QuecDevicePairingHttpRepository.setDeviceTimeZone(
            device.bleDevice.productKey,
            device.bleDevice.deviceKey
        )
    }

    private fun log(msg: String) {
        QLog.i(TAG, msg)
    }
}
