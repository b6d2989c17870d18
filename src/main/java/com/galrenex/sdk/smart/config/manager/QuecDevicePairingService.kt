/*
 * Runs Bluetooth discovery of devices and a queue of pairing jobs. A scan sends each advertisement
 * through handleScanDevice. That method drops devices whose advertised version and bind flags
 * forbid adding them, fetches cloud binding info once per device id, and hands a
 * QuecPairDeviceBean to every registered listener. startPairingWithDevices turns chosen devices
 * into RunPairDeviceClient entries keyed by channelId, and startPairing works through that map one
 * client at a time on an IO coroutine. isRunningPairing and pairingGeneration together let
 * cancelAllDevicePairing or a newer run stop an older loop without the older loop touching the
 * newer run's state.
 */
package com.galrenex.sdk.smart.config.manager

import android.content.Context
import android.text.TextUtils

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecFamilyUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.smart.config.R
import com.galrenex.sdk.smart.config.api.api.IQuecDevicePairingService
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener
import com.galrenex.sdk.smart.config.bean.QuecDeviceBindingInfoModel
import com.galrenex.sdk.smart.config.client.RunPairDeviceClient
import com.galrenex.sdk.smart.config.repository.QuecDevicePairingHttpRepository
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * 设备配对
 * 包含蓝牙搜索、添加设备、重置设备
 */
object QuecDevicePairingService : IQuecDevicePairingService {

    private const val TAG = "QuecDevicePairingService"

    /**
     * A copy-on-write list lets scan callbacks and pairing code iterate the listeners while
     * add/removePairingListener change them, since each iteration reads a snapshot.
     */
    private val listenerList = CopyOnWriteArrayList<QuecPairingListener>()

    /**
     * 有没有在配网逻辑中
     */
    private var isRunningPairing: Boolean = false

    /**
     * 当前配网任务的序号
     */
    @Volatile
    private var pairingGeneration: Int = 0

    /**
     * 设备配网列表
     * key: channelId
     */
    private val runPairDeviceClientMap: ConcurrentMap<String, RunPairDeviceClient> = ConcurrentHashMap<String, RunPairDeviceClient>()

    /**
     * Ids whose cloud lookup succeeded or returned a final not-found; an id in this set is never
     * looked up again in the current scan session.
     */
    private val scannedDeviceSet = hashSetOf<String>()
    /**
     * Beans built from a successful lookup, keyed by device id, and sent again to listeners on
     * later sightings of the same device.
     */
    private val scannedDeviceMap = hashMapOf<String, QuecPairDeviceBean>()
    /**
     * Keys of scan log messages already printed, so repeated advertisements do not flood the log.
     */
    private val scanCacheSet = hashSetOf<String>()

    /**
     * 先调用此方法进行初始化，调用场景：SDK有任何功能开始前调用
     */
    override fun init(context: Context) {
        QuecBleManager.init(context)
    }

    override fun scan(name: String?, mac: String?) {
        log("scan", "start")
        // The family id is read again at scan start and at pairing start, so a family switch
        // between calls takes effect.
        QuecDevicePairingConfig.fid = QuecFamilyUtil.getFamilyId()
        // Clearing the caches means a new scan session looks every device up again and prints its
        // log lines again.
        scannedDeviceSet.clear()
        scannedDeviceMap.clear()
        scanCacheSet.clear()
        QuecIotChannelManager.getInstance().setDeviceAddMode(true)
        // The fail callback calls stopScan, which also clears the caches and turns device add mode
        // back off.
        QuecBleManager.scanDevice(
            callback = { bleDevice ->
                try {
                    // An exception for one advertisement is logged and swallowed, so a single bad
                    // device does not break the scan callback.
                    handleScanDevice(bleDevice)
                } catch (e: Exception) {
                    QLog.e(TAG, "handleScanDevice error")
                    QLog.e(TAG, e)
                }
            },
            failCallback = { it ->
                QLog.e(TAG, "扫描异常")
                QLog.e(TAG, it)
                stopScan()
            },
            name,
            mac,
            true
        )
    }

    private fun handleScanDevice(bleDevice: QuecBleDevice) {
        val id = bleDevice.id
        // contentToString renders the advertisement bytes element by element, so a changed payload
        // gives a new key and a fresh log line.
        val showCacheKey = id + bleDevice.data.contentToString()

        // Without both keys a device can't be looked up or paired; startPairingWithDevices skips
        // such devices the same way.
        if (bleDevice.productKey.isEmpty() || bleDevice.deviceKey.isEmpty()) {
            showScanLog(showCacheKey, "Incomplete device information: $bleDevice")
            return
        }
        showScanLog(showCacheKey, "Pairing Find device: [${bleDevice.name}] $bleDevice")
        // Reset over BLE starts for every complete device before the add filter runs;
        // startPairingWithDevices and cancelAllDevicePairing stop all of these.
        QuecPureBleRestManager.startResetBle(bleDevice)
        var pairDeviceBean = QuecPairDeviceBean(bleDevice, null, null, null, 0)
        // 老设备不需要获取设备信息
        if (bleDevice.isOldDevice) {
            // Old devices are sent to listeners on every sighting with only the advertised name,
            // with no cloud lookup and no caching.
            pairDeviceBean.deviceName = bleDevice.name
            for (listener in listenerList) {
                listener.onScanDevice(pairDeviceBean)
            }

        } else {
            var isAllowAddDevice = true
            // Only advertised versions up to 2 are filtered. Version "2" with bitmask 0 and
            // isEnableBind false is rejected. Version "1" with bitmask 0 and isWifiConfig true is
            // rejected even if binding is enabled. Version "3" always passes. A non-numeric
            // version makes toInt throw, and the scan callback's catch logs it.
            if (bleDevice.version.toInt() <= 2) {
                if (bleDevice.capabilitiesBitmask == 4) {
                    if (!bleDevice.isEnableBind) {
                        isAllowAddDevice = false
                    }
                } else if (bleDevice.version == "1") {
                    if (bleDevice.isWifiConfig) {
                        isAllowAddDevice = false
                    }
                } else {
                    if (!bleDevice.isEnableBind) {
                        isAllowAddDevice = false
                    }
                }
            }


            if (!isAllowAddDevice) {
                // The "no" suffix keeps the rejection message's log key apart from the
                // found-device key, so each prints once.
                showScanLog("${showCacheKey}no", "Not allow add device: ${bleDevice.name}")
                return
            }
            // Provisional name: the string resource followed by getLastFourDK's result for the
            // device key. A successful lookup with a product name replaces it.
            pairDeviceBean.deviceName =
                QuecBaseApp.getInstance().getString(R.string.quec_new_device) + QuecPairDeviceUtils.getLastFourDK(
                    bleDevice.deviceKey
                )
            val cacheKey = bleDevice.id
            if (!scannedDeviceSet.contains(cacheKey)) {
                QuecDevicePairingHttpRepository.getDeviceInfo(
                    bleDevice.productKey,
                    bleDevice.deviceKey
                ) {
                    if (it.isSuccess) {
                        // The id is marked only inside the response, after the request has
                        // completed.
                        scannedDeviceSet.add(cacheKey)
                        val deviceBindingInfoModel = it.data
                        if (!checkIsAddAble(deviceBindingInfoModel!!)) {
                            log(
                                "handleScanDevice",
                                "${bleDevice.name} not allow add, bindingInfo: ${deviceBindingInfoModel?.bindingInfo}"
                            )
                            return@getDeviceInfo
                        }

                        pairDeviceBean.productLogo = deviceBindingInfoModel?.productLogo
                        pairDeviceBean.productName = deviceBindingInfoModel?.productName
                        pairDeviceBean.bindingMode = deviceBindingInfoModel.bindingMode
                        pairDeviceBean.activeBluetooth =
                            deviceBindingInfoModel?.activeBluetooth ?: false
                        pairDeviceBean.bindingInfo = deviceBindingInfoModel.bindingInfo

                        // 计算设备激活绑定模式
                        if (pairDeviceBean.bleDevice.versionType == QuecBleDevice.VersionType.V1) {
                            // V1 devices take the mode from the advertisement: bitmask 4 gives 1
                            // and anything else gives 3. Other devices use the cloud
                            // activateBindingMode, or 3 when it is null.
                            pairDeviceBean.activeBindingMode =
                                if (pairDeviceBean.bleDevice.capabilitiesBitmask == 4) {
                                    1
                                } else {
                                    3
                                }
                        } else {
                            pairDeviceBean.activeBindingMode =
                                deviceBindingInfoModel?.activateBindingMode ?: 3
                        }
                        // With a non-empty product name, the name becomes the product name
                        // followed by getLastFourDK's result for the device key. Otherwise the
                        // provisional name stays and an error is logged.
                        if (!TextUtils.isEmpty(deviceBindingInfoModel?.productName)) {
                            pairDeviceBean.deviceName =
                                deviceBindingInfoModel?.productName + QuecPairDeviceUtils.getLastFourDK(
                                    bleDevice.deviceKey
                                )
                        } else {
                            QLog.e(
                                TAG,
                                "pk:" + pairDeviceBean.bleDevice.productKey + " The product name is empty! Check whether the configuration is successful！"
                            )
                        }
                        // The same bean instance is cached and sent to listeners, and the cache
                        // replays it in the else branch below.
                        scannedDeviceMap[cacheKey] = pairDeviceBean
                        for (listener in listenerList) {
                            listener?.onScanDevice(pairDeviceBean)
                        }
                    } else {
                        log("handleScanDevice", "Failed to obtain device information")
                        // A response whose message contains "No address associated", or whose code
                        // is 5041, marks the id as done so it is not queried again. Any other
                        // failure leaves the id unmarked, so the next advertisement retries the
                        // lookup.
                        if (it?.msg?.contains("No address associated") == true || it?.code == 5041) {
                            // 云端查不到此设备，不再重复查询
                            scannedDeviceSet.add(cacheKey)
                        }
                    }
                }
            } else {
                // Ids in scannedDeviceSet but absent from this map send nothing; these are ids
                // rejected by checkIsAddAble or not found in the cloud.
                scannedDeviceMap.get(cacheKey)?.let {
                    for (listener in listenerList) {
                        listener?.onScanDevice(it)
                    }
                }
            }
        }
    }

    /**
     * Called directly, on scan failure, and from cancelAllDevicePairing; it resets every scan
     * cache and turns device add mode off.
     */
    override fun stopScan() {
        log("stopScan", "stop")
        QuecBleManager.stopScanDevice()
        scannedDeviceSet.clear()
        scannedDeviceMap.clear()
        scanCacheSet.clear()
        QuecIotChannelManager.getInstance().setDeviceAddMode(false)
    }

    override fun startPairingWithDevices(
        devices: List<QuecPairDeviceBean>?,
        ssid: String?,
        pw: String?
    ) {
        // All BLE resets started during scanning are stopped before pairing begins.
        QuecPureBleRestManager.stopAllResetBle()
        QuecDevicePairingConfig.fid = QuecFamilyUtil.getFamilyId()
        log("startPairingByDevices", "开始配网")
        if (!devices.isNullOrEmpty()) {
            for (device in devices) {
                if (device.bleDevice.productKey.isEmpty() || device.bleDevice.deviceKey.isEmpty()) {
                    log(
                        "startPairingByDevices",
                        "productKey or deviceKey is empty for device: $device"
                    )
                    continue
                }
                val channelId = device.bleDevice.channelId

                // Devices are deduplicated by channelId. An already queued device keeps its
                // existing client and the ssid/pw that client was built with; setSsidInfo changes
                // credentials for queued clients.
                if (runPairDeviceClientMap.containsKey(channelId) == false) {

                    // The timeout is read from config when the client is created. For example,
                    // after setBlePairingDuration(45), a device that needs no Wi-Fi config gets
                    // 45.
                    val pairTimeout = if (device.isNeedConfigWifi()) {
                        QuecDevicePairingConfig.wifiPairTimeout
                    } else {
                        QuecDevicePairingConfig.blePairTimeout
                    }

                    val runPairDeviceClient = RunPairDeviceClient(
                        device,
                        ssid,
                        pw,
                        pairTimeout,
                        0,
                        listenerList
                    )
                    runPairDeviceClientMap[channelId] = runPairDeviceClient

                } else {
                    log(
                        "startPairingByDevices",
                        "device is already added to pair map: $channelId"
                    )
                }
            }
            // Called even when every device was skipped. If a loop is already running, it still
            // reaches the new entries, because its outer loop walks the map again until the map is
            // empty.
            startPairing()

        } else {
            log("startPairingByDevices", " device list is isNullOrEmpty")
        }
    }

    private fun startPairing() {
        if (runPairDeviceClientMap.isEmpty()) {
            log("startPairing", "runPairDeviceMap 为空, 不开启配网")
            return
        }

        if (isRunningPairing) {
            log("startPairing", "配网任务正在执行中，请勿重复调用")
            return
        }
        isRunningPairing = true
        // Cancelling clears isRunningPairing but does not change the generation; the next
        // startPairing increments it. Example: run 1 holds 1, a cancel follows, run 2 takes 2. Run
        // 1 then leaves its loops at the next check, and its onFinally sees 1 != 2 and leaves run
        // 2's flag and map alone.
        val generation = ++pairingGeneration
        // onFinally resets the flag and clears the map whether the loop ends normally, is
        // cancelled, or throws, unless a newer pairing run has started since.
        QuecScope.safeLaunch(
            dispatcher = Dispatchers.IO, onFinally = {
                if (generation == pairingGeneration) {
                    isRunningPairing = false
                    runPairDeviceClientMap.clear()
                    log("startPairing", "配网任务已经全部结束")
                }
            }
        ) {
            // 上次配网失败的热点名称
            var preNetConfigFail: String? = null
            // The outer loop creates a fresh iterator so clients added during a pass are paired on
            // a later pass.
            while (isRunningPairing && generation == pairingGeneration && runPairDeviceClientMap.isNotEmpty()) {
                val iterator = runPairDeviceClientMap.iterator()
                while (isRunningPairing && generation == pairingGeneration && iterator.hasNext()) {
                    val entry = iterator.next()
                    try {
                        // Each client receives the SSID of the most recent client that failed with
                        // a password error, or null if none has.
                        entry.value.setPreNetConfigFail(preNetConfigFail)
                        // The loop waits for start to return or throw before moving on, so devices
                        // pair one after another.
                        entry.value.start()
                    } catch (e: Exception) {
                        log(
                            "startPairing",
                            entry.value.pairDevice.bleDevice.channelId,
                            "配网失败: $e"
                        )
                        // Only a password-error QuecPairErrorCode updates preNetConfigFail, and an
                        // empty SSID never overwrites it.
                        if (e is QuecPairErrorCode && e.type == QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_PASSWORD_ERROR) {
                            log("startPairing", "配网失败, 密码错误: ${entry.value.useSsidInfo}")
                            // 记录上次配网失败的热点
                            if (!entry.value.useSsidInfo.isNullOrEmpty()) {
                                preNetConfigFail = entry.value.useSsidInfo
                            }
                        }

                    } finally {
                        // Runs on success and failure alike. The two-argument remove deletes the
                        // entry only while it still maps to this client, so a new client queued
                        // under the same channelId after a clear is kept.
                        runPairDeviceClientMap.remove(entry.key, entry.value)
                    }
                    // Waits 500 ms between clients.
                    delay(500)
                }
            }
        }
    }


    /**
     * 取消所有设备配网、无论设备配网成功与否，均自动移除
     */
    override fun cancelAllDevicePairing() {
        log("cancelAllDevicePairing", "取消所有配网")
        // Clearing the flag makes the running loop exit at its next check; the map is cleared here
        // rather than waiting for that loop's onFinally.
        isRunningPairing = false
        stopScan()
        for (it in runPairDeviceClientMap.values) {
            it.cancel()
        }
        runPairDeviceClientMap.clear()
        QuecPureBleRestManager.stopAllResetBle()
    }


    override fun onBleClose() {
        log("onBleClose", "手机蓝牙关闭")
        // The clients are copied before cancelAllDevicePairing clears the map, so the ones not yet
        // successful can still be marked failed afterwards.
        val pairDevices = arrayListOf<RunPairDeviceClient>()
        pairDevices.addAll(runPairDeviceClientMap.values)
        cancelAllDevicePairing()
        for (it in pairDevices) {
            if (!it.isPairSuccess) {
                it.setFail(QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTED_FAIL)
            }
        }
    }

    /**
     * 设置WiFi配网超时时间
     * 范围60s-120s
     */
    override fun setWiFiPairingDuration(duration: Int): Boolean {
        // Bounds are inclusive: 60 and 120 are accepted, while 59 returns false and leaves the
        // config unchanged. Only clients created later use the new value.
        return if (duration < 60 || duration > 120) {
            false
        } else {
            QuecDevicePairingConfig.wifiPairTimeout = duration
            true
        }
    }

    /**
     * 设置蓝牙配网超时时间
     * 范围30s-60s
     */
    override fun setBlePairingDuration(duration: Int): Boolean {
        // Inclusive range 30 to 60, with the same effect on later clients as the Wi-Fi setter.
        return if (duration < 30 || duration > 60) {
            false
        } else {
            QuecDevicePairingConfig.blePairTimeout = duration
            true
        }
    }

    /**
     * 注册回调
     */
    override fun addPairingListener(listener: QuecPairingListener?) {
        QLog.i(TAG, "addPairingListener: $listener")
        // Null is ignored. The list allows duplicates, so a listener added twice is called twice,
        // and each remove drops one occurrence.
        if (listener == null) return
        listenerList.add(listener)
    }

    /**
     * 反注册回调
     */
    override fun removePairingListener(listener: QuecPairingListener?) {
        QLog.i(TAG, "removePairingListener: $listener")
        if (listener == null) return
        listenerList.remove(listener)
    }

    /**
     * 配网时输入了错误的密码，更新所有配网设备的WiFi信息
     */
    override fun setSsidInfo(ssid: String, pwd: String) {
        // Only clients still in the map receive the new credentials; finished clients have already
        // been removed.
        for (it in runPairDeviceClientMap.entries) {
            it.value.setSsidInfo(ssid, pwd)
        }
    }

    @Throws(QuecError::class)
    override fun getWifiList(
        deviceBean: QuecPairDeviceBean,
        callback: QuecCallback<List<WifiInfoBean>>
    ) {
        // Matches on channelId among queued clients; a device not queued or already finished gets
        // a failed result with code -3.
        val runPairDeviceClient = runPairDeviceClientMap.values.firstOrNull {
            it.pairDevice.bleDevice.channelId == deviceBean.bleDevice.channelId
        }
        if (runPairDeviceClient != null) {
            runPairDeviceClient.getWifiList(callback)
        } else {
            callback.onResult(QuecResult(false, null, -3, "device not found"))
        }
    }

    private fun showScanLog(code: String, info: String) {
        // A message prints once per scan session for each code and message text, since scan and
        // stopScan clear the set.
        val cacheKey = code + info.hashCode()
        if (!scanCacheSet.contains(cacheKey)) {
            scanCacheSet.add(cacheKey)
            QLog.i(TAG, info)
        }
    }


    /**
     * Writes "function::[channelId]::message" at info level; loge below uses the same format at
     * error level.
     */
    private fun log(funName: String, channelId: String, msg: String) {
        QLog.i(TAG, "$funName::[$channelId]::$msg")
    }

    private fun loge(funName: String, channelId: String, msg: String) {
        QLog.e(TAG, "$funName::[$channelId]::$msg")
    }

    private fun log(funName: String, msg: String) {
        QLog.i(TAG, "$funName::$msg")
    }

    private fun checkIsAddAble(deviceBindingInfoModel: QuecDeviceBindingInfoModel): Boolean {
        return true
    }
}
