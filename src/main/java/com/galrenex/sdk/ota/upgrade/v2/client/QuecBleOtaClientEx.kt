/*
 * Runs a Bluetooth upgrade of a device's components, one component after another, inside a
 * coroutine that start launches and that ends at the first failure. Each component goes through
 * the same steps: a plan check, then download and hash check of its files, then a BLE connect, a
 * file transfer, a wait and reconnect, and finally a version query against the target version.
 * Progress from every transfer is merged into one overall fraction, weighted by file size, and
 * status codes are posted to the cloud in order with delays between them. init must run before
 * start, because start reads otaInfo. Failures route through setFail, which calls stop and then
 * picks the error code passed to callFail.
 */
package com.galrenex.sdk.ota.upgrade.v2.client

import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.app.blesdk.v2.api.BleFileErrorType
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.api.QuecBleFileClientApi
import com.galrenex.app.blesdk.v2.entry.QuecBleFileInfo
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.httpservice.DownLoadCallBack
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClientApi
import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager
import com.galrenex.sdk.ota.upgrade.constant.QuecOtaType
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel.QuecOTAChannelMode
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel.QuecOTAState
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.manager.QuecBleOtaManager
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaError
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaStatus
import com.galrenex.sdk.ota.upgrade.model.QuecOtaError
import com.galrenex.sdk.ota.upgrade.v2.QuecCloudOtaStateManager
import com.galrenex.sdk.ota.upgrade.v2.QuecOtaManager

import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.round

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * Builds on QuecBaseOtaClient, whose otaInfo, currentState, isUpgrading, channelId, onStateChange,
 * callFail and timing helpers it uses; start resets only some fields, and isSupportBleOta is only
 * ever set to true here.
 */
class QuecBleOtaClientEx : QuecBaseOtaClient() {
    companion object {
        const val TAG = "QuecBleOtaClientEx"
    }

    /**
     * Set at the start of each component and never cleared, so stop can report a cancel for the
     * component that was running; after success the state is no longer Upgrading, so nothing is
     * reported.
     */
    private var currentComVer: QuecOtaInfo.ComVer? = null               // 当前正在升级模块
    /**
     * Components whose transfer reached progress 1.0; their full size counts as sent, and later
     * progress callbacks for them are ignored.
     */
    private val sendComVerList = mutableListOf<QuecOtaInfo.ComVer>()    // 已发送版本包
    /**
     * Sum of fileSize over every file of every component, computed in start before the loop; it is
     * the denominator for overall progress.
     */
    private var totalFileSize = 0L                                      // 文件总大小

    /**
     * The live transfer client; stopFileSend stops it and sets it to null.
     */
    private var fileClient: QuecBleFileClientApi? = null                // 文件传输实例
    /**
     * Handle of the download in flight, cancelled by stop.
     */
    private var downloadHandler: Callback.Cancelable? = null            // 下载文件实例

    /**
     * Number of status reports queued but not yet sent; each new report waits 100 ms plus 300 ms
     * per pending one, so three back-to-back reports fire at 100, 400 and 700 ms, in call order.
     */
    private var callReportCount = 0                                     // 状态上报次数

    /**
     * Set by checkDeviceType; while false, uploadUpgradeStatus skips the HTTP post and runs its
     * callback at once.
     */
    private var isSupportBleOta = false                                 // 是否支持OTA
    /**
     * When true, stop skips its cancel report and the per-component finally leaves the BLE status
     * set; setFail sets it when the external BLE fail listener takes the failure, and start clears
     * it.
     */
    private var isFilterFailStatus = false                              // 是否拦截上报升级失败状态
    /**
     * Reverses the component order (descending sort) and, in sendFile, maps componentType 1 to 0
     * and any other value to 1.
     */
    private var customUpgrade = false                                   // channel/module指令反转
    override fun getTag(): String = TAG

    /**
     * Stores the info and resets the state to waiting on the BLE channel with zero progress,
     * carrying the product key, device key and plan id into the state model.
     */
    override fun init(info: QuecOtaInfo) {
        otaInfo = info
        log("init: $info")
        currentState = (
            QuecOTAStateModel(
                QuecOTAState.QuecOTAUpgradeWait,
                QuecOTAChannelMode.QuecOTAChannelBle,
                null,
                0.0,
                info.productKey,
                info.deviceKey,
                0,
                0,
                info.planId
            )
        )
    }

    override fun setCustomUpgrade(enable: Boolean) {
        customUpgrade = enable
    }

    /**
     * Errors thrown before the component loop (empty list, no client, failed device check) reach
     * onError and go to setFail with no component; errors inside the loop are caught per
     * component.
     */
    override fun start() {
        log("start")
        isUpgrading = true
        isFilterFailStatus = false
        onStateChange(QuecOTAState.QuecOTAUpgrading)
        QuecScope.safeLaunch(onError = {
            when (it) {
                is QuecOtaError -> {
                    log("ota error: $it")
                    setFail(it.type, null)
                }

                is CancellationException -> {
                    // A cancelled coroutine is only logged, with no failure callback.
                    log("cancelled")
                }

                else -> {
                    setFail(IQuecOtaManager.ErrorCode.COMMON, null)
                }
            }
        }) {
            // Sort values 2, 1, 3 run as 1, 2, 3 normally and as 3, 2, 1 with customUpgrade; a
            // null list becomes empty and fails with NO_FILE_PATH.
            val comVerList =
                (if (customUpgrade) otaInfo.comVerList?.sortedByDescending { it.sort } else otaInfo.comVerList?.sortedBy { it.sort }).orEmpty()
            if (comVerList.isEmpty()) throw QuecOtaError(IQuecOtaManager.ErrorCode.NO_FILE_PATH, -1, "no upgrade file")

            // channelId comes from the base class; if no client exists, start fails with
            // NOT_CONNECT.
            val deviceClient =
                QuecDeviceClient.initWithId(channelId) ?: throw QuecOtaError(IQuecOtaManager.ErrorCode.NOT_CONNECT, -3, "no device client")
            // 检查设备是否支持OTA
            checkDeviceType(deviceClient)
            // Posted once, for the first component only; checkDeviceType has already set
            // isSupportBleOta, so this report is sent. The operType is UPGRADE when the device
            // status is NOT_UPGRADE, and RETRY otherwise.
            uploadUpgradeStatus(
                status = QuecBleOtaStatus.CODE_PLAN_ISSUED, modelInfo = comVerList[0], operType =
                    if (otaInfo.deviceStatus == QuecOtaType.DeviceStatus.NOT_UPGRADE.value) QuecOtaType.OperType.UPGRADE.value
                    else QuecOtaType.OperType.RETRY.value
            )
            // 计算总大小
            totalFileSize = 0L
            // Cleared so that components counted in an earlier run don't add to this run's
            // progress.
            sendComVerList.clear()
            comVerList.forEach { comVer ->
                comVer.fileList.forEach {
                    totalFileSize += it.fileSize
                }
            }
            log("totalFileSize: $totalFileSize")
            initStartTime()
            // Components run strictly in sequence; after a failure the loop returns, and the later
            // components are never attempted.
            for (i in comVerList.indices) {
                val modelInfo = comVerList[i]
                try {
                    // The cloud state manager holds this component's BLE flag as true while it
                    // upgrades.
                    QuecCloudOtaStateManager.setBleStatus(otaInfo.productKey, otaInfo.deviceKey, modelInfo.comNo, true)
                    startUpgradeModule(modelInfo, deviceClient)
                } catch (e: QuecOtaError) {
                    log("startUpgradeModule error: $e")
                    setFail(e.type, modelInfo)
                    // The finally block still runs after this return; setFail has already called
                    // stop.
                    return@safeLaunch
                } catch (e: Exception) {
                    setFail(IQuecOtaManager.ErrorCode.COMMON, modelInfo)
                    return@safeLaunch
                } finally {
                    // If the fail listener took the failure, the BLE flag is left true for this
                    // component.
                    if (!isFilterFailStatus) {
                        //当前模块结束，蓝牙状态设为false
                        QuecCloudOtaStateManager.setBleStatus(otaInfo.productKey, otaInfo.deviceKey, modelInfo.comNo, false)
                    }
                }
            }
            totalEndTime()
            // Success is posted on the main thread with progress 1.0 before stop, so stop sees a
            // state other than Upgrading and posts no cancel report.
            withContext(Dispatchers.Main) {
                onStateChange(QuecOTAState.QuecOTAUpgradeSuccess, 1.0)
            }
            stop()
        }
    }

    /**
     * stop cancels the download and the file transfer, then posts CODE_UPDATE_FAILED with operType
     * CANCEL, but only when not filtered, still in the Upgrading state, and with a current
     * component. It is called by setFail, by release and after success.
     */
    override fun stop() {
        log("stop state: ${currentState.state} ,current comVer: ${currentComVer?.comNo}")
        isUpgrading = false
        downloadHandler?.cancel()
        downloadHandler = null
        stopFileSend()
        // 上报失败
        if (!isFilterFailStatus) {
            val modelInfo = currentComVer
            if (currentState.state == QuecOTAState.QuecOTAUpgrading && modelInfo != null) {
                uploadUpgradeStatus(QuecBleOtaStatus.CODE_UPDATE_FAILED, modelInfo, QuecOtaType.OperType.CANCEL.value)
            }
        }
    }

    override fun getOtaState(): QuecOTAStateModel {
        return currentState
    }

    override fun release() {
        log("release")
        stop()
    }

    /**
     * 开始单模块升级
     */
    private suspend fun startUpgradeModule(model: QuecOtaInfo.ComVer, deviceClient: QuecDeviceClientApi) {
        // Every step either returns or throws; checkTime is called between steps with a step
        // label, after initTime resets the timer.
        log("startUpgradeModule: ${model.comNo}")
        // Set first, so that stop can report this component if any later step throws.
        this.currentComVer = model
        // 重置时间
        initTime()
        checkPlan()
        checkTime("checkPlan")

        // The three reports are queued back to back; callReportCount spaces them 300 ms apart so
        // they arrive in order.
        uploadUpgradeStatus(QuecBleOtaStatus.CODE_CONFIRM_UPGRADE, model)
        uploadUpgradeStatus(QuecBleOtaStatus.CODE_WAITING_DOWNLOAD, model)
        uploadUpgradeStatus(QuecBleOtaStatus.CODE_DOWNLOADING, model)

        // Files download one after another, and each localPath is filled in for sendFile to read.
        model.fileList.forEach {
            it.localPath = downloadFile(it).absolutePath
        }
        uploadUpgradeStatus(QuecBleOtaStatus.CODE_DOWNLOAD_SUCCESSFUL, model)
        checkTime("downloadFile")

        // Uses the same bit test as checkDeviceType; a connectState of 5 gives 5 and 4 = 4, so
        // isConnect is true.
        val isConnect = (deviceClient.connectState and 4) != 0
        log("start connect device ble, current is connect: $isConnect")
        val clientApi = connectDevice(deviceClient)
        // The 3-second pause happens only when this call had to make the link.
        if (!isConnect) delay(3000)
        checkTime("connect device")

        uploadUpgradeStatus(QuecBleOtaStatus.CODE_UPDATING, model)
        // sendFile resumes with the wait time, in seconds, passed to its success listener.
        val waitTime = sendFile(model, clientApi, deviceClient)
        checkTime("sendFile")
        log("wait time: ${waitTime}s")
        // A wait time of 20 disconnects BLE, delays 20000 ms, then reconnects; a wait time of 0 or
        // less reuses the link at once.
        val finalClient = if (waitTime <= 0) {
            log("direct check upgrade")
            connectDevice(deviceClient)
        } else {
            deviceClient.disconnectWithType(QuecIotChannelType.QuecIotChannelTypeBLE)
            log("wait time: ${waitTime}s")
            delay(1000 * waitTime)
            checkTime("waitUpgrade")
            connectDevice(deviceClient).also {
                checkTime("reconnect device")
            }
        }
        // sendFile turned the heartbeat off; it is restored here only for a wait time of exactly
        // 0, not for negative values on the direct path.
        if (waitTime == 0L) {
            finalClient.restoreHearthBeatStatus()
        }
        // Throws DEVICE_FAIL unless the device reports this component at its target version.
        checkUpgradeResult(finalClient, model)
        checkTime("check upgrade result")
        uploadUpgradeStatus(QuecBleOtaStatus.CODE_UPDATE_SUCCESSFUL, model)
        endTime(model.comNo)
        // Runs only after the version query matched.
        QuecOtaManager.updateVersionInfo(otaInfo.productKey, otaInfo.deviceKey, model)
    }

    /**
     * 校验当前商品、设备是否存在升级计划
     */
    private suspend fun checkPlan() {
        // A missing plan ends this component with NO_FILE_PATH before any download.
        val hasPlan = QuecOtaManager.checkUpgradeExist(otaInfo.productKey, otaInfo.deviceKey)
        if (!hasPlan) {
            throw QuecBleOtaError(BleFileErrorType.NO_FILE_PATH)
        }
    }

    /**
     * 缓存升级文件到本地
     */
    private suspend fun downloadFile(file: QuecOtaInfo.File): File {
        // The cache file is named by the SHA-256 of the file URL, under cacheDir/ota; it is reused
        // when its hash equals fileSha256, and otherwise downloaded again to the same path and
        // checked the same way.
        return suspendCancellableCoroutine {
            log("downloadFile")
            val cacheDir = File("${QuecBaseApp.getInstance().cacheDir.path}/ota")
            // mkdir makes a single level, which is enough because cacheDir already exists.
            if (!cacheDir.exists()) cacheDir.mkdir()

            val cacheFile = File("${QuecBaseApp.getInstance().cacheDir.path}/ota/${QuecEncryptUtil.encryptSHA256ToString(file.filePath)}")
            if (cacheFile.exists()) {
                val hash = QuecEncryptUtil.hash(cacheFile.absolutePath, "sha256")
                log("ota file exist, check hash, local: $hash , remote: ${file.fileSha256}")
                if (hash == file.fileSha256) {
                    log("use cache file")
                    it.resume(cacheFile)
                    return@suspendCancellableCoroutine
                } else {
                    // deleteOnExit only schedules deletion at JVM exit; the new download then
                    // saves over this same path.
                    cacheFile.deleteOnExit()
                }
            }

            val requestParams = RequestParams(file.filePath)
            requestParams.setSaveFilePath(cacheFile.absolutePath)
            downloadHandler = x.http().get(requestParams, object : DownLoadCallBack() {
                override fun onStarted() {
                }

                override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {
                    // Only logged; current 50 of total 100 gives floor(2.5) / 100 = 0.02, so the
                    // value stays between 0 and 0.05.
                    val progress = floor((current * 1.0) / total * 5) / 100
                    log("download ota file [${file.fileName}] progress: $progress")
                }

                override fun onSuccess(result: File) {
                    val hash = QuecEncryptUtil.hash(result.path, "sha256")
                    log("check hash, cloud: ${file.fileSha256} ,local: $hash")
                    // A hash mismatch fails the whole component with FILE_CHECK_FAIL rather than
                    // retrying.
                    if (hash == file.fileSha256) {
                        it.resume(result)
                    } else {
                        it.resumeWithException(QuecOtaError(IQuecOtaManager.ErrorCode.FILE_CHECK_FAIL))
                    }
                }

                override fun onError(throwable: Throwable, isCallbackError: Boolean) {
                    super.onError(throwable, isCallbackError)
                    log("download ota file fail: $throwable")
                    // The cause is kept inside the QuecOtaError so onError in start can see the
                    // type.
                    it.resumeWithException(QuecOtaError(IQuecOtaManager.ErrorCode.FILE_DOWNLOAD_FAIL, -1, throwable.message, -1, throwable))
                }
            })
        }
    }

    /**
     * Resumes with the client only when the result is a success and carries data; anything else
     * fails with NOT_CONNECT. The isActive checks keep a cancelled continuation from being
     * resumed.
     */
    private suspend fun connectDevice(deviceClient: QuecDeviceClientApi): QuecBleClientApi {
        return suspendCancellableCoroutine {
            log("connectDevice")
            deviceClient.getConnectBleClient(object : QuecCallback<QuecBleClientApi> {
                override fun onResult(result: QuecResult<QuecBleClientApi>) {
                    result.data?.let { bleClient ->
                        if (result.isSuccess) {
                            if (it.isActive) {
                                it.resume(bleClient)
                            }
                            return
                        }
                    }
                    if (it.isActive) {
                        it.resumeWithException(QuecBleOtaError(BleFileErrorType.NOT_CONNECT))
                    }
                }
            })
        }
    }

    private suspend fun checkUpgradeResult(client: QuecBleClientApi, modelInfo: QuecOtaInfo.ComVer) {
        // Each task in payload item 1 holds a component number as string 1 and a version as string
        // 2; only a task matching both comNo and tver counts as success.
        val result = client.sendData(28736)
        // A missing list is cast to null and made empty, so the loop is skipped and DEVICE_FAIL is
        // thrown.
        val taskList = QuecTtlvUtil.getListItem(result.payloads, 1) as List<TTLVData<*>>?
        for (task in taskList.orEmpty()) {
            val comNo = QuecTtlvUtil.getListItemString(task, 1).orEmpty()
            val targetVersion = QuecTtlvUtil.getListItemString(task, 2).orEmpty()
            log("current: $comNo : $targetVersion ,target: ${modelInfo.comNo} : ${modelInfo.tver}")
            if (comNo == modelInfo.comNo && targetVersion == modelInfo.tver) {
                log("version check success")
                return
            }
        }
        throw QuecBleOtaError(BleFileErrorType.DEVICE_FAIL)
    }

    /**
     * Stores the file client so that stop can halt it, registers listeners, turns the heartbeat
     * off, then starts the transfer. Progress from the client (0 to 100) is divided by 100 and fed
     * into setComVerProgress.
     */
    private suspend fun sendFile(
        model: QuecOtaInfo.ComVer, bleClient: QuecBleClientApi, deviceClient: QuecDeviceClientApi
    ): Long {
        val fileClient = QuecBleManager.createBleFileClient(bleClient)
        this.fileClient = fileClient

        return suspendCancellableCoroutine {
            log("startSendFile")
            val fileList = model.fileList.map {
                QuecBleFileInfo(
                    componentName = model.comNo, fileName = it.fileName, path = it.localPath, componentType = if (customUpgrade) {
                        if (model.comType != 1) {
                            1
                        } else {
                            0
                        }
                    } else {
                        model.comType
                    }, targetVersion = model.tver
                )
            }
            fileClient.setFileInfo(fileList)

            // 进度回调
            fileClient.setProgressListener { progress ->
                setComVerProgress(model, progress / 100.0)
            }
            fileClient.setStateListener({ waitTime ->
                stopFileSend()
                // stopFileSend runs before resuming on both paths, so the client is stopped and
                // cleared before the upgrade goes on.
                it.resume(waitTime)
            }, { type ->
                log("sendFile fail: $type")
                stopFileSend()
                // The heartbeat was disabled before the transfer, so the failure path turns it
                // back on.
                bleClient.restoreHearthBeatStatus()
                if (it.isActive) {
                    it.resumeWithException(QuecBleOtaError(type = type ?: BleFileErrorType.COMMON))
                } else {
                    log("handler isActive: false")
                }
            })

            // Fast modes apply only if the device's supportSendMode shares a bit with the mode
            // value; with a mode value of 2, a supportSendMode of 3 keeps fast and 1 falls back to
            // NORMAL. When bleVersion is null, no mode is set.
            when (QuecBleOtaManager.sendMode) {
                QuecBleFileClientApi.SendMode.NORMAL -> fileClient.setSendMode(QuecBleFileClientApi.SendMode.NORMAL)
                QuecBleFileClientApi.SendMode.FAST, QuecBleFileClientApi.SendMode.FAST_UNENCRYPTED -> {
                    deviceClient.bleVersion?.let { bleVersion ->
                        val isNeedToUse = (bleVersion.supportSendMode and QuecBleOtaManager.sendMode.value) != 0
                        fileClient.setSendMode(if (isNeedToUse) QuecBleOtaManager.sendMode else QuecBleFileClientApi.SendMode.NORMAL)
                    }
                }
                else -> {}
            }
            //关闭心跳
            bleClient.setHearthBeatStatus(false)
            // start runs in its own coroutine; any exception it throws resumes this continuation
            // with that exception.
            QuecScope.safeLaunch(onError = { it2 ->
                it.resumeWithException(it2)
            }) {
                fileClient.start()
            }
        }
    }

    /**
     * Repeat calls are harmless, because the field is null after the first.
     */
    private fun stopFileSend() {
        log("stopFileSend: $fileClient")
        fileClient?.stop()
        fileClient = null
    }

    /**
     * The signature is the lowercase SHA-256 hex of the otaInfo product key, device key and user
     * domain secret. The callback runs after any response, success or not, so a report never
     * blocks the upgrade.
     */
    private fun uploadUpgradeStatus(
        pk: String, dk: String, componentNo: String, operType: Int?, status: QuecBleOtaStatus, callback: (() -> Unit)? = null
    ) {
        if (!isSupportBleOta) {
            log("uploadUpgradeStatus: not support ble ota [$status]")
            callback?.invoke()
            return
        }
        // With two reports pending, the delay is 100 + 2 × 300 = 700 ms.
        val ms = 100L + callReportCount * 300L
        log("uploadUpgradeStatus: [$componentNo] ${status.name} (${status.value}) ,delay: ${ms}ms")
        callReportCount++
        QuecThreadUtil.Wait(ms) {
            // The guard keeps the count from going below zero.
            if (callReportCount > 0) {
                callReportCount--
            }
            QuecHttp.requestWithSimpleResult(
                url = GlobalConfig.getBaseQuecOtaUrl() + "/enduserapi/v2/reportUpgradeStatus",
                method = RequestMethod.POST,
                body = UpgradeStatusReq(
                    productKey = pk,
                    deviceKey = dk,
                    componentNo = componentNo,
                    reportStatus = status.value,
                    signature = QuecEncryptUtil.encryptSHA256ToString(otaInfo.productKey + otaInfo.deviceKey + GlobalConfig.getUserDomainSecret()).lowercase(Locale.ROOT),
                    planId = otaInfo.planId,
                    operType = operType
                ),
            ) {
                log("uploadUpgradeStatus ret: [$componentNo] ${status.name} (${status.value}) : ${it.isSuccess}")
                callback?.invoke()
            }
        }
    }

    /**
     * Requires bit value 4 in capabilitiesBitmask, then connects over BLE, where connectDevice
     * throws NOT_CONNECT on failure. It waits 4 s if the link was new or bleVersion is not known
     * yet, and fails with NO_FILE_PATH if bleVersion is still null.
     */
    private suspend fun checkDeviceType(deviceClient: QuecDeviceClientApi) {
        log("checkDeviceType")
        if ((deviceClient.model.capabilitiesBitmask and 4) != 0) {
            val isConnect = (deviceClient.connectState and 4) != 0
            log("start connect device ble, current is connect: $isConnect")
            connectDevice(deviceClient)
            if (!isConnect || deviceClient.bleVersion == null) {
                delay(4000)
            }
            if (deviceClient.bleVersion == null) {
                log("device not support ble ota, getBleVersion fail")
                throw QuecOtaError(IQuecOtaManager.ErrorCode.NO_FILE_PATH, -3, "not support ble ota")
            }
            log("checkDeviceType success")
            isSupportBleOta = true
            return
        }
        log("device not support ble ota, capabilitiesBitmask: ${deviceClient.model.capabilitiesBitmask}")
        throw QuecOtaError(IQuecOtaManager.ErrorCode.NO_FILE_PATH, -3, "not support ble ota")
    }

    /**
     * Fills the product key and device key from otaInfo and the component number from the model.
     */
    private fun uploadUpgradeStatus(
        status: QuecBleOtaStatus, modelInfo: QuecOtaInfo.ComVer, operType: Int? = null, callback: (() -> Unit)? = null
    ) {
        uploadUpgradeStatus(
            pk = otaInfo.productKey, dk = otaInfo.deviceKey, componentNo = modelInfo.comNo, operType = operType, status = status, callback = callback
        )
    }

    /**
     * 总进度计算
     */
    private fun setComVerProgress(model: QuecOtaInfo.ComVer, progress: Double) {
        // Progress is the finished components' full size plus this component's size times its
        // fraction, over totalFileSize. For example, with a total of 1000, a finished 400 and 600
        // at 0.5, the value is 700 / 1000 = 0.7.
        if (sendComVerList.contains(model)) {
            // 避免回调多次进度而叠加
            return
        }
        val sendSize = sendComVerList.sumOf { file ->
            file.fileList.sumOf { it.fileSize }
        }.toDouble() + model.fileList.sumOf { it.fileSize }.toDouble() * progress
        if (progress >= 1) {
            sendComVerList.add(model)
        }
        // Rounds to two decimals (0.678 becomes 0.68) and caps at 0.99, so 1.0 only comes with the
        // success state.
        val value = min(round((sendSize / totalFileSize) * 100) / 100, 0.99)
        setProgress(value)
    }

    private fun setProgress(progress: Double) {
        onStateChange(progress = progress)
    }

    /**
     * With no component, it stops and reports NO_FILE_PATH directly, or else asks checkVersion.
     * With a component, a listener returning true for any type other than NO_FILE_PATH sets the
     * filter and fails without a report. Otherwise it posts CODE_UPDATE_FAILED, then decides in
     * that post's callback.
     */
    private fun setFail(type: IQuecOtaManager.ErrorCode?, modelInfo: QuecOtaInfo.ComVer?) {
        log("set ota fail: ${type?.name}")
        if (modelInfo == null) {
            stop()
            if (type == IQuecOtaManager.ErrorCode.NO_FILE_PATH) {
                callFail(IQuecOtaManager.ErrorCode.NO_FILE_PATH)
                return
            }
            // Non-null version data keeps the given type (COMMON if null); null data turns the
            // failure into NO_FILE_PATH.
            QuecOtaManager.checkVersion(otaInfo.productKey, otaInfo.deviceKey) { result ->
                if (result.data != null) {
                    callFail(type ?: IQuecOtaManager.ErrorCode.COMMON)
                } else {
                    callFail(IQuecOtaManager.ErrorCode.NO_FILE_PATH)
                }
            }
            return
        }
        val bleOnBleFailListener = QuecOtaManager.bleOnBleFailListener
        if (type != IQuecOtaManager.ErrorCode.NO_FILE_PATH && bleOnBleFailListener != null && bleOnBleFailListener.onBleOtaFail(otaInfo.productKey, otaInfo.deviceKey)) {
            log("ble fail listener return true")
            isFilterFailStatus = true
            stop()
            callFail(type ?: IQuecOtaManager.ErrorCode.COMMON)
            return
        }
        stop()
        uploadUpgradeStatus(
            QuecBleOtaStatus.CODE_UPDATE_FAILED, modelInfo, QuecOtaType.OperType.CANCEL.value
        ) {
            if (type == IQuecOtaManager.ErrorCode.NO_FILE_PATH) {
                callFail(IQuecOtaManager.ErrorCode.NO_FILE_PATH)
                return@uploadUpgradeStatus
            }
            QuecOtaManager.checkVersion(otaInfo.productKey, otaInfo.deviceKey) { result ->
                if (result.data != null) {
                    callFail(type ?: IQuecOtaManager.ErrorCode.COMMON)
                } else {
                    callFail(IQuecOtaManager.ErrorCode.NO_FILE_PATH)
                }
            }
        }
    }

    /**
     * The body posted by uploadUpgradeStatus; operType is null for reports that pass no operation
     * type.
     */
    data class UpgradeStatusReq(
        val productKey: String,
        val deviceKey: String,
        val componentNo: String,
        val reportStatus: Int,
        val signature: String,
        val planId: Long,
        val operType: Int?
    ) : QuecBaseModel
}
