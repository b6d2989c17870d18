/*
 * Runs Wi-Fi provisioning over Bluetooth for a batch of devices, one device at a time, and reports
 * progress to registered listeners. startVerifyByDevices launches a single loop on the main
 * dispatcher. Each pass either reuses an existing BLE connection to a pending device or scans for
 * up to 20 seconds for one, then hands the match to RunVerifyDeviceClient and removes it from the
 * pending list. The loop lives in the shared scope field, which a new start call or
 * cancelAllDeviceVerify cancels. Listeners are kept in a shared list and get a start callback
 * followed by a result for each device handled.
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
import com.galrenex.sdk.smart.config.api.api.IQuecDeviceVerifyService
import com.galrenex.sdk.smart.config.client.RunVerifyDeviceClient
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * As a singleton, its listener list and scope are shared by every caller in the process.
 */
object QuecDeviceVerifyService : IQuecDeviceVerifyService {

    private const val TAG = "QuecDeviceVerifyService"
    /**
     * Each listener appears here at most once, since addVerifyListener skips duplicates;
     * callListener walks it in insertion order.
     */
    private val listenerList = mutableListOf<IQuecDeviceVerifyService.QuecVerifyDelegate>()
    /**
     * Null until the first start call; after that it holds the scope of the current or most recent
     * run, and it is not reset to null after cancellation.
     */
    private var scope: CoroutineScope? = null

    override fun startVerifyByDevices(
        devices: List<QuecDeviceModel>,
        ssid: String,
        pwd: String
    ) {
        // A private copy, so removing finished devices never changes the list the caller passed
        // in.
        val needWaitDeviceList = mutableListOf<QuecDeviceModel>()
        needWaitDeviceList.addAll(devices)
        // Any earlier run is cancelled before the new scope replaces it, so only one run is active.
        scope?.cancel()
        scope = CoroutineScope(Dispatchers.Main).apply {
            launch {
                log("start verify by devices, count: ${needWaitDeviceList.size}")
                // The loop ends when every device has been removed or the scope has been
                // cancelled; for example, three matched devices take three passes.
                while (needWaitDeviceList.isNotEmpty() && isActive) {
                    log("wait config list: ${needWaitDeviceList.size}")
                    var bleDevice: QuecBleDevice? = null
                    var bleClient: QuecBleClientApi? = null

                    // 遍历设备列表，查询是否存在已连接蓝牙的设备，若有已连接设备，则使用连接蓝牙的方案配网
                    needWaitDeviceList.firstOrNull { deviceModel ->
                        IotChannelController.getInstance()
                            .getOnlineState(deviceModel.channelId) == QuecDeviceStatus.Type.BLE.mask
                    }?.let { deviceModel ->
                        bleClient = connectDevice(deviceModel.channelId)
                        // The scan below is skipped only when both the client and the BLE device
                        // are non-null; if connectDevice returns null, scanning runs instead.
                        bleDevice = QuecBleChannelManagerEx.getBleDevice(deviceModel.channelId)
                    }

                    // 若没有已连接的蓝牙设备，则扫描附近的设备
                    if (bleClient == null || bleDevice == null) {
                        bleDevice = withTimeoutOrNull(20_000) { // 扫描20秒后直接停止扫描
                            scanForDevice(devices = needWaitDeviceList)
                        }
                        // Called after both outcomes; on timeout, the scan's invokeOnCancellation
                        // handler has already stopped it as well.
                        QuecBleManager.stopScanDevice()
                    }

                    log("find device: ${bleDevice}")
                    if (bleDevice == null) {
                        log("device is null")
                        // 如果扫描结果为null(主要用于20秒超时停止的情况)，则把需要配网的设备都回调失败，并取消所有配网
                        // 回调开始配网
                        callListener { service ->
                            needWaitDeviceList.forEach {
                                service.didStartVerifyingDevice(it)
                                // 回调配网结果
                                service.didUpdateVerifyResult(
                                    it,
                                    result = false,
                                    error = IQuecDeviceVerifyService.ErrorCode.DEVICE_NOT_FOUND
                                )
                            }
                        }
                        log("cancel all device verify")
                        // Cancelling its own scope makes isActive false, so the continue re-checks
                        // the while condition and the loop ends, after every still-pending device
                        // has been reported as DEVICE_NOT_FOUND.
                        this@apply.cancel()
                        continue
                    }
                    // 根据对比设备的deviceKey、productKey，查找对应的QuecDeviceModel，若没找到，则忽略此次结果
                    val deviceModel =
                        needWaitDeviceList.firstOrNull { it.dk == bleDevice.deviceKey && it.pk == bleDevice.productKey }

                    // A scanned device whose dk and pk match no pending model leaves the list
                    // unchanged, and the next pass starts over.
                    if (deviceModel == null) {
                        log("data error, deviceModel is null!")
                        continue
                    } else {
                        if (bleClient == null) {
                            // Only for a device found by scanning: the BLE channel for its channel
                            // id is closed before the runner starts.
                            IotChannelController.getInstance().closeChannel(
                                deviceModel.channelId,
                                QuecIotChannelType.QuecIotChannelTypeBLE.getVal()
                            )
                        }
                        callListener { service ->
                            service.didStartVerifyingDevice(deviceModel)
                        }
                        try {
                            // 配网客户端，timeout 为配网超时时间
                            // 若设备已经配网，则不需要继续配网
                            val runClient = RunVerifyDeviceClient(
                                bleDevice, deviceModel, ssid, pwd,
                                timeout = 60, bleClient = bleClient
                            )
                            // An already verified device is reported through the VerifyError
                            // branch below with DEVICE_ALREADY_VERIFIED, and startConfig is not
                            // called.
                            if (runClient.isVerified()) {
                                throw VerifyError(IQuecDeviceVerifyService.ErrorCode.DEVICE_ALREADY_VERIFIED)
                            }
                            // Success is reported only if startConfig returns without throwing;
                            // any exception it throws is mapped to an error code below.
                            runClient.startConfig()
                            callListener { service ->
                                service.didUpdateVerifyResult(deviceModel, result = true, error = null)
                            }
                        } catch (e: Exception) {
                            log("config error: $e")
                            // A VerifyError keeps its own code, a cancellation reports no result,
                            // and any other exception becomes COMMON.
                            when (e) {
                                is VerifyError -> {
                                    callListener { service ->
                                        service.didUpdateVerifyResult(
                                            deviceModel,
                                            result = false,
                                            error = e.type
                                        )
                                    }
                                }

                                is CancellationException -> {
                                    // 主动调用cancel取消会话的情况
                                    log("cancel")
                                }

                                else -> {
                                    callListener { service ->
                                        service.didUpdateVerifyResult(
                                            deviceModel,
                                            result = false,
                                            error = IQuecDeviceVerifyService.ErrorCode.COMMON
                                        )
                                    }
                                }
                            }
                        }
                        // Runs after success and after every caught error, including cancellation,
                        // so each matched device is attempted once per run.
                        needWaitDeviceList.remove(deviceModel)
                    }
                }
            }
        }
    }

    /**
     * The duplicate check uses contains, so whether two listeners count as the same is decided by
     * the listener's equals.
     */
    override fun addVerifyListener(listener: IQuecDeviceVerifyService.QuecVerifyDelegate) {
        log("add verify listener")
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    override fun removeVerifyListener(listener: IQuecDeviceVerifyService.QuecVerifyDelegate) {
        log("remove verify listener")
        listenerList.remove(listener)
    }

    /**
     * Cancelling the scope also cancels a scan in progress, because the scan's continuation stops
     * scanning in its invokeOnCancellation handler.
     */
    override fun cancelAllDeviceVerify() {
        log("cancel all device verify")
        scope?.cancel()
    }

    /**
     * 扫描设备，如果扫描到传入的设备列表里的设备，即返回对应的实体BLE实体
     */
    private suspend fun scanForDevice(devices: List<QuecDeviceModel>): QuecBleDevice =
        suspendCancellableCoroutine { continuation ->
            QuecBleManager.scanDevice(
                callback = { bleDevice ->
                    for (device in devices) {
                        // A match needs both deviceKey and productKey to be equal; the first match
                        // resumes the suspended caller with that BLE device.
                        if (bleDevice.deviceKey == device.dk && bleDevice.productKey == device.pk) {
                            // 扫描到设备
                            log("find device: $bleDevice")
                            // Once resumed, the continuation is no longer active, so any later
                            // match is only logged.
                            if (continuation.isActive) {
                                continuation.resume(bleDevice)
                            } else {
                                log("scan canceled, not isActive")
                            }
                        }
                    }
                },
                failCallback = { error ->
                    log("scan error: $error")
                }
            )
            // Runs when withTimeoutOrNull times out or the scope is cancelled, stopping the BLE
            // scan whose result will no longer be awaited.
            continuation.invokeOnCancellation {
                QuecBleManager.stopScanDevice()
                log("stop scan")
            }
        }

    /**
     * 连接已经存在连接的蓝牙设备
     * @param channelId 设备的通道ID
     *
     * 返回QuecBleClientApi配网客户端，若为null，代表连接失败
     */
    private suspend fun connectDevice(channelId: String): QuecBleClientApi? =
        suspendCancellableCoroutine { continuation ->
            IotChannelController.getInstance()
                .getConnectBleClientApi(channelId, object : QuecCallback<QuecBleClientApi> {
                    // Resumes with the client only when the call succeeds and data is present; any
                    // other result resumes with null, which makes the caller fall back to
                    // scanning. The isActive checks drop a callback that arrives after
                    // cancellation.
                    override fun onResult(ret: QuecResult<QuecBleClientApi>) {
                        if (ret.isSuccess && ret.data != null) {
                            if (continuation.isActive) {
                                continuation.resume(ret.data as QuecBleClientApi)
                            }
                        } else {
                            if (continuation.isActive) {
                                continuation.resume(null)
                            }
                        }
                    }
                })
        }

    /**
     * Listeners are called synchronously on the caller's thread, which inside the loop is the main
     * dispatcher.
     */
    private fun callListener(callback: (IQuecDeviceVerifyService.QuecVerifyDelegate) -> Unit) {
        for (listener in listenerList) {
            callback(listener)
        }
    }


    private fun log(info: String) {
        QLog.i(TAG, info)
    }

    /**
     * Carries an error code out of the try block so the catch can pass it on to listeners.
     */
    class VerifyError(var type: IQuecDeviceVerifyService.ErrorCode) : Exception()

}
