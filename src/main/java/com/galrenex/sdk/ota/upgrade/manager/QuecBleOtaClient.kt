/*
 * Runs one BLE firmware upgrade for one device as a single coroutine sequence. It confirms a plan
 * exists, then downloads or reuses a cached image and verifies its SHA-256. It connects over BLE,
 * streams the file and disconnects, then waits the time the device returned, reconnects and reads
 * device info to confirm the target version. init must come before start, because otaInfo is
 * lateinit and every log line reads it. Failures go through setFail, which reports them to the
 * cloud before calling failCallback; stop clears isUpgrading so the running sequence ends at its
 * next checkpoint.
 */
package com.galrenex.sdk.ota.upgrade.manager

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
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClientApi
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaError
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaInfo
import com.galrenex.sdk.ota.upgrade.model.QuecBleOtaStatus

import java.io.File
import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

internal class QuecBleOtaClient {

    /**
     * Accessing this before init throws UninitializedPropertyAccessException, and log,
     * getChannelId and every status report read it.
     */
    lateinit var otaInfo: QuecBleOtaInfo
    private var progressListener: ((progress: Double) -> Unit)? = null
    /**
     * Holds the transfer client once the device is connected, so that stop can halt an in-progress
     * transfer; stopFileSend stops it and clears it.
     */
    private var fileClient: QuecBleFileClientApi? = null
    /**
     * Receives the device wait time in seconds and is invoked on Dispatchers.Main after the
     * version check passes.
     */
    var successCallback: ((waitTime: Long) -> Unit)? = null
    var failCallback: ((type: BleFileErrorType) -> Unit)? = null

    /**
     * True from start until stop; checkTime throws CancellationException once it is false, which
     * is how stop ends the sequence.
     */
    var isUpgrading: Boolean = false
        private set

    fun init(otaInfo: QuecBleOtaInfo) {
        this.otaInfo = otaInfo
        log("init: $otaInfo")
    }

    fun setProgressListener(listener: ((progress: Double) -> Unit)?) {
        progressListener = listener
    }

    fun setStateListener(
        onSuccess: ((waitTime: Long) -> Unit)?,
        onFail: ((type: BleFileErrorType) -> Unit)?
    ) {
        successCallback = onSuccess
        failCallback = onFail
    }

    fun start() {
        log("start")
        isUpgrading = true
        setProgress(0.0)
        initTime()
        // A QuecBleOtaError keeps its own error type, and any other exception becomes COMMON. A
        // CancellationException, such as the one checkTime throws after stop, is only logged, so
        // no failure is reported.
        QuecScope.safeLaunch(onError = { e: Exception ->
            when (e) {
                is QuecBleOtaError -> {
                    setFail(e.type)
                }
                is CancellationException -> {
                    log("cancelled")
                }
                else -> {
                    setFail(BleFileErrorType.COMMON)
                }
            }
        }) {
            //检查计划
            checkPlan()

            checkTime("checkPlan")
            //下载文件
            val file = downloadFile()
            //检查文件hash
            checkFileSign(file)
            checkTime("downloadFile")
            //连接设备
            val deviceClient = QuecDeviceClient.initWithId(getChannelId()) ?: run {
                setFail(BleFileErrorType.NOT_CONNECT)
                return@safeLaunch
            }
            // Reads the bit with value 4 as "BLE already connected". For example, state 5 gives 5
            // and 4 = 4, so true; state 3 gives 0, so false.
            val isConnectState = deviceClient.connectState and 4 == 4
            log("start connect device ble, current is connect: $isConnectState")
            val client = QuecBleManager.createBleFileClient(connectDevice(deviceClient))
            if (isConnectState) {
                fileClient = client
            } else {
                // A fresh connection gets a 3 s pause before the transfer; an existing one goes
                // straight to sending.
                delay(3000)
                fileClient = client
            }
            checkTime("connect device")
            // Suspends until the transfer client reports success, returning the device wait time
            // in seconds, which the delay below multiplies by 1000.
            val waitTime = sendFile(file, client, deviceClient)
            checkTime("sendFile")
            //断开设备
            deviceClient.disconnectWithType(QuecIotChannelType.QuecIotChannelTypeBLE)
            log("wait time: ${waitTime}s")
            //等待设备升级
            delay(waitTime * 1000)
            checkTime("waitUpgrade")
            //在连接蓝牙
            val upgradedDeviceClient = connectDevice(deviceClient)
            checkTime("reconnect device")
            //检查状态
            checkUpgradeResult(upgradedDeviceClient)
            checkTime("check upgrade result")
            // Success is reported to the cloud only after checkUpgradeResult has found the target
            // version on the device.
            uploadUpgradeStatus(QuecBleOtaStatus.CODE_UPDATE_SUCCESSFUL)
            endTime()
            //升级成功
            withContext(Dispatchers.Main) {
                successCallback?.invoke(waitTime)
            }
            // Runs on success too, resetting isUpgrading and clearing the download handle and file
            // client.
            stop()
        }
    }

    /**
     * Resumes only if checkVersion returns plan data. Null data fails with NO_FILE_PATH, which
     * setFail hands to failCallback without a second check.
     */
    private suspend fun checkPlan() {
        suspendCancellableCoroutine<Unit> { continuation ->
            QuecBleOtaManager.checkVersion(otaInfo.pk, otaInfo.dk) { version ->
                if (version.data != null) {
                    continuation.resume(Unit)
                }
                else {
                    continuation.resumeWithException(QuecBleOtaError(BleFileErrorType.NO_FILE_PATH))
                }
            }
        }
    }

    /**
     * Kept so that stop can cancel a download still in flight.
     */
    private var downloadHandler: Callback.Cancelable? = null

    private suspend fun downloadFile(): File {
        return suspendCancellableCoroutine { continuation ->
            log("downloadFile")
            // Both reports are queued back to back; the staggered delays in uploadUpgradeStatus
            // (100 ms, then 400 ms) keep them in order.
            uploadUpgradeStatus(QuecBleOtaStatus.CODE_CONFIRM_UPGRADE)
            uploadUpgradeStatus(QuecBleOtaStatus.CODE_WAITING_DOWNLOAD)
            var otaDir = File(QuecBaseApp.getInstance().cacheDir.path + "/ota")
            if (!otaDir.exists()) {
                otaDir.mkdir()
            }
            // Names the cache file after the SHA-256 of the URL, so the same URL always maps to
            // the same path under cacheDir/ota.
            val fileName = QuecEncryptUtil.encryptSHA256ToString(otaInfo.fileUrl)
            var file = File(QuecBaseApp.getInstance().cacheDir.path + "/ota/$fileName")
            if (file.exists()) {
                // A cached file is reused only when its hash equals fileSign, which skips the
                // network; checkFileSign still hashes it again afterwards.
                val hash = QuecEncryptUtil.hash(file.absolutePath, "sha256")
                log("ota file exist, check hash, local: $hash , remote: ${otaInfo.fileSign}")
                if (hash == otaInfo.fileSign) {
                    log("use cache file")
                    continuation.resume(file)
                    return@suspendCancellableCoroutine
                }
                else {
                    file.deleteOnExit()
                }
            }
            val request = RequestParams(otaInfo.fileUrl)
            request.saveFilePath = file.absolutePath
            downloadHandler = x.http().get(request, object : DownLoadCallBack() {

                override fun onStarted() {
                    uploadUpgradeStatus(QuecBleOtaStatus.CODE_DOWNLOADING)
                }

                override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {
                    // Download fills only the first 5% of progress in whole percents. For example,
                    // 300 of 1000 bytes gives floor(1.5)/100 = 0.01.
                    val downloadProgress = kotlin.math.floor(current * 1.0 / total * 5) / 100
                    setProgress(downloadProgress)
                }

                override fun onSuccess(result: File) {
                    continuation.resume(result)
                }

                override fun onError(ex: Throwable, isOnCallback: Boolean) {
                    super.onError(ex, isOnCallback)
                    log("download ota file fail: $ex")
                    // Any download error becomes COMMON with the original throwable attached, and
                    // start's onError turns it into a failure report.
                    continuation.resumeWithException(QuecBleOtaError(BleFileErrorType.COMMON, -1, ex.message, -1, ex))
                }
            })
        }
    }

    /**
     * Hashes synchronously inside the suspension and resumes at once. A match reports
     * DOWNLOAD_SUCCESSFUL; a mismatch throws FILE_CHECK_FAIL.
     */
    private suspend fun checkFileSign(file: File) {
        suspendCancellableCoroutine<Unit> { continuation ->
            val localHash = QuecEncryptUtil.hash(file.path, "sha256")
            log("check hash, cloud: ${otaInfo.fileSign} ,local: $localHash")
            if (localHash == otaInfo.fileSign) {
                uploadUpgradeStatus(QuecBleOtaStatus.CODE_DOWNLOAD_SUCCESSFUL)
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(QuecBleOtaError(BleFileErrorType.FILE_CHECK_FAIL))
            }
        }
    }

    /**
     * The isActive checks keep a late or repeated callback from resuming a continuation that was
     * already cancelled or resumed.
     */
    private suspend fun connectDevice(deviceClient: QuecDeviceClientApi): QuecBleClientApi {
        return suspendCancellableCoroutine { continuation ->
            log("connectDevice")
            deviceClient.getConnectBleClient { ret ->
                val data = ret.data
                if (ret.isSuccess && data != null) {
                    if (continuation.isActive) {
                        continuation.resume(data)
                    }
                } else {
                    if (continuation.isActive) {
                        continuation.resumeWithException(QuecBleOtaError(BleFileErrorType.NOT_CONNECT))
                    }
                }
            }
        }
    }

    private suspend fun sendFile(file: File, client: QuecBleFileClientApi, deviceClient: QuecDeviceClientApi): Long {
        return suspendCancellableCoroutine { continuation ->
            log("startSendFile path: ${file.path} ,size: ${file.length()}")
            uploadUpgradeStatus(QuecBleOtaStatus.CODE_UPDATING)
            // Exactly one file entry is sent, built from the component number, file name, local
            // path and target version.
            client.setFileInfo(listOf(
                QuecBleFileInfo(
                    otaInfo.componentNo,
                    otaInfo.fileName,
                    file.path,
                    0,
                    otaInfo.targetVersion
                )
            ))
            client.setProgressListener {
                // Maps transfer progress onto the range after the download's 5%. For a reported
                // 50.0, 0.5 * 0.94 + 0.05 = 0.52.
                setProgress(it / 100 * 0.94 + 0.05)
            }
            // Both outcomes stop and clear fileClient first. Success returns the device wait time;
            // failure maps a null type to COMMON.
            client.setStateListener(
                { waitTime ->
                    stopFileSend()
                    continuation.resume(waitTime)
                },
                { type ->
                    stopFileSend()
                    if (continuation.isActive) {
                        continuation.resumeWithException(QuecBleOtaError(type ?: BleFileErrorType.COMMON))
                    }
                }
            )
            // A fast mode is applied only when the device's supportSendMode mask shares a bit with
            // the mode value; otherwise NORMAL is used. If bleVersion is null, setSendMode is not
            // called, so the client keeps its own default.
            when (QuecBleOtaManager.sendMode) {
                QuecBleFileClientApi.SendMode.FAST,
                QuecBleFileClientApi.SendMode.FAST_UNENCRYPTED -> {
                    //快速 or 快速未加密 模式
                    val bleVersion = deviceClient.bleVersion
                    if (bleVersion != null) {
                        client.setSendMode(if (bleVersion.supportSendMode and QuecBleOtaManager.sendMode.value != 0) {
                            //设备支持快速模式
                            QuecBleOtaManager.sendMode
                        }
                        else {
                            QuecBleFileClientApi.SendMode.NORMAL
                        })
                    }
                }
                QuecBleFileClientApi.SendMode.NORMAL -> {
                    //普通 模式
                    client.setSendMode(QuecBleFileClientApi.SendMode.NORMAL)
                }
                else -> {}
            }
            // The transfer starts in a separate coroutine, and anything it throws is passed into
            // this continuation so that sendFile fails with it.
            QuecScope.safeLaunch(
                onError = {
                    continuation.resumeWithException(it)
                }
            ){
                client.start()
            }
        }
    }

    /**
     * A second call finds null and only logs, so both the transfer callbacks and stop can call
     * this.
     */
    private fun stopFileSend() {
        log("stopFileSend: $fileClient")
        fileClient?.stop()
        fileClient = null
    }

    /**
     * Reads device info, takes the list at index 1 of the payloads and checks each item's name
     * (index 1) and version (index 2). A pair matching otaInfo returns; a missing list, an empty
     * list or no match throws DEVICE_FAIL.
     */
    private suspend fun checkUpgradeResult(client: QuecBleClientApi) {
        val data = client.sendData(IotCmd.CMD_READ_DEVICE_INFO)
        @Suppress("UNCHECKED_CAST")
        val list = QuecTtlvUtil.getListItem(data.payloads, 1) as List<TTLVData<*>>?
        if (list.isNullOrEmpty().not()) {
            for (item in list!!) {
                val fileName = QuecTtlvUtil.getListItemString(item, 1) ?: ""
                val version = QuecTtlvUtil.getListItemString(item, 2) ?: ""
                log("current: $fileName : $version ,target: ${otaInfo.fileName} : ${otaInfo.targetVersion}")
                if (fileName == otaInfo.fileName) {
                    if (version == otaInfo.targetVersion) {
                        log("version check success")
                        return
                    }
                }
            }
        }
        throw QuecBleOtaError(BleFileErrorType.DEVICE_FAIL)
    }

    private fun checkUpgrading() {
        if (isUpgrading.not()) {
            throw CancellationException("stop")
        }
    }

    /**
     * Does not cancel the coroutine directly. It cancels the download and transfer, and the
     * sequence then ends at its next checkTime with CancellationException.
     */
    fun stop() {
        log("stop")
        isUpgrading = false
        downloadHandler?.cancel()
        downloadHandler = null
        stopFileSend()
    }

    /**
     * Request body for reportUpgradeStatus, carrying a numeric status code and a signature.
     */
    private data class UpgradeStatusReq(
        val productKey: String,
        val deviceKey: String,
        val componentNo: String,
        val reportStatus: Int,
        val signature: String
    ) : QuecBaseModel

    /**
     * Counts reports whose delay has not yet elapsed, so that each new report waits longer than
     * the ones already queued.
     */
    private var callReportCount = 0

    private fun uploadUpgradeStatus(
        pk: String,
        dk: String,
        component_no: String,
        status: QuecBleOtaStatus,
        function: (() -> Unit)? = null
    ) {
        // With two reports still pending, the delay is 100 + 2 * 300 = 700 ms. The count drops
        // when the timer fires, not when the request completes.
        val delay = 100L + callReportCount * 300L
        callReportCount++
        log("uploadUpgradeStatus: ${status.name} (${status.value}) ,delay: ${delay}ms")
        QuecThreadUtil.Wait(delay) {
            if (callReportCount > 0) {
                callReportCount--
            }
            // The signature is the lowercase SHA-256 of otaInfo's pk + dk + the user domain
            // secret; it uses otaInfo, not the pk and dk parameters.
            QuecHttp.requestWithSimpleResult(
                GlobalConfig.getBaseBindingUrl() + "/enduserapi/reportUpgradeStatus",
                RequestMethod.POST,
                UpgradeStatusReq(
                    pk,
                    dk,
                    component_no,
                    status.value,
                    QuecEncryptUtil.encryptSHA256ToString(otaInfo.pk + otaInfo.dk + GlobalConfig.getUserDomainSecret()).lowercase()
                )
            ) {
                log("uploadUpgradeStatus: ${status.name} (${status.value}) ret: ${it.isSuccess}")
                // Runs after the response whatever isSuccess is, and setFail relies on this to
                // reach failCallback.
                function?.invoke()
            }
        }
    }

    /**
     * Timestamp of the previous checkpoint, used for per-step timings.
     */
    private var middleTime = 0L

    private fun uploadUpgradeStatus(status: QuecBleOtaStatus, function: (() -> Unit)? = null) {
        uploadUpgradeStatus(otaInfo.pk, otaInfo.dk, otaInfo.componentNo, status, function)
    }

    /**
     * Stops first, then reports UPDATE_FAILED. Once that report returns, NO_FILE_PATH is passed
     * through unchanged. Any other type triggers a plan re-check: if the plan still exists, the
     * caller gets the original type (COMMON if null); if not, NO_FILE_PATH.
     */
    private fun setFail(type: BleFileErrorType?) {
        log("set ota fail: ${type?.name}")
        stop()
        uploadUpgradeStatus(QuecBleOtaStatus.CODE_UPDATE_FAILED) {
            if (type == BleFileErrorType.NO_FILE_PATH) {
                failCallback?.invoke(BleFileErrorType.NO_FILE_PATH)
            }
            else {
                QuecBleOtaManager.checkVersion(otaInfo.pk, otaInfo.dk) { result ->
                    if (result.data != null) {
                        failCallback?.invoke(type ?: BleFileErrorType.COMMON)
                    }
                    else {
                        failCallback?.invoke(BleFileErrorType.NO_FILE_PATH)
                    }
                }
            }
        }
    }

    private fun setProgress(progress: Double) {
        progressListener?.invoke(progress)
    }

    private fun getChannelId(): String {
        return "${otaInfo.pk}_${otaInfo.dk}"
    }

    private fun log(info: String) {
        QLog.i("QuecBleOtaClient", "[${getChannelId()}] $info")
    }

    private var startTime = 0L

    private fun initTime() {
        startTime = System.currentTimeMillis()
        middleTime = System.currentTimeMillis()
    }

    /**
     * Checks for cancellation before logging, so each timed step also serves as a stop point for
     * the sequence.
     */
    private fun checkTime(tag: String) {
        checkUpgrading()
        val time = System.currentTimeMillis()
        log("use time: [$tag] ${time - middleTime}ms")
        middleTime = time
    }

    /**
     * Logs total time since initTime; it is reached only on the success path.
     */
    private fun endTime() {
        val time = System.currentTimeMillis()
        log("use time: total ${time - startTime}ms")
    }
}
