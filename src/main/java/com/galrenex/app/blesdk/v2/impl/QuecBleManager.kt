/*
 * Acts as the single BLE entry point. It starts the multi-connection service once and runs scans,
 * turning advertisements into QuecBleDevice values and rescheduling a scan when the scanner
 * suggests a retry time. It also lists connected devices through a suspending call, builds client
 * objects around a device or an existing client, and fans device reports and connection changes
 * out to registered listeners. Shared state is the init flag, the pending retry task and three
 * listener lists that outside code fills through the add methods and drives through the send and
 * set methods.
 */
package com.galrenex.app.blesdk.v2.impl

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.galrenex.app.blesdk.ble.ScanDevice
import com.galrenex.app.blesdk.bleservice.IDeviceCallback
import com.galrenex.app.blesdk.bleservice.IScanCallBack
import com.galrenex.app.blesdk.bleservice.MultiConnectionBleServiceImpl
import com.galrenex.app.blesdk.constant.QuecBleChannelConfig
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.api.QuecBleFileClientApi
import com.galrenex.app.blesdk.v2.api.QuecBleManagerApi
import com.galrenex.app.blesdk.v2.api.QuecBleTravelFileClientApi
import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel
import com.galrenex.basic.queclog.QLog
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * BLE 管理者
 */
object QuecBleManager : QuecBleManagerApi {

    /**
     * Set by the first init call and never cleared, since unInit only logs.
     */
    private var isInit = false

    override fun init(context: Context) {
        log("init")
        if (isInit) {
            return
        }
        // The flag is set before the service starts, so every later init call logs and returns
        // without touching the service again.
        isInit = true
        MultiConnectionBleServiceImpl.getInstance().init(context)
    }

    override fun unInit() {
        log("unInit")
    }

    // 扫描失败后等待重试的任务
    private var waitScanRunnable : Runnable? = null

    /**
     * @param name 名称过滤
     * @param mac mac过滤
     */
    override fun scanDevice(
        callback: (device: QuecBleDevice) -> Unit,
        failCallback: ((e:Throwable) -> Unit)?,
        name: String?,
        mac: String?) {
        scanDevice(callback, failCallback, name, mac, false)
    }

    /**
     * @param name 名称过滤
     * @param mac mac过滤
     */
    override fun scanDevice(
        callback: (device: QuecBleDevice) -> Unit,
        failCallback: ((e:Throwable) -> Unit)?,
        name: String?,
        mac: String?,
        isSupportOldDevice: Boolean) {
        log("scanDevice")
        // Cancels any retry left by an earlier failed scan, so a new scan never runs alongside a
        // delayed retry.
        waitScanRunnable?.let {
            QuecThreadUtil.CancelWait(it)
            waitScanRunnable = null
        }
        MultiConnectionBleServiceImpl.getInstance().scan(name, QuecBleDeviceUtil.formatBluetoothAddress(mac), object : IScanCallBack {
            override fun onScan(data: ScanDevice?) {
                data?.let {
                    var device = QuecBleDevice.decodeData(it.name, it.mac, it.manufacturer_specific_data, it.customData)
                    // Only devices whose decoded tag is "QUEC" reach the callback. If
                    // isSupportOldDevice is set, an advertisement that fails to decode at all is
                    // tried again in the old format. A decoded device with any other tag is
                    // dropped.
                    if (device == null || device.tag != "QUEC") {
                        if (isSupportOldDevice && device == null) {
                            device = QuecBleDevice.decodeOldDevice(it.name, it.mac, it.manufacturer_specific_data)
                            device?.let { device ->
                                callback.invoke(device)
                            }
                        }
                        return
                    }
                    callback.invoke(device)
                }
            }

            override fun onFail(throwable: Throwable) {
                log("scan fail: ${throwable}")
                if (throwable is BleScanException) {
                    // The delay is the suggested retry time minus now plus 1000 ms. For example, a
                    // suggestion 5000 ms ahead gives 6000 ms. Only delays from 1 to 59999 ms
                    // schedule a retry; anything else, or a missing suggestion, goes to
                    // failCallback.
                    throwable.retryDateSuggestion?.time?.minus(System.currentTimeMillis())?.plus(1000L)?.let {waitTime ->
                        if (1L <= waitTime && waitTime < 60000L) {
                            log("scan fail, wait time: ${waitTime}")
                            waitScanRunnable = QuecThreadUtil.Wait(waitTime) {
                                log("retry scan")
                                // The retry re-enters scanDevice with the same arguments, which
                                // clears waitScanRunnable before scanning again.
                                scanDevice(callback, failCallback, name, mac, isSupportOldDevice)
                            }
                            return
                        }
                    }
                }
                failCallback?.invoke(throwable)
            }
        })
    }

    /**
     * 停止扫描
     */
    override fun stopScanDevice() {
        log("stopScanDevice")
        // Stopping also drops a pending retry, so a scan that failed earlier does not restart
        // after the stop.
        waitScanRunnable?.let {
            QuecThreadUtil.CancelWait(it)
            waitScanRunnable = null
        }
        MultiConnectionBleServiceImpl.getInstance().stopScan()
    }

    /**
     * Returns the manufacturer bytes from start up to end - 1, decoded with the platform default
     * charset. The array must be longer than end, otherwise this returns an empty string, as it
     * also does for missing data.
     */
    private fun getManufactureData(device: ScanDevice, start: Int, end: Int): String {
        device.manufacturer_specific_data?.let {itBytes ->
            if (itBytes.size > end) {
                return String(itBytes.copyOfRange(start, end))
            }
        }
        return ""
    }

    override suspend fun getConnectDeviceList(serviceUUIDs: Array<String>): List<QuecBleDevice> {
        // Suspends until the service reports through onFind, which resumes with a list, or onFail,
        // which rethrows the error in the caller.
        return suspendCoroutine { continuation ->
            log("getConnectDeviceList: ${serviceUUIDs}")
            MultiConnectionBleServiceImpl.getInstance().getConnectDevices(serviceUUIDs, object : IDeviceCallback {
                override fun onFind(list: List<RxBleDevice>?) {
                    QLog.i("onFind ${list?.size}")
                    // Each device uses its MAC address both as id and in the later MAC position; a
                    // null name becomes "", and the remaining fields take empty or false defaults.
                    // A null list resumes with an empty list.
                    val list1 = list?.map { device ->
                        QuecBleDevice(device.macAddress, device.name ?: "", "", "", "", device.macAddress, 0, "", false, false, false, false, 0, 0, false)
                    }
                    continuation.resume(list1 ?: arrayListOf())
                }

                override fun onFail(throwable: Throwable) {
                    continuation.resumeWithException(throwable)
                }

            })
        }
    }


    /**
     * Only logs and does not touch any connection.
     */
    override fun cancelAllConnect() {
        log("cancelAllConnect")
    }

    override fun createBleClient(device: QuecBleDevice): QuecBleClientApi {
        // The client is keyed by the device id and always uses the shared data characteristic
        // UUID, plus the device's product key and device key.
        return QuecBleClient(device.id, QuecBleChannelConfig.dataCharacterUuid, device.productKey, device.deviceKey)
    }

    // 创建后台传输单项文件client
    override fun createBleFileClient(bleClient: QuecBleClientApi): QuecBleFileClientApi {
        return QuecBleFileClient(bleClient)
    }

    // 创建行车文件传输client
    override fun createBleTravelFileClient(bleClient: QuecBleClientApi): QuecBleTravelFileClientApi {
        return QuecBleTravelFileClient(bleClient)
    }

    /**
     * Returns true whatever the service does with the request.
     */
    override fun pairDevice(id: String): Boolean {
        MultiConnectionBleServiceImpl.getInstance().pairDevice(id)
        return true
    }

    override fun unpairDevice(id: String): Boolean {
        MultiConnectionBleServiceImpl.getInstance().unpairDevice(id)
        return true
    }

    override fun checkBluetoothState(listener: (isOpen: Boolean) -> Unit) {
        // Reports false when the device has no Bluetooth adapter.
        listener(BluetoothAdapter.getDefaultAdapter()?.isEnabled == true)
    }

    /**
     * Copy-on-write lists let a listener add or remove itself while a dispatch loop is iterating.
     */
    private val reportListenerList = CopyOnWriteArrayList<(pk: String, dk: String, data: QuecTtlvCommandModel) -> Unit>()
    private val reportTransparentListenerList = CopyOnWriteArrayList<(pk: String, dk: String, data: QuecTtlvTransparentModel) -> Unit>()
    private val connectStatusListenerList = CopyOnWriteArrayList<(pk: String, dk: String, isConnect: Boolean) -> Unit>()


    /**
     * The returned QuecDisposable removes this same lambda instance, so callers keep the
     * disposable to unsubscribe.
     */
    override fun addDeviceReportListener(listener: (pk: String, dk: String, data: QuecTtlvCommandModel) -> Unit): QuecDisposable {
        reportListenerList.add(listener)
        return QuecDisposable { reportListenerList.remove(listener) }
    }

    override fun addDeviceReportTransparentListener(listener: (pk: String, dk: String, data: QuecTtlvTransparentModel) -> Unit): QuecDisposable {
        reportTransparentListenerList.add(listener)
        return QuecDisposable { reportTransparentListenerList.remove(listener) }
    }

    override fun addDeviceConnectStatusListener(listener: (pk: String, dk: String, isConnect: Boolean) -> Unit): QuecDisposable {
        connectStatusListenerList.add(listener)
        return QuecDisposable { connectStatusListenerList.remove(listener) }
    }

    fun sendDeviceReport(pk: String, dk: String, data: QuecTtlvCommandModel) {
        // Reports with command 0x7038 are never forwarded to the command listeners.
        if (data.cmd != 0x7038) {
            reportListenerList.forEach {
                it.invoke(pk, dk, data)
            }
        }
    }

    fun sendDeviceReport(pk: String, dk: String, data: QuecTtlvTransparentModel) {
        reportTransparentListenerList.forEach {
            it.invoke(pk, dk, data)
        }
    }

    /**
     * Every registered listener is called on the caller's thread with the product key, device key
     * and new state.
     */
    fun setDeviceConnectStatus(pk: String, dk: String, isConnect: Boolean) {
        connectStatusListenerList.forEach {
            it.invoke(pk, dk, isConnect)
        }
    }

}
