/*
 * Provisions Wi-Fi over BLE for a queue of devices, one device at a time, on a coroutine that runs
 * on the Main dispatcher. In each round it prefers a queued device whose BLE channel is already
 * online or connecting, waits for that connection to settle and reuses its client. Otherwise it
 * scans for up to 20 s for any queued device. The device it picks goes to
 * RunNetConfigDeviceClient, whose callback may pause on `signal` until setSsidInfo or cancelAll
 * completes it, and each outcome is reported to every registered listener. Scope, signal,
 * credentials and listeners are shared object-wide, so a new startConfig replaces the run before
 * it.
 */
package com.galrenex.sdk.smart.config.service

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx
import com.galrenex.sdk.iot.channel.kit.chanel.bean.QuecDeviceStatus
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.smart.config.api.api.IQuecDeviceNetConfigService
import com.galrenex.sdk.smart.config.api.api.IQuecDeviceNetConfigService.QuecNetConfigListener
import com.galrenex.sdk.smart.config.bean.NetConfigError
import com.galrenex.sdk.smart.config.client.RunNetConfigDeviceClient
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object QuecDeviceNetConfigService : IQuecDeviceNetConfigService {

    private const val TAG = "QuecDeviceNetConfigService"

    /**
     * The current provisioning run. startConfig replaces it, and cancelAll or stopConfig cancel
     * it.
     */
    private var scope: CoroutineScope? = null
    /**
     * Created fresh each time the run must wait for Wi-Fi credentials, and completed by
     * setSsidInfo or cancelAll. It stays null until the first such wait.
     */
    internal var signal: CompletableDeferred<Unit>? = null
    internal val listenerList =
        java.util.ArrayList<QuecNetConfigListener>()

    /**
     * An empty value makes the run ask listeners for Wi-Fi through onNeedSsid before provisioning.
     */
    internal var currentSsid: String = ""
    internal var currentPwd: String = ""

    override fun startConfig(devices: List<QuecDeviceModel>, ssid: String, pwd: String) {
        currentSsid = ssid
        currentPwd = pwd

        // Works on a copy, so removing finished devices never changes the caller's list.
        val waitConfigList = arrayListOf<QuecDeviceModel>()
        waitConfigList.addAll(devices)

        // Each call cancels any earlier run and creates a new Main-thread scope, so cancelAll
        // reaches the only run.
        scope?.cancel()
        scope = CoroutineScope(Dispatchers.Main)
        scope?.launch {

            var isSsidPwdError = false

            log("start config, count: ${waitConfigList.size}")
            // Each finished attempt removes one device at the end of the loop body. Cancelling the
            // scope stops the loop at the next check.
            while (waitConfigList.isNotEmpty() && isActive) {
                log("wait config list: ${waitConfigList.size}")

                // Set by a previous attempt's Wi-Fi password error. The remaining devices would
                // share those credentials, so they are all failed at once.
                if (isSsidPwdError) {
                    log("pwd error, stop net config")
                    stopConfig(waitConfigList)
                    break
                }

                // 保证本次连接的设备直接蓝牙联网
                var configDevice: QuecDeviceModel? = null
                // The first device in queue order that is BLE-online or BLE-connecting wins. If
                // none is, configDevice stays null and the round falls through to scanning.
                for (device in waitConfigList) {

                    // 如果是正在被连接状态，那么要等待
                    val onlineStatus =
                        IotChannelController.getInstance().getOnlineState(device.channelId)

                    val connectingState =
                        IotChannelController.getInstance().getDeviceConnectingState(
                            QuecDeviceModel(device.productKey, device.deviceKey)
                        )
                    // Tests a single bit. If the status has the BLE mask bit set, the AND is
                    // nonzero, so the device counts as online.
                    val isBleOnline = (onlineStatus and QuecDeviceStatus.Type.BLE.mask) != 0
                    val isBleConning = (connectingState and QuecDeviceStatus.Type.BLE.mask) != 0
                    log(
                        "device: ${device.channelId}, " +
                                "onlineStatus: $onlineStatus " +
                                ",connectingState: $connectingState " +
                                ",isBleOnline: $isBleOnline " +
                                ",isBleConning: $isBleConning"
                    )

                    if (isBleOnline) {
                        // 蓝牙已在线，延迟 2 秒后再使用该设备
                        delay(2000)
                        configDevice = device
                        break
                    } else if (isBleConning) {
                        configDevice = device
                        break
                    }
                }

                var connectClient: QuecBleClientApi? = null
                var scannedBleDevice: QuecBleDevice? = null

                // 等待连接
                if (configDevice != null) {
                    // Polls once a second for up to 30 s. The block yields 0 once the connecting
                    // bit clears and null on timeout, and on timeout the code skips reuse and
                    // scans instead.
                    val isConnecting = withTimeoutOrNull(30 * 1000) {
                        var state = getConnectingState(configDevice)
                        while (isActive && state) {
                            delay(1000)
                            state = getConnectingState(configDevice)
                        }
                        0
                    }
                    log("device: ${configDevice.channelId},wait isConnecting: $isConnecting")
                    if (isConnecting != null) {
                        // connectDevice resumes with null on failure, and a null here also leads
                        // to the scan fallback below.
                        connectClient = connectDevice(configDevice.channelId)
                        scannedBleDevice =
                            QuecBleChannelManagerEx.getBleDevice(configDevice.channelId)
                    }
                }

                // Scanning also runs when a client was obtained but no cached BLE device exists
                // for the channel. In that case connectClient stays set.
                if (connectClient == null || scannedBleDevice == null) {
                    // 扫描设备
                    scannedBleDevice = withTimeoutOrNull(20 * 1000) {
                        scanForDevice(waitConfigList)
                    }
                    // scanForDevice does not stop scanning when it finds a match; only its
                    // cancellation handler does. So the scan is stopped here explicitly.
                    QuecBleManager.stopScanDevice()
                }

                log("find device: $scannedBleDevice")
                // Nothing found within 20 s. Every remaining device is reported as not found, and
                // the scope is cancelled, which ends the loop at its next check.
                if (scannedBleDevice == null) {
                    // 扫描不到设备，直接失败
                    log("device is null")
                    stopConfig(waitConfigList)
                    continue
                }

                // 根据 dk pk 找到 deviceModel
                val deviceModel =
                    waitConfigList.firstOrNull { it.dk == scannedBleDevice.deviceKey && it.pk == scannedBleDevice.productKey }
                // The lookup uses the same key pair that scanForDevice matched on.
                if (deviceModel == null) {
                    log("data error, deviceModel is null!")
                    continue
                }

                // 没有连接成功，断开蓝牙 channel
                if (connectClient == null) {
                    // With no reusable client, the device's BLE channel is closed, and the
                    // provisioning client then gets a null connectClient.
                    IotChannelController.getInstance().closeChannel(
                        deviceModel.channelId, QuecIotChannelType.QuecIotChannelTypeBLE.`val`
                    )
                }

                // 开始配网
                callListener {
                    it.didStartConfigDevice(deviceModel)
                }

                // Limits the Wi-Fi prompt to at most once per device, even if the client invokes
                // the callback again.
                var haveSelectWifi = false

                try {
                    // 获取一个配网客户端
                    val configClient =
                        RunNetConfigDeviceClient(
                            scannedBleDevice,
                            deviceModel,
                            currentSsid,
                            currentPwd,
                            connectClient
                        ) { client, clientApi ->

                            // 没有 ssid 时通知外部选择 Wi-Fi，并等待 setSsidInfo
                            if (currentSsid.isEmpty()) {
                                if (!haveSelectWifi) {
                                    listenerList.forEach {
                                        it.onNeedSsid(deviceModel, clientApi)
                                    }
                                    // cancelAll also completes this deferred, so await returns
                                    // with the credentials unchanged, possibly still empty.
                                    signal = CompletableDeferred()
                                    signal?.await()

                                    log("end wait, ssid: $currentSsid")
                                    client.ssid = currentSsid
                                    client.pwd = currentPwd

                                    haveSelectWifi = true
                                }
                            }
                        }

                    // 设置本次连接是外部用户
                    QuecBleChannelManagerEx.setOuterUserDevice(deviceModel.channelId, true)
                    // 挂起等待配网完成
                    configClient.startConfig()
                    // 取消外部用户标记
                    QuecBleChannelManagerEx.setOuterUserDevice(deviceModel.channelId, false)

                    // 设备配网成功
                    callListener {
                        // This is reached only if configClient.startConfig returns normally.
                        it.didUpdateConfigResult(deviceModel, result = true, null)
                    }
                } catch (e: Exception) {
                    // NetConfigError is forwarded unchanged. CancellationException is only logged,
                    // and any other exception is reported as a Common error.
                    val isNetError = (e is NetConfigError)
                    if (isNetError) {
                        log("net config error: ${e.type} - ${e.subCode}")
                        if (e.type == NetConfigError.ErrorCode.WiFiPasswordError) {
                            isSsidPwdError = true
                        }
                    } else {
                        log("net config error: $e")
                    }

                    // 取消外部用户标记
                    QuecBleChannelManagerEx.setOuterUserDevice(deviceModel.channelId, false)

                    if (isNetError) {
                        callListener {
                            it.didUpdateConfigResult(
                                deviceModel,
                                result = false,
                                error = e as? NetConfigError
                            )
                        }
                    } else {
                        // The kotlinx cancellation exception is this java.util.concurrent type, so
                        // cancelling the scope lands here. Listeners are not told, and the device
                        // is still removed.
                        if (e is CancellationException) {
                            log("cancel")
                        } else {
                            callListener {
                                it.didUpdateConfigResult(
                                    deviceModel,
                                    result = false,
                                    error = NetConfigError(NetConfigError.ErrorCode.Common)
                                )
                            }
                        }
                    }
                }
                // The device is dropped after a single attempt, whatever the outcome, so no device
                // is retried within a run.
                waitConfigList.remove(deviceModel)
            }
        }
    }

    override fun addListener(listener: QuecNetConfigListener) {
        log("add listener")
        // Duplicates are ignored, so a listener is notified once per event.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    override fun removeListener(listener: QuecNetConfigListener) {
        log("remove listener")
        listenerList.remove(listener)
    }

    override fun cancelAll() {
        log("cancel all")
        // Releases a callback still waiting for credentials before the scope is cancelled. A
        // deferred that is already completed is left alone.
        if (signal != null && !signal!!.isCompleted) {
            signal?.complete(Unit)
        }
        scope?.cancel()
    }

    override fun setSsidInfo(ssid: String, pwd: String) {
        log("setSsidInfo, ssid: $ssid")

        currentSsid = ssid
        currentPwd = pwd
        // Credentials are stored first, so the awaiting callback reads the new values once it
        // resumes.
        if (signal != null && !signal!!.isCompleted) {
            signal?.complete(Unit)
        }
    }

    /**
     * Walks the live list, so listeners added during a run are notified from then on.
     */
    internal fun callListener(callback: (QuecNetConfigListener) -> Unit) {
        listenerList.forEach {
            callback.invoke(it)
        }
    }

    /**
     * Resumes with the first advertised device whose deviceKey and productKey match any model.
     * Later matches are dropped by the isActive check. Scan errors are only logged, so the call
     * waits until the caller's timeout.
     */
    internal suspend fun scanForDevice(devices: List<QuecDeviceModel>): QuecBleDevice? {
        return suspendCancellableCoroutine { cot ->
            QuecBleManager.scanDevice({ device ->
                for (model in devices) {
                    if (device.deviceKey == model.deviceKey && device.productKey == model.productKey) {
                        log("find device: $device")
                        if (cot.isActive) {
                            cot.resume(device)
                        } else {
                            log("scan canceled, not isActive")
                        }
                    }
                }
            }, { error ->
                log("scan error: $error")
            })

            // Runs when withTimeoutOrNull cancels the wait, so a timed-out scan is stopped.
            cot.invokeOnCancellation {
                QuecBleManager.stopScanDevice()
                log("stop scan")
            }
        }
    }

    /**
     * Never throws on failure: it resumes with the client on success and null otherwise. If the
     * callback never fires, the call waits until cancelled.
     */
    internal suspend fun connectDevice(channelId: String): QuecBleClientApi? {
        return suspendCancellableCoroutine { cot ->
            IotChannelController.getInstance().getConnectBleClientApi(channelId, object :
                QuecCallback<QuecBleClientApi> {
                override fun onResult(ret: QuecResult<QuecBleClientApi>) {
                    if (ret.isSuccess && ret.data != null) {
                        if (cot.isActive) {
                            cot.resume(ret.data)
                        }
                    } else {
                        if (cot.isActive) {
                            cot.resume(null)
                        }
                    }
                }
            })
        }
    }

    /**
     * True while the BLE bit is set in the device's connecting state. The 30 s wait in startConfig
     * polls this.
     */
    internal fun getConnectingState(device: QuecDeviceModel): Boolean {
        val connectingState =
            IotChannelController.getInstance().getDeviceConnectingState(device)
        val isBleConning = (connectingState and QuecDeviceStatus.Type.BLE.mask) != 0
        log("getConnectingState: $connectingState, isBleConning: $isBleConning")
        return isBleConning
    }

    /**
     * Reports each remaining device with a start event followed by a DeviceNotFound failure, then
     * calls cancelAll. Because it is called from inside the run, the run cancels itself.
     */
    internal fun stopConfig(waitConfigList: List<QuecDeviceModel>) {
        log("stopConfig")
        callListener {
            for (item in waitConfigList) {
                it.didStartConfigDevice(item)
                it.didUpdateConfigResult(
                    item, false, NetConfigError(NetConfigError.ErrorCode.DeviceNotFound)
                )
            }
        }
        cancelAll()
    }

    internal fun log(info: String) {
        QLog.i(TAG, info)
    }
}
