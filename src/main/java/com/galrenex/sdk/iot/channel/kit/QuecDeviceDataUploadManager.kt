/*
 * Buffers device records in memory, saves them to a cache file with one record per line, and posts
 * them in batches of 20 to a report endpoint. An upload starts when the file is reloaded at init,
 * when the buffer reaches 20 records outside a 30 s pause after a failed upload, when a BLE device
 * with buffered records disconnects, on a 5-minute timer, and on a request for one device's
 * history. The timer runs from init and from each move to the background, and stops when the app
 * comes to the foreground, at which point the buffer is saved. The isUploading and isSaving flags
 * allow one upload and one save at a time, and callers suspended in waitingQuery resume when an
 * upload coroutine ends. init must run first, because it starts the timer and registers both
 * listeners; unInit removes them.
 */
package com.galrenex.sdk.iot.channel.kit

import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.queclog.QLog
import com.galrenex.basic.quecmmkv.MmkvManager
import com.galrenex.sdk.iot.channel.kit.util.ActivityStateListener
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * 用于将从设备收集到的设备数据批量上传到云端
 */
object QuecDeviceDataUploadManager {
    private const val TAG = "QuecDeviceDataUploadManager"
    /**
     * Five minutes, 300000 ms, used as both the first delay and the period of the timer.
     */
    private const val CHECK_TIME = 1000 * 60 * 5L
    private const val FILE_DIR = "cache"
    private const val FILE_NAME = "cache_d.txt"
    private var timer: Timer? = null
    private var bleConnectStateDisposable: QuecDisposable? = null
    /**
     * Set by checkData before it launches an upload and cleared on the main thread once the
     * results are applied, so a second checkData call returns at once.
     */
    private var isUploading = false
    /**
     * True while uploadDeviceHistoricalData waits for a burst of writes to settle; other history
     * requests wait on it.
     */
    private var isCheckingSetDataTime = false
    private var isSaving = false
    /**
     * Dirty flag set by dataAdd and dataRemove and cleared when a save starts, so saveData skips
     * writing an unchanged buffer.
     */
    private var isDataListChange = false
    /**
     * Time of the last failed upload; uploadData holds back uploads triggered by the 20-record
     * threshold for 30 s after it.
     */
    private var uploadFailTime = 0L
    private val dataList = mutableListOf<QuecDeviceData>()
    /**
     * Deferreds completed and cleared in the onEnd of each upload coroutine.
     */
    private val waitSignalList = mutableListOf<CompletableDeferred<Unit>>()
    /**
     * Last time records were added for each pk_dk key, used to wait until a device stops sending.
     */
    private val setDataTimeMap = mutableMapOf<String, Long>()
    private val activityStateListener: ActivityStateListener = ActivityStateListener {
        log("isForeground: $it")
        if (it) {
            saveData()
            stopTimer()
        } else {
            startTimer()
        }
    }
    /**
     * Keys of devices that have buffered records; only disconnects of these devices trigger an
     * upload.
     */
    private val cacheDataSet = mutableSetOf<String>()
    /**
     * Filled lazily on the first send and reused after that.
     */
    private var baseUrl = ""

    fun init() {
        log("init")
        startTimer()
        QuecBaseApp.getInstance().registerActivityLifecycleCallbacks(activityStateListener)
        // A disconnect triggers an upload only when the device still has buffered records.
        bleConnectStateDisposable = QuecBleManager.addDeviceConnectStatusListener { pk, dk, isConnected ->
            if (!isConnected) {
                if (cacheDataSet.contains(getKey(pk, dk))) {
                    checkData()
                }
            }
        }
        // The cache is read off the main thread, then handed to the main thread because dataAdd
        // and checkData change shared state without locks.
        QuecScope.safeLaunch(Dispatchers.IO) {
            val file = File(QuecBaseApp.getInstance().filesDir.path + "/${FILE_DIR}/${FILE_NAME}")
            if (file.exists()) {
                val list = mutableListOf<QuecDeviceData>()
                file.bufferedReader().use { reader ->
                    reader.forEachLine {
                        // Lines with fewer than five underscore-separated parts give null and are
                        // skipped.
                        QuecDeviceData.create(it)?.let { bean ->
                            list.add(bean)
                        }
                    }
                }
                log("load file data, size: ${list.size}")
                withContext(Dispatchers.Main) {
                    dataAdd(list)
                    checkData()
                }
            } else {
                log("not found cache file")
            }
        }
    }

    fun unInit() {
        log("unInit")
        stopTimer()
        bleConnectStateDisposable?.remove()
        QuecBaseApp.getInstance().unregisterActivityLifecycleCallbacks(activityStateListener)
    }

    /**
     * Example: 15 buffered records plus 6 new ones gives 21, which reaches 20. If the last failure
     * was 10 s ago, duration is 10000, which is under 30000, so the code logs a 20000 ms wait and
     * the records stay buffered for the timer or a later call.
     */
    fun uploadData(data: List<QuecDeviceData>) {
        dataAdd(data)
        val size = data.size
        log("uploadData ,size: $size ,total size: ${dataList.size}")
        val duration = System.currentTimeMillis() - uploadFailTime
        if (dataList.size >= 20) {
            if (duration > 1000 * 30L) {
                checkData()
            } else {
                log("upload fail, wait... ${1000 * 30L - duration}ms")
            }
        }
    }

    /**
     * Waits for any running upload to finish. If the device has buffered records, it waits up to
     * five rounds of 2 s while records keep arriving, then uploads and waits for that upload to
     * end. Only after that does it report success.
     */
    fun uploadDeviceHistoricalData(pk: String, dk: String, callback: QuecSimpleCallBack) {
        QuecScope.safeLaunch(
            onCatch = {
                log("uploadDeviceHistoricalData fail: $it")
                callback.onResult(QuecResult(it))
            }
        ) {
            log("uploadDeviceHistoricalData, isUploading: $isUploading ,isCheckingSetDataTime: $isCheckingSetDataTime")
            if (isUploading || isCheckingSetDataTime) {
                waitingQuery()
            }
            val findData = dataList.find { it.pk == pk && it.dk == dk }
            if (findData == null) {
                log("not found data")
                callback.onResult(QuecResult(true, 0))
                return@safeLaunch
            }
            isCheckingSetDataTime = true
            var checkCount = 0
            while (checkCount < 5) {
                val lastSetTimeStamp = setDataTimeMap[getKey(pk, dk)] ?: 0L
                val time = System.currentTimeMillis() - lastSetTimeStamp
                log("checkCount: $checkCount , time: $time")
                // Example: the last add 500 ms ago gives 500, so the loop waits 2 s; 2500 ms ago
                // breaks at once. A key with no entry uses 0, which gives the current epoch time
                // and breaks.
                if (time in 1..1999) {
                    checkCount++
                    delay(2000)
                } else {
                    break
                }
            }
            checkData()
            isCheckingSetDataTime = false
            // Suspends until the upload's onEnd releases the waiter, or until the 30 s timeout in
            // waitingQuery expires.
            waitingQuery()
            callback.onResult(QuecResult(true, 0))
        }
    }

    /**
     * The deferred is completed only by checkData's onEnd; withTimeout throws after 30 s if no
     * upload ends first.
     */
    private suspend fun waitingQuery() {
        log("waiting...")
        val completableDeferred = CompletableDeferred<Unit>()
        waitSignalList.add(completableDeferred)
        withTimeout(1000 * 30L) {
            completableDeferred.await()
        }
    }

    /**
     * Works on a snapshot so records added during the upload do not shift the batches. Example: 45
     * records are sent as 20, 20 and 5. Records from a successful batch, or from devices the
     * server rejects, are removed on the main thread afterwards, and the file is saved.
     */
    private fun checkData() {
        log("checkData ,size: ${dataList.size}")
        if (dataList.isEmpty()) {
            return
        }
        if (isUploading) {
            log("isUploading")
            return
        }
        isUploading = true
        QuecScope.safeLaunch(
            Dispatchers.IO,
            onEnd = {
                log("release waitSignalList")
                waitSignalList.forEach {
                    it.complete(Unit)
                }
                waitSignalList.clear()
            }
        ) {
            val successList = mutableSetOf<QuecDeviceData>()
            val localList = dataList.toMutableList()
            try {
                var startIndex = 0
                while (startIndex < localList.size) {
                    val endIndex = (startIndex + 20).coerceAtMost(localList.size)
                    val sendList = localList.subList(startIndex, endIndex).toList()
                    val uploadRes = sendData(sendList)
                    successList.addAll(sendList)
                    // 不合法的设备
                    uploadRes.illegalDevices?.forEach { device ->
                        val illegalList = localList.filter { it.pk == device.pk && it.dk == device.dk }
                        if (illegalList.isNotEmpty()) {
                            log("remove illegalDevices ,size: ${illegalList.size}")
                            successList.addAll(illegalList)
                            localList.removeAll { illegalList.contains(it) }
                        }
                    }
                    // The server can ask for a pause before the next batch.
                    uploadRes.sleep?.let { sleep ->
                        if (sleep > 0) {
                            log("sleep $sleep ms")
                            delay(sleep.toLong())
                        }
                    }
                    successList.addAll(sendList)
                    startIndex += 20
                    // Clamped because removing rejected devices can shrink the snapshot below the
                    // new start index.
                    startIndex = startIndex.coerceAtMost(localList.size)
                }
            } catch (e: Exception) {
                QLog.e(TAG, e)
                uploadFailTime = System.currentTimeMillis()
            }
            withContext(Dispatchers.Main) {
                dataRemove(successList.toList())
                isUploading = false
                log("upload size: ${successList.size} ,now total size: ${dataList.size}")
                if (successList.isNotEmpty()) {
                    saveData()
                }
            }
        }
    }

    /**
     * The dirty check runs before the isSaving check. A call made while a save is running
     * therefore leaves the flag set, so a later call still saves.
     */
    private fun saveData() {
        if (!isDataListChange) {
            log("saveData, data not change")
            return
        }
        val tempList = dataList.toMutableList()
        log("saveData, size: ${tempList.size}")
        if (isSaving) {
            log("saving...")
            return
        }
        isSaving = true
        isDataListChange = false
        QuecScope.safeLaunch(
            Dispatchers.IO,
            onEnd = {
                log("saveData end")
                isSaving = false
            }
        ) {
            log("saveData start")
            val fileDir = File(QuecBaseApp.getInstance().filesDir.path + "/$FILE_DIR")
            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }
            val file = File(fileDir.path + "/$FILE_NAME")
            if (!file.exists()) {
                file.createNewFile()
            }
            // The data is written to a temporary file in the same directory, which then replaces
            // the old cache by delete and rename. A reader does not see a half-written cache file
            // unless the rename itself fails.
            val tempFile = File(fileDir.path + "/cache")
            if (!tempFile.exists()) {
                tempFile.createNewFile()
            }
            tempFile.bufferedWriter().use { writer ->
                tempList.forEach { data ->
                    writer.write(data.toSaveData())
                    writer.newLine()
                }
            }
            file.delete()
            tempFile.renameTo(file)
            log("saveData success")
        }
    }

    /**
     * The report address comes from the reportAddr field of JSON stored in MMKV. If that field is
     * empty the call throws, and checkData records the throw as a failed upload.
     */
    private suspend fun sendData(data: List<QuecDeviceData>): UploadRes {
        if (baseUrl.isEmpty()) {
            val mq = MmkvManager.getInstance().get("QUEC_MQ_RE_STR", "{}")
            log("read cache mq info: $mq")
            baseUrl = JSONObject(mq).optString("reportAddr")
            log("get base url: $baseUrl")
        }
        if (baseUrl.isEmpty()) {
            throw Exception("baseUrl is empty")
        }

        val path = "$baseUrl/api/v1/bleDevice/report"
        val method = RequestMethod.POST
        val body = data.map { UploadReq(it.pk, it.dk, it.time, it.type, it.data) }
        val option = QuecRequestOption()
        // Each request gets a fresh random UUID as its TraceId header.
        option.headers = hashMapOf(Pair("TraceId", UUID.randomUUID().toString()))
        return QuecHttp.request(path, method, UploadRes::class.java, body, option)
    }

    /**
     * Any existing timer is cancelled first, so only one is ever scheduled. TimerTask runs on the
     * timer's own thread, so checkData is posted to the main thread.
     */
    private fun startTimer() {
        log("startTimer")
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    log("time check")
                    QuecScope.safeLaunch(Dispatchers.Main) {
                        checkData()
                    }
                }
            }, CHECK_TIME, CHECK_TIME)
        }
    }

    private fun stopTimer() {
        log("stopTimer")
        timer?.cancel()
        timer = null
    }

    /**
     * Each added record refreshes its device's timestamp in setDataTimeMap. Past 2000 records the
     * oldest 100 are dropped; for example, 1990 plus 30 gives 2020, which is cut to 1920.
     */
    private fun dataAdd(list: List<QuecDeviceData>) {
        if (list.isNotEmpty()) {
            isDataListChange = true
            dataList.addAll(list)
            cacheDataSet.addAll(list.map {
                setDataTimeMap[getKey(it.pk, it.dk)] = System.currentTimeMillis()
                getKey(it.pk, it.dk)
            })
            if (dataList.size > 2000) {
                log("clear older data")
                dataList.subList(0, 100).clear()
            }
        }
    }

    /**
     * removeAll uses data-class equality, so every record equal to a removed one is dropped,
     * duplicates included.
     */
    private fun dataRemove(list: List<QuecDeviceData>) {
        if (list.isNotEmpty()) {
            isDataListChange = true
            dataList.removeAll(list)
            list.forEach { data ->
                cacheDataSet.remove(getKey(data.pk, data.dk))
            }
        }
    }

    private fun log(msg: String) {
        QLog.i(TAG, msg)
    }

    private fun getKey(pk: String, dk: String): String {
        return "${pk}_$dk"
    }

    /**
     * Saved as its five fields joined by underscores, in the same order create reads them back.
     */
    data class QuecDeviceData(
        var pk: String,
        var dk: String,
        var time: Long,
        var type: Int,
        var data: String
    ) {
        companion object {
            fun create(data: String): QuecDeviceData? {
                val parts = data.split("_")
                if (parts.size >= 5) {
                    return QuecDeviceData(parts[0], parts[1], parts[2].toLong(), parts[3].toInt(), parts[4])
                }
                return null
            }
        }

        fun toSaveData(): String {
            return "${pk}_${dk}_${time}_${type}_${data}"
        }
    }

    /**
     * Request item for the report endpoint; the record time is sent under the name ts.
     */
    private data class UploadReq(
        var pk: String,
        var dk: String,
        var ts: Long,
        var type: Int,
        var data: String
    ) : QuecBaseModel

    /**
     * equals and hashCode are overridden so the array is compared by its contents, not by
     * identity.
     */
    private data class UploadRes(
        var illegalDevices: Array<Device>?,
        var sleep: Int?
    ) : QuecBaseModel {
        data class Device(
            var pk: String,
            var dk: String,
        )

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as UploadRes

            if (illegalDevices != null) {
                if (other.illegalDevices == null) return false
                if (!illegalDevices.contentEquals(other.illegalDevices)) return false
            } else if (other.illegalDevices != null) return false
            if (sleep != other.sleep) return false

            return true
        }

        override fun hashCode(): Int {
            var result = illegalDevices?.contentHashCode() ?: 0
            result = 31 * result + (sleep ?: 0)
            return result
        }
    }
}
