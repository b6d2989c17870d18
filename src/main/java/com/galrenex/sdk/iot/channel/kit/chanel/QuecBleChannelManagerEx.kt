/*
 * Keeps a single manager that finds, connects and logs in to BLE devices, and tracks each device
 * by its channel id. startMultiChannel queues devices in waitConnectMap and starts a scan.
 * checkConnect runs connection work on the IO dispatcher, and startConnectDevice performs the
 * handshake: it establishes the link, exchanges a random value and logs in. On success the device
 * moves into connectedMap and the listener is told; closeChannel and closeChannelAll remove
 * entries and finish closing in background coroutines. getConnectClient either returns a live
 * client or re-queues a cached device and waits, with cacheConnectDevice or a 40-second timer
 * answering it.
 */
package com.galrenex.sdk.iot.channel.kit.chanel

import android.util.Base64
import com.galrenex.app.blesdk.bleservice.MultiConnectionBleServiceImpl
import com.galrenex.app.blesdk.constant.QuecBleChannelConfig
import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecHexStrBytesUtil
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.common.utils.QuecTimeUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.sdk.iot.channel.kit.QuecBleConnectTimeManager
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdLoginModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdRandomModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdTimeSyncModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelBuilder.CmdUnbindModelBuilder
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdLoginRespParser
import com.galrenex.sdk.iot.channel.kit.chanel.cmdModelParser.CmdRandomRespParser
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersionInfo
import com.galrenex.sdk.iot.channel.kit.util.DataModelConvertUtil
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers

/**
 * Being an object there is exactly one instance, so its init block and its listener registrations
 * run once, on first access.
 */
object QuecBleChannelManagerEx : QuecBaseChannelManager(), IQuecChannelManager {

    const val TAG = "QuecBleChannelManagerEx"

    override fun getTag(): String {
        return TAG
    }

    /**
     * Receives connect results and data points; while it is null those events are silently dropped
     * because every call uses a safe call.
     */
    internal var callBackListener: IQuecChannelManager.IQuecCallBackListener? = null

    /**
     * Holds at most one pending getConnectClient request; a newer request replaces it and cancels
     * the older timer.
     */
    private var connectCallback: QuecCallback<QuecBleClientApi>? = null

    private var connectCallbackTimeout: Runnable? = null

    /**
     * Pending scan-timeout task; kept so each checkBleScan or stopBroadcast can cancel it before
     * scheduling or stopping.
     */
    private var scanRunnable: Runnable? = null

    /**
     * While true, checkBleScan leaves a running scan alone even when no device is waiting to
     * connect.
     */
    private var isDeviceAddMode = false

    /**
     * Devices still to be connected, keyed by channel id; an entry leaves on successful login or
     * on closeChannel.
     */
    internal val waitConnectMap = ConcurrentHashMap<String, QuecDeviceModel>()

    /**
     * Logged-in devices with their client; sendData and sendTransparentData only reach devices
     * found here.
     */
    internal val connectedMap = ConcurrentHashMap<String, ConnectDevice>()

    /**
     * Devices recorded by cacheConnectDevice, used by getConnectClient to re-queue a reconnect;
     * only closeChannelAll clears it here.
     */
    private val connectedCacheMap = ConcurrentHashMap<String, QuecDeviceModel>()

    /**
     * Emptied at the start of every scan, so it only reflects the current scan.
     */
    internal val scanResultMap = ConcurrentHashMap<String, QuecBleDevice>()

    /**
     * Fallback for getBleDevice when the current scan has not seen the device.
     */
    private val connectBleDeviceMap = ConcurrentHashMap<String, QuecBleDevice>()

    /**
     * Plain HashSet of log keys for showScanLog, emptied at each scan start.
     */
    private val scanCacheSet = HashSet<String>()

    internal val versionMap = ConcurrentHashMap<String, QuecBleVersion>()

    /**
     * connectTimeMap keeps each connection's start time; connectMiddleTimeMap keeps the last
     * checkpoint, which checkTime advances.
     */
    private val connectTimeMap = mutableMapOf<String, Long>()
    private val connectMiddleTimeMap = mutableMapOf<String, Long>()

    internal var outerUserDevice: MutableSet<String> = mutableSetOf()

    /**
     * Registers the connection status, report and transparent report listeners on the BLE manager
     * and asks for MTU setup.
     */
    init {
        MultiConnectionBleServiceImpl.getInstance().init(QuecBaseApp.getInstance());
        QuecBleChannelConfig.needSetMtu = true
        QuecBleManager.addDeviceConnectStatusListener(connectStatusListener)
        QuecBleManager.addDeviceReportListener(reportListener)
        QuecBleManager.addDeviceReportTransparentListener(reportTransparentListener)
    }

    /**
     * Synchronized on the object, so concurrent calls don't interleave; a null or empty map
     * returns without doing anything. Each device gets its last-use time recorded, connection
     * timing started, timers reset and its auth key checked. checkBleScan then runs once for the
     * whole batch.
     */
    override fun startMultiChannel(pkDkModels: Map<String, QuecDeviceModel>?) {
        synchronized(this) {
            if (pkDkModels.isNullOrEmpty()) {
                return
            }
            log("startMultiChannel: ${pkDkModels.keys}")
            waitConnectMap.putAll(pkDkModels)
            pkDkModels.forEach {
                QuecBleConnectTimeManager.setBleConnectTs(it.value.pk, it.value.dk, it.value.btLastUseTime)
                QuecBleConnectTimeManager.onStartConnectBle(it.value.channelId)
                initTime(it.value.channelId)
                checkAuthKey(it.value)
            }
            checkBleScan()
        }
    }

    /**
     * Only logs; no channel data is touched.
     */
    override fun cleanChannelData(channelId: String) {
        logChannel(channelId, "cleanChannelData")

    }

    /**
     * The device leaves the wait and scan maps before checkBleScan, so the scan stops if it was
     * the last one waiting. The close itself runs in a coroutine, and any exception is logged, not
     * rethrown.
     */
    override fun closeChannel(channelId: String) {
        logChannel(channelId, "closeChannel")
        try {
            waitConnectMap.remove(channelId)
            scanResultMap.remove(channelId)
            QuecBleConnectTimeManager.onBleDisConnect(channelId)
            checkBleScan()
            QuecScope.safeLaunch(
                workBlock = closeChannelWork(channelId = channelId)
            )
        } catch (e: Exception) {
            logChannel(channelId, "closeChannel fail: $e")
        }
    }

    override fun closeChannelAll() {
        log("closeChannelAll")
        try {
            waitConnectMap.clear()
            // Entries are copied before the map is cleared, so the background close work still
            // sees every device while new lookups already find none.
            val connectedMapCopy = HashMap(connectedMap).entries
            connectedMap.clear()
            connectedCacheMap.clear()
            connectBleDeviceMap.clear()
            QuecScope.safeLaunch(
                workBlock = closeChannelAllWork(connectedMapCopy)
            )
            stopBroadcast()
        } catch (e: Exception) {
            log("closeChannelAll fail: $e")
        }
    }

    /**
     * Sends without waiting for a device reply; the result is only logged. A missing client is
     * logged, and the caller is not told.
     */
    override fun sendData(channelId: String, data: QuecTtlvCommandModel) {
        logChannel(channelId, "sendData: ${QuecTtlvUtil.dataToString(data)}")
        val sendDevice = connectedMap[channelId]
        if (sendDevice?.client != null) {
            sendDevice.client?.sendDataWithoutResponse(data) {
                logChannel(channelId, "sendData [${QuecTtlvUtil.cmdToHex(data.cmd)}] ret: $it")
            }
        } else {
            logChannel(channelId, "sendData fail: client is null")
        }
    }

    /**
     * Unlike sendData, the caller always hears back: immediately with code -1 when not connected,
     * otherwise through the launched coroutine or its fail handler.
     */
    override fun sendTransparentData(
        channelId: String,
        data: ByteArray,
        callback: IotResultCallback<Int>
    ) {
        logChannel(channelId, "sendTransparentData: ${QuecHexStrBytesUtil.bytes2HexStr(data)}")
        val sendDevice = connectedMap[channelId]
        if (sendDevice?.client != null) {
            QuecScope.safeLaunch(
                failHandler = transparentDataFailHandler(channelId, callback),
                workBlock = transparentDataBlock(sendDevice.client, data, callback),
            )
        } else {
            logChannel(channelId, "sendTransparentData fail: client is null")
            callback.onFail(QuecResult(false, Unit, -1, "ble has not been connected"))
        }
    }

    /**
     * Synchronized like startMultiChannel; it cancels the pending timeout first, so the timer
     * can't fire after the scan has stopped.
     */
    override fun stopBroadcast() {
        log("stop scan")
        synchronized(this) {
            if (null != scanRunnable) {
                QuecThreadUtil.CancelWait(scanRunnable)
                scanRunnable = null
            }
            QuecBleManager.stopScanDevice()
        }
    }

    /**
     * Delivered through sendData, so an unconnected channel only logs and the result is never
     * reported.
     */
    override fun unbindDevice(channelId: String, isInit: Boolean) {
        logChannel(channelId, "unbindDevice: isInit: $isInit")
        val cmdModel = CmdUnbindModelBuilder.build(isInit)
        sendData(channelId, cmdModel)
    }

    override fun updateTimeSync(channelId: String) {
        logChannel(channelId, "updateTimeSync")
        val cmdModel = CmdTimeSyncModelBuilder.eventBuild()
        sendData(channelId, cmdModel)
    }

    /**
     * Only replaces entries that already exist in either map; an unknown channel id is ignored,
     * not added.
     */
    override fun updateDeviceInfo(deviceModel: QuecDeviceModel) {
        if (null != waitConnectMap[deviceModel.channelId]) {
            log("update wait connect device info")
            waitConnectMap[deviceModel.channelId] = deviceModel
        }
        if (null != connectedCacheMap[deviceModel.channelId]) {
            log("update connect device info")
            connectedCacheMap[deviceModel.channelId] = deviceModel
        }
    }

    /**
     * Set true by checkConnect each time it launches connection work.
     */
    internal var isLoopConnect = false

    fun removeCallbackListener() {
        callBackListener = null
    }

    fun setCallbackListener(callBackListener: IQuecChannelManager.IQuecCallBackListener) {
        this.callBackListener = callBackListener
    }

    /**
     * Three outcomes: a connected client is returned at once. A cached device is re-queued and
     * answered by cacheConnectDevice, or after 40 s with code -1. With no cache the answer is
     * immediate with code -2.
     */
    fun getConnectClient(channelId: String, callback: QuecCallback<QuecBleClientApi>) {
        val sendDevice = connectedMap[channelId]
        if (sendDevice?.client != null) {
            callback.onResult(QuecResult(true, sendDevice.client))
        } else {
            val cacheDevice = connectedCacheMap[channelId]
            if (null != cacheDevice) {
                logChannel(channelId, "find cache")
                connectCallback = callback
                // Cancelling the earlier timer keeps a stale timeout from clearing the new
                // request.
                connectCallbackTimeout?.let { QuecThreadUtil.CancelWait(it) }
                connectCallbackTimeout = QuecThreadUtil.Wait(40 * 1000L) {
                    logChannel(channelId, "connectCallbackTimeout")
                    connectCallbackTimeout = null
                    connectCallback = null
                    callback.onResult(
                        QuecResult(
                            false,
                            null,
                            -1,
                            "ble has not been connected"
                        )
                    )
                }
                // A one-entry map re-runs the normal queue, scan and connect path for this device
                // only.
                startMultiChannel(mutableMapOf(channelId to cacheDevice))
            } else {
                logChannel(channelId, "not found cache")
                callback.onResult(
                    QuecResult(
                        false,
                        null,
                        -2,
                        "ble has not been connected"
                    )
                )
            }
        }
    }

    fun getBleVersionInfo(channelId: String): List<QuecBleVersionInfo>? {
        return getBleVersion(channelId)?.info
    }

    fun getBleVersion(channelId: String): QuecBleVersion? {
        return versionMap[channelId]
    }

    /**
     * Changes nothing when no version has been stored for the channel.
     */
    fun updateBleVersionInfo(channelId: String, versionInfo: List<QuecBleVersionInfo>) {
        logChannel(channelId, "updateBleVersionInfo: $versionInfo")
        val bleVersion = versionMap[channelId]
        bleVersion?.info = versionInfo
    }

    /**
     * Built from connectedMap values; an empty list comes back when nothing is connected.
     */
    fun getConnectBleDeviceList(): List<QuecDeviceModel>? {
        return connectedMap.values.map { it.device }
    }

    fun setDeviceAddMode(isAdd: Boolean) {
        log("setDeviceAddMode: $isAdd")
        isDeviceAddMode = isAdd
    }

    /**
     * The current scan result wins over the device kept from the last cached connection.
     */
    fun getBleDevice(channelId: String): QuecBleDevice? {
        log("getBleDevice: $channelId")
        var cache = scanResultMap[channelId]
        if (null != cache) {
            logChannel(channelId, "getBleDevice: find cache in scanResultMap")
            return cache
        }
        cache = connectBleDeviceMap[channelId]
        if (null != cache) {
            logChannel(channelId, "getBleDevice: find cache in connectBleDeviceMap")
            return cache
        }
        logChannel(channelId, "getBleDevice: not find cache")
        return null
    }

    fun setOuterUserDevice(channelId: String, isUse: Boolean) {
        log("setOuterUserDevice: $channelId, $isUse")
        if (isUse) {
            outerUserDevice.add(channelId)
        } else {
            outerUserDevice.remove(channelId)
        }
    }

    /**
     * The start time sits in a Ref.LongRef so the scan callback can read and update the same value
     * after this method returns.
     */
    private fun startScan() {
        log("startScan")
        scanCacheSet.clear()
        scanResultMap.clear()
        val startTime = Ref.LongRef()
        startTime.element = System.currentTimeMillis()
        QuecBleManager.scanDevice(startScanDeviceCallback(startTime), startScanErrorCallback)
    }

    /**
     * While devices wait, a scan is started if none runs, and the 38 s timeout is rescheduled.
     * Each call therefore pushes the stop back: with calls at 0 s and 20 s the scan stops at 58 s.
     * With nothing waiting the scan stops, unless add mode is on.
     */
    internal fun checkBleScan() {
        val waitConnectNum = waitConnectMap.size
        log("checkBleScan , wait connect size: $waitConnectNum , scan result size: ${scanResultMap.size} , connected size: ${connectedMap.size}")
        if (waitConnectNum > 0) {
            log("ensure ble scan")
            if (!MultiConnectionBleServiceImpl.getInstance().isScanning) {
                startScan()
            }
            if (null != scanRunnable) {
                QuecThreadUtil.CancelWait(scanRunnable)
            }
            scanRunnable = QuecThreadUtil.Wait(38 * 1000L) {
                log("scan timeout")
                stopBroadcast()
            }
        } else {
            log("not need scan")
            if (isDeviceAddMode) {
                log("in device adding... filter")
                return
            }
            if (null != scanRunnable) {
                QuecThreadUtil.CancelWait(scanRunnable)
            }
            scanRunnable = null
            stopBroadcast()
        }
    }

    /**
     * Returns early when nothing waits; otherwise the connection work runs on the IO dispatcher,
     * and checkConnectHandler runs when it completes.
     */
    internal fun checkConnect() {
        val waitConnectSize = waitConnectMap.size
        log("checkConnect , wait connect size: $waitConnectSize , scan result size: ${scanResultMap.size} , connected size: ${connectedMap.size}")
        if (waitConnectSize == 0) {
            return
        }
        isLoopConnect = true
        QuecScope.safeLaunch(
            dispatcher = Dispatchers.IO,
            completeHandler = checkConnectHandler,
            workBlock = checkConnectWork()
        )
    }

    /**
     * Suspends through each step in order, and each step needs the previous reply. A null random
     * or a failed login throws to the caller. If the device left waitConnectMap meanwhile, for
     * example through closeChannel, it returns quietly after the random step.
     */
    internal suspend fun startConnectDevice(
        device: QuecDeviceModel,
        client: QuecBleClientApi,
        channelId: String
    ) {
        logChannel(channelId, "startConnectDevice")

        // The first checkpoint measures from initTime, so the scan phase is timed as well.
        checkTime(channelId,"scan")
        val establishConnect = client.establishConnect()

        // 建立连接
        checkTime(channelId,"connect")
        // 随机
        val randomCmd = CmdRandomModelBuilder.build()
        val randomRes = client.sendData(randomCmd)
        val random = CmdRandomRespParser.parse(randomRes)
        // Without a random value the login command can't be built, so the sequence stops here.
        random ?: throw Exception("random is null")
        checkTime(channelId,"random")
        logChannel(channelId, "random: $random")
        // The map is checked again because the channel may have been closed during the suspending
        // calls above.
        val temp = waitConnectMap[channelId]
        if (temp == null) {
            logChannel(channelId, "model is null, stop connect")
            return
        }
        temp.random = random

        // 登录
        val pwd = getLoginPwd(temp)
        // Shared devices log in with share and permission codes; null codes are sent as empty
        // strings.
        val loginCmd = if (device.isShared) {
            CmdLoginModelBuilder.buildShare(
                pwd,
                random,
                device.shareCode ?: "",
                device.permCode ?: ""
            )
        } else {
            CmdLoginModelBuilder.build(pwd, random)
        }
        val loginRes = client.sendData(loginCmd)
        val ret = CmdLoginRespParser.parse(loginRes)
        logChannel(channelId, "login ret: $ret")
        checkTime(channelId,"login")

        endTime(channelId)

        // Login code 0 means success. The Base64-decoded password and the random are handed to
        // setEncryptInfo, then the device moves from waiting to connected before the listener is
        // told. Version fetching, heartbeat and the connect timestamp follow.
        if (0L == ret) {
            val pwdAes = Base64.decode(pwd, Base64.DEFAULT)
            client.setEncryptInfo(pwdAes, random)
            waitConnectMap.remove(channelId)
            connectedMap[channelId] = ConnectDevice(device, client)
            callBackListener?.onConnect(
                channelId,
                QuecIotChannelType.QuecIotChannelTypeBLE,
                true,
                ""
            )
            getVersion(channelId, client)
            client.setHearthBeatStatus(true)
            QuecBleConnectTimeManager.updateBleConnectTs(device.pk, device.dk)
        } else {
            // Code 2 reports an unbind data point, closes the channel and throws; any other
            // nonzero code throws a plain login failure.
            if (2L == ret) {
                val unbindDeviceModel = DataModelConvertUtil.unbindDeviceModel2IotDataPointModel(
                    channelId,
                    QuecIotChannelType.QuecIotChannelTypeBLE,
                    false,
                    null,
                    null
                )
                callBackListener?.onData(
                    channelId,
                    QuecIotChannelType.QuecIotChannelTypeBLE,
                    unbindDeviceModel
                )
                closeChannel(channelId)
                throw Exception("login fail , device unbind!")
            } else {
                throw Exception("login fail")
            }
        }
    }

    /**
     * Runs in its own coroutine, so the version fetch doesn't delay the rest of
     * startConnectDevice.
     */
    private fun getVersion(channelId: String, client: QuecBleClientApi) {
        QuecScope.safeLaunch(
            workBlock = getVersionWork(client, channelId)
        )
    }

    /**
     * Records the device for later reconnects, answers any pending getConnectClient request with
     * the client, and cancels its 40 s timer so it can't also fail the request.
     */
    internal fun cacheConnectDevice(
        channelId: String,
        device: QuecDeviceModel,
        client: QuecBleClientApi,
        bleDevice: QuecBleDevice
    ) {
        connectedCacheMap[channelId] = device
        connectBleDeviceMap[channelId] = bleDevice
        connectCallback?.onResult(QuecResult(true, client))
        connectCallback = null
        if (null != connectCallbackTimeout) {
            QuecThreadUtil.CancelWait(connectCallbackTimeout)
        }
        connectCallbackTimeout = null
    }

    /**
     * Logs each distinct code plus info-hash pair once per scan, because startScan empties the
     * set.
     */
    internal fun showScanLog(code: String, info: String) {
        if (!scanCacheSet.contains(code + info.hashCode())) {
            scanCacheSet.add(code + info.hashCode())
            log(info)
        }
    }

    /**
     * Both maps start at the same moment, so the first checkpoint and the total are measured from
     * one origin.
     */
    private fun initTime(channelId: String) {
        logChannel(channelId, "initTime")
        connectTimeMap[channelId] = System.currentTimeMillis()
        connectMiddleTimeMap[channelId] = System.currentTimeMillis()
    }

    /**
     * Logs the time since the previous checkpoint, then moves the checkpoint: with initTime at
     * 1000 ms and a call at 1500 ms, 500 ms is logged and the checkpoint becomes 1500. Without an
     * entry the elapsed time is counted from 0.
     */
    private fun checkTime(channelId: String, tag: String) {
        val current = System.currentTimeMillis()
        logChannel(channelId, "use time: [$tag] ${QuecTimeUtil.formatDuration(current - (connectMiddleTimeMap[channelId] ?: 0L))}")
        connectMiddleTimeMap[channelId] = current
    }

    /**
     * Logs the total since initTime; the timing maps themselves are left unchanged.
     */
    private fun endTime(channelId: String) {
        logChannel(channelId, "use time: [total] ${QuecTimeUtil.formatDuration(System.currentTimeMillis() - (connectTimeMap[channelId] ?: 0L))}")
    }

    /**
     * Pairs a device model with the client used to reach it, as stored in connectedMap.
     */
    data class ConnectDevice(
        var device: QuecDeviceModel,
        var client: QuecBleClientApi
    )
}
