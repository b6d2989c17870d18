/*
 * Uploads a list of local files to a connected BLE device over a tag-type-length-value command
 * protocol, and reports progress, success and failure through listeners that are set beforehand.
 * start checks the connection and files, computes SHA-256 hashes and sizes, subscribes to device
 * reports matching this client's pk and dk, then announces the first file. Replies and reports
 * with command 0x7043 drive onReceiveData, which launches either an acknowledged chunk loop or a
 * paced raw-write loop. Both loops pause after each piece in sendLock until sendUnlock passes the
 * device's offset through a shared channel. setStop clears the isUploading flag that both loops
 * poll.
 */
package com.galrenex.app.blesdk.v2.impl

import com.galrenex.app.blesdk.constant.QuecBleChannelConfig
import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.app.blesdk.v2.api.BleFileErrorType
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.api.QuecBleFileClientApi
import com.galrenex.app.blesdk.v2.api.QuecBleFileClientApi.SendMode
import com.galrenex.app.blesdk.v2.entry.QuecBleFileInfo
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.entity.QuecException
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.common.utils.QuecHexStrBytesUtil
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.common.utils.QuecTimeUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.basic.queclog.QLog

import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel

/**
 * State lives in plain fields shared by the caller's thread, main-thread callbacks and IO
 * coroutines; start reads the file list, listeners and send mode, so set them first.
 */
class QuecBleFileClient(private val client: QuecBleClientApi) : QuecBleFileClientApi {

    override fun setFileInfo(fileList: List<QuecBleFileInfo>) {
        // Each entry is wrapped so that start can fill in its size, File handle and hash;
        // replacing the list during an upload changes what currentIndex points at.
        this.fileList = fileList.map { FileInfo(it) }
    }

    override fun setProgressListener(listener: (Double) -> Unit) {
        // The listener is invoked on the main thread with a percentage rounded up to one decimal
        // place.
        this.progressListener = listener
    }

    override fun setStateListener(
        onSuccess: (Long) -> Unit,
        onFail: (code: BleFileErrorType) -> Unit
    ) {
        // onSuccess receives the value from notifyUpdate (10 when the tag is absent) or 0 from
        // result 7; onFail is only invoked while isUploading is still true.
        this.onSuccess = onSuccess
        this.onFail = onFail
    }

    override suspend fun start() {

        log("[${Thread.currentThread().name}] start")

        // notifyUpdate uses this timestamp to compute the total duration and the throughput.
        startTime = System.currentTimeMillis()

        // Cancels any previous run first: if one was active, the cancel result is sent to the
        // device and the old listener is removed.
        stop()
        // The flag is set before the checks below because setSendFail only reports to onFail while
        // isUploading is true.
        isUploading = true

        if (!client.isConnect()) {
            setSendFail(BleFileErrorType.NOT_CONNECT)
            return
        }

        val list = fileList
        if (list.isEmpty()) {
            setSendFail(BleFileErrorType.NO_FILE_PATH)
            return
        }

        //开始计算文件 sha 和总文件大小
        sumFileSize = 0
        // Sizes and sent bytes are summed across every file, so progress covers the whole batch
        // rather than each file separately.
        sumOffset = 0
        for (file in list) {
            val f = File(file.info.path)
            if (!f.exists() || !f.isFile) {
                setSendFail(BleFileErrorType.FILE_CHECK_FAIL)
                return
            }
            file.file = f
            // The hex hash string is converted back to bytes when the start command is built.
            file.sha = QuecEncryptUtil.hash(file.info.path, "sha256")
            file.fileSize = f.length()
            log("file: ${f.name} sha: ${file.sha} ,size: ${file.fileSize}")
            sumFileSize += file.fileSize
        }
        // Clamped to at least 1 so that the progress division cannot divide by zero when every
        // file is empty.
        sumFileSize = max(1L, sumFileSize)

        //设置参数并监听消息
        fileList = list
        currentIndex = 0

        // Device reports arrive through a global manager; comparing pk and dk keeps reports that
        // belong to other devices out of the state machine.
        dataListener = QuecBleManager.addDeviceReportListener { pk, dk, data ->
            if ((client as? QuecBleClient)?.pk == pk
                && (client as? QuecBleClient)?.dk == dk
            ) {
                onReceiveData(data)
            }
        }
        // Only the first file is announced here; later files are announced from onReceiveData when
        // result 3 arrives.
        startSendFile()
    }

    /**
     * Announces the current file with command 0x7042, carrying its component data, name, hash
     * bytes, size, send mode and target version.
     */
    private fun startSendFile() {
        if (currentIndex < fileList.size) {
            val file = fileList[currentIndex]
            client.sendData(
                0x7042,
                mutableListOf(
                    TTLVData(ComponentNameTag, ComponentNameType, file.info.componentName.toByteArray()),
                    TTLVData(FileNameTag, FileNameType, file.info.fileName.toByteArray()),
                    TTLVData(FileShaTag, FileShaType, QuecHexStrBytesUtil.hexStr2Bytes(file.sha)),
                    TTLVData(FileSizeTag, FileSizeType, file.fileSize),
                    TTLVData(CurrentSendModeTag, CurrentSendModeType, sendMode.value),
                    TTLVData(ComponentTypeTag, ComponentTypeType, file.info.componentType.toLong()),
                    TTLVData(TargetVersionTag, TargetVersionType, file.info.targetVersion.toByteArray()),
                )
            ) {
                log("send start cmd ret: ${it.isSuccess}")
                if (it.isSuccess) {
                    // The response is handled by the same code as device reports, so a 0x7043
                    // reply can start the transfer directly.
                    onReceiveData(it.data as QuecTtlvCommandModel)
                } else {
                    setSendFail(it.code)
                }
            }
        } else {
            log("file send complete")
        }
    }

    /**
     * Every 0x7043 payload is handled by its tag. The message is then acknowledged with 0x7044 and
     * the same packetID, unless a non-normal-mode branch clears needReplay.
     */
    private fun onReceiveData(data: QuecTtlvCommandModel) {
        log("onReceiveData: ${QuecTtlvUtil.cmdToHex(data.cmd)}")
        if (data.cmd == 0x7043) {

            var needReplay = true

            data.payloads.forEach {
                when (it.id) {
                    //包最大长度
                    FilePackageMaxLengTag -> {
                        // If the value is missing or is not a Long, 400 bytes is used; normal mode
                        // caps each chunk at this length.
                        packageLength = it.data as? Long ?: 400L
                    }

                    FileInputResultTag -> {
                        when (it.data) {
                            1L -> {
                                // A piece is the number of bytes sent before waiting for the
                                // device's offset. Without the tag, the whole file is one piece,
                                // so a 5000-byte file never pauses.
                                pieceSize = QuecTtlvUtil.getListItem(
                                    data.payloads,
                                    FilePackageLengTag
                                ) as Long? ?: fileList[currentIndex].fileSize
                                log("pieceSize: $pieceSize")

                                if (sendMode == SendMode.NORMAL) {
                                    startSend()
                                } else {

                                    // The pacing interval between raw writes in fast modes, 25 ms
                                    // by default.
                                    delayTime =
                                        (QuecTtlvUtil.getListItem(data.payloads, FilePackageDelayTag)
                                            as Long? ?: 25L)
                                    log("delayTime: $delayTime")

                                    // Only FAST mode encrypts each write; other non-normal modes
                                    // send the data unencrypted.
                                    startFastSend(sendMode == SendMode.FAST)
                                    needReplay = false
                                }
                            }

                            2L -> {
                                setSendFail(BleFileErrorType.DEVICE_CANCELLED)
                            }

                            3L -> {
                                // Re-enables the client's regular sending, which startFastSend
                                // disables while it streams raw writes.
                                getBleClient().sendEnable = true
                                // After 500 ms the next file is announced, or once the last file
                                // is done the completion notice is sent.
                                QuecThreadUtil.Wait(500) {
                                    currentIndex++
                                    log("currentIndex: $currentIndex ,file count: ${fileList.size}")
                                    if (currentIndex < fileList.size) {
                                        startSendFile()
                                    } else {
                                        notifyUpdate()
                                    }
                                }
                            }

                            4L -> {
                                setSendFail(BleFileErrorType.DEVICE_FAIL)
                            }

                            6L -> {
                                log("wait device upgrade without restart")
                            }

                            // Result 7 counts as success only when tag 13 is present and equals
                            // zero; success then reports 0.
                            7L -> {
                                var other =
                                    QuecTtlvUtil.getListItem(data.payloads, 13) as Long?
                                if (other == null || other != 0L) {
                                    setSendFail(BleFileErrorType.DEVICE_FAIL)
                                } else {
                                    setSendSuccess(0)
                                }
                            }

                            // Result 8 carries the offset where the device wants the next piece to
                            // start. When the tag is absent, -1 makes sendLock throw, and the send
                            // coroutine reports a common failure.
                            8L -> {
                                if (sendMode != SendMode.NORMAL) {
                                    needReplay = false
                                }

                                val pieceSize =
                                    QuecTtlvUtil.getListItem(data.payloads, FilePackageOffsetTag) as Long? ?: -1L

                                sendUnlock(pieceSize)
                            }
                        }
                    }
                }
            }

            // The acknowledgement is sent without waiting for any response.
            if (needReplay) {
                client.sendDataWithoutResponse(
                    QuecTtlvCommandModel().also {
                        it.cmd = 0x7044
                        it.packetID = data.packetID
                        it.payloads = listOf()
                    }
                ) {
                    log("ret: $it")
                }
            }
        }
    }

    /**
     * Clears local state before sending the cancel result, so later device reports are no longer
     * handled; the message is only sent if a transfer was active.
     */
    override fun stop() {
        log("stop, current isUploading: $isUploading")
        val old = isUploading
        setStop()
        if (old) {
            client.sendDataWithoutResponse(
                0x7043, listOf(
                    TTLVData(FileInputResultTag, FileInputResultType, 2L)
                )
            ) {
                log("stop message send ret: $it")
            }
        }
    }

    private fun setStop() {
        // Only local teardown: the send loops see isUploading as false at their next check and
        // exit.
        log("set stop")
        isUploading = false
        dataListener?.remove()
        dataListener = null
        // Wakes any sender waiting in sendLock with -1 so it exits; with none waiting, nothing is
        // left queued for the next transfer.
        pieceSignalChannel?.trySend(-1)
    }

    /*********** 发送功能 *************/
    private var onSuccess: ((time: Long) -> Unit)? = null
    private var onFail: ((code: BleFileErrorType) -> Unit)? = null

    // 当前发送的第几个文件
    private var currentIndex = 0
    private var fileList: List<FileInfo> = emptyList()
    private var dataListener: QuecDisposable? = null

    // 文件总大小 和 已发送总量
    private var sumFileSize: Long = 1
    /**
     * Counts bytes written in this run, including bytes sent again after the device revises the
     * offset; only start resets it.
     */
    internal var sumOffset: Long = 0

    // 单次发送包的最大长度,每个包最多多少个字节
    private var packageLength: Long = 400L

    /**
     * Stays 0 until the result-1 reply sets it.
     */
    private var pieceSize: Long = 0
    private var delayTime: Long = 25

    /**
     * Created when needed by sendLock and shared with sendUnlock and setStop. It has no buffer, so
     * a sender suspends until the loop receives.
     */
    private var pieceSignalChannel: Channel<Long>? = null
    /**
     * Both send loops poll this flag, and setSendFail checks it before invoking onFail.
     */
    private var isUploading = false

    private var sendMode: SendMode = SendMode.NORMAL

    private var progressListener: ((Double) -> Unit)? = null
    private var startTime: Long = 0

    /**
     * Marks the start of the current wait in sendLock; it is only used to log how long the unlock
     * took.
     */
    private var pieceTime = 0L

    /**
     * Normal mode reads the whole file into memory and sends each chunk as 0x7045 with its offset,
     * suspending for each response. A false result triggers up to three sends, 100 ms apart,
     * before the upload is stopped.
     */
    private fun startSend() {
        QuecScope.safeLaunch(
            Dispatchers.IO,
            errorHandler = {
                log("fail: $it")
                if (it is QuecException && it.code == 100) {
                    setSendFail(BleFileErrorType.TIMEOUT)
                } else {
                    setSendFail(BleFileErrorType.COMMON)
                }
            }
        ) {

            log("[${Thread.currentThread().name}] start send")

            log("currentIndex: $currentIndex ,file count: ${fileList.size}")
            // Guards against currentIndex having moved past the end before this coroutine ran.
            if (currentIndex >= fileList.size) return@safeLaunch

            var lastProgress = 0.0
            val file = fileList[currentIndex]
            val buf = file.file?.readBytes() ?: byteArrayOf()

            try {
                log("current.fileSize: ${file.fileSize} , isUploading: $isUploading")

                var sendOffset = 0L     // 当前偏移量
                var sendPiece = 0L      // 当前分包已发送长度

                while (sendOffset < file.fileSize && isUploading) {

                    // 当 当前偏移量达到分包数时，等待 修订偏移量
                    if (sendPiece >= pieceSize) {
                        // The device's offset replaces the local one, so the device decides where
                        // the next piece starts, even if bytes are sent again.
                        sendOffset = sendLock()
                        if (!isUploading) {
                            break
                        }
                        sendPiece = 0
                    }

                    // Example with pieceSize 1000, packageLength 400 and a 900-byte file: the
                    // chunks are 400, then 400, then min(200, 100) = 100.
                    val sendSmallSize = min(
                        // 剩余本包可以发送的数量
                        min(pieceSize - sendPiece, packageLength),
                        // 文件剩下可发送的数量
                        file.fileSize - sendOffset
                    )

                    // 分包发送
                    val data = ByteArray(sendSmallSize.toInt())
                    // Offsets are narrowed to Int and buf holds the entire file, so file sizes are
                    // limited by what a byte array can index.
                    System.arraycopy(buf, sendOffset.toInt(), data, 0, sendSmallSize.toInt())

                    sumOffset += sendSmallSize
                    // Example: 1234 of 10000 bytes gives ceil(123.4) = 124, which is 12.4%.
                    // sumOffset is counted before the send is confirmed.
                    val progress = ceil(
                        1000.0 * sumOffset / sumFileSize
                    ) / 10

                    log("send data, current: $sendOffset ,length: $sendSmallSize ,progress: $progress")

                    var sendRet = true
                    var retry = 0
                    do {
                        val ret = client.sendData(
                            0x7045,
                            listOf(
                                TTLVData(FilePackageOffsetTag, FilePackageOffsetType, sendOffset),
                                TTLVData(FilePackageDataTag, FilePackageDataType, data),
                            )
                        ) as QuecTtlvCommandModel
                        // If the result tag is missing, the chunk is treated as accepted.
                        sendRet =
                            QuecTtlvUtil.getListItem(ret.payloads, FilePackageInputResultTag) as Boolean? ?: true
                        if (!sendRet) {
                            log("resend package")
                            delay(100)
                            if (++retry >= 3) {
                                log("send fail")
                                // Captured before stop clears the flag, so onFail fires only if
                                // this run was still active; stop also sends the cancel result.
                                val wasUploading = isUploading
                                stop()
                                if (wasUploading) {
                                    QuecThreadUtil.RunMainThread {
                                        onFail?.invoke(BleFileErrorType.COMMON)
                                    }
                                }
                                return@safeLaunch
                            }
                        }
                    } while (!sendRet)

                    // The listener runs on the main thread only when the rounded value changes,
                    // and the loop suspends until it returns.
                    if (progress != lastProgress && isUploading) {
                        withContext(Dispatchers.Main) {
                            progressListener?.invoke(progress)
                        }
                    }

                    lastProgress = progress

                    sendOffset += sendSmallSize
                    sendPiece += sendSmallSize
                }
            } finally {
                log("[${Thread.currentThread().name}] stop send")
            }
        }
    }

    /**
     * Streams raw writes without responses, paced by delayTime. Each chunk gets a zero prefix byte
     * and can be AES/CBC encrypted with the client's key and IV. The client's regular sending is
     * disabled meanwhile and re-enabled in onFinally.
     */
    private fun startFastSend(needEncrypt: Boolean) {
        QuecScope.safeLaunch(
            Dispatchers.IO,
            errorHandler = {
                log("fail: $it")
                if (it is QuecException && it.code == 100) {
                    setSendFail(BleFileErrorType.TIMEOUT)
                } else {
                    setSendFail(BleFileErrorType.COMMON)
                }
            },
            onFinally = {
                log("startFastSend onFinally")
                getBleClient().sendEnable = true
            }
        ) {

            // When encrypted, 238 data bytes plus the prefix make 239, which PKCS5 padding fills
            // to 240 ciphertext bytes; when plain, the prefix and data fill mtu minus 3.
            val sendSize = (if (needEncrypt) 240 - 1 else QuecBleChannelConfig.mtu - 3) - 1
            log("startFastSend, need encrypt: $needEncrypt , send size: $sendSize")

            getBleClient().sendEnable = false

            // sendEnable is already off at this point; onFinally turns it back on even on this
            // early return.
            if (currentIndex >= fileList.size) return@safeLaunch

            var lastProgress = 0.0
            var lastTime = 0L
            val file = fileList[currentIndex]
            val buf = file.file?.readBytes() ?: byteArrayOf()

            var currentSendTime = System.currentTimeMillis()

            val encryptInfo = getBleClient().getEncryptInfo()
            // Initialised even when encryption is off, so invalid key or IV sizes fail plain
            // sending too. After each doFinal the cipher resets to the same IV.
            val c = Cipher.getInstance("AES/CBC/PKCS5Padding")
            log("encryptInfo: ${encryptInfo.bKey.size} , ${encryptInfo.bIv.size}")
            c.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(encryptInfo.bKey, "AES"),
                IvParameterSpec(encryptInfo.bIv)
            )

            var sendOffset = 0L
            var sendPiece = 0L

            while (sendOffset < file.fileSize && isUploading) {

                // 当 当前偏移量达到分包数时，等待 修订偏移量
                if (sendPiece >= pieceSize) {
                    log("sendLock, current offset: $sendOffset , sendPiece: $sendPiece , pieceSize: $pieceSize")
                    sendOffset = sendLock()
                    if (!isUploading) {
                        break
                    }
                    sendPiece = 0
                }

                val sendSmallSize = min(
                    min(pieceSize - sendPiece, sendSize.toLong()),
                    file.fileSize - sendOffset
                )

                val offset = sendOffset
                val data = ByteArray(sendSmallSize.toInt())

                System.arraycopy(
                    buf,
                    sendOffset.toInt(),
                    data,
                    0,
                    sendSmallSize.toInt()
                )

                var finalData = byteArrayOf(0) + data
                if (needEncrypt) {
                    finalData = c.doFinal(finalData)
                }

                // Waits only what remains of delayTime since the previous write: with 25 ms and 10
                // ms already spent, it waits 15 ms.
                delay(max(0L, delayTime - (System.currentTimeMillis() - currentSendTime)))

                currentSendTime = System.currentTimeMillis()

                getBleClient().sendDirectData(
                    finalData
                )
                // Without acknowledgements, the offset advances as soon as the write is handed to
                // the client.
                sendOffset += sendSmallSize

                sumOffset += sendSmallSize
                val progress = ceil(
                    1000.0 * sumOffset / sumFileSize
                ) / 10

                // 进度上报限频，接近完成时每包都上报
                if (
                    System.currentTimeMillis() - lastTime <= 1000 / 3
                    && progress < 99.0
                ) {
                    // sendPiece must also be advanced on this path, because continue skips the
                    // increment at the bottom; skipped reports happen within 333 ms.
                    sendPiece += sendSmallSize
                    continue
                }

                lastTime = System.currentTimeMillis()
                log("send data, current: $offset ,length: $sendSmallSize ,progress: $progress")

                if (progress != lastProgress && isUploading) {
                    withContext(Dispatchers.Main) {
                        progressListener?.invoke(progress)
                    }
                }

                lastProgress = progress

                sendPiece += sendSmallSize
            }
        }
    }

    /**
     * Sends result 5 and waits for the response. A response result of 6 leaves the session open
     * for a later result 7 report; any other response reports success with tag 9's value, or 10.
     */
    private fun notifyUpdate() {
        client.sendData(
            0x7043,
            listOf(
                TTLVData(FileInputResultTag, FileInputResultType, 5L)
            )
        ) {
            if (it.isSuccess) {
                val time = System.currentTimeMillis() - startTime
                log("transport success,total ${sumFileSize}B ,use ${QuecTimeUtil.formatDuration(
                    time
                )} , ${sumFileSize * 1000 / time} B/s")
                val restart =
                    QuecTtlvUtil.getListItem((it.data as QuecTtlvCommandModel).payloads, FileInputResultTag) as Long?
                if (restart == null || restart != 6L) {

                    val version =
                        QuecTtlvUtil.getListItem((it.data as QuecTtlvCommandModel).payloads, FileInstallDelayedTag) as Long?

                    setSendSuccess(version ?: 10)
                } else {
                    log("wait device upgrading...")
                }
            } else {
                setSendFail(it.code)
            }
        }
    }

    // 锁 作用：发送完一块后暂停发送 需要等待固件修订续传偏移量并通过 [sendUnlock] 来继续续传
    internal suspend fun sendLock(): Long {
        // One minute for each started 60000 bytes of the piece: 150000 bytes gives ceil(2.5) = 3
        // minutes, and a pieceSize of 0 gives a zero timeout.
        val lockTimeoutMs =
            BigDecimal(pieceSize / 1000.0 / 60).setScale(0, RoundingMode.UP).toLong() * 1000 * 60
        log("send lock start timeout: ${QuecTimeUtil.formatDuration(lockTimeoutMs)}")

        // An existing channel is reused so that a value sent into it by sendUnlock reaches this
        // receive.
        val channel = pieceSignalChannel ?: Channel<Long>().also { pieceSignalChannel = it }
        var piece: Long = 0
        pieceTime = System.currentTimeMillis()

        try {
            withTimeout(lockTimeoutMs) {
                piece = channel.receive()
            }

        } catch (e: Exception) {
            // On a timeout or a closed channel, the channel is closed and dropped so the next wait
            // creates a new one. The error then goes to the coroutine's error handler.
            log("send lock timeout")
            channel.close(e)
            if (pieceSignalChannel === channel) pieceSignalChannel = null
            throw e
        }

        log("send lock end, offset: $piece")

        // A negative value comes from setStop's -1 or from a result 8 without an offset.
        if (piece < 0) {
            throw IllegalStateException("receive offset error")
        }

        return piece
    }

    /**
     * Passes the device's offset to the waiting loop from a new coroutine, because the send
     * suspends until it is received. If no channel exists yet, the offset is dropped.
     */
    private fun sendUnlock(piece: Long) {
        if (pieceTime > 0) {
            log("send unlock , use time: ${
                QuecTimeUtil.formatDuration(
                    System.currentTimeMillis() - pieceTime
                )
            }")
        } else {
            log("send unlock")
        }
        pieceSignalChannel?.also { channel ->
            QuecScope.safeLaunch {
                channel.send(piece)
            }
        }
    }

    /**
     * Teardown happens before onSuccess; unlike setSendFail, the callback is not posted to the
     * main thread here.
     */
    private fun setSendSuccess(sendTime: Long) {
        setStop()
        onSuccess?.invoke(
            sendTime
        )
    }

    /**
     * Response code 100 maps to TIMEOUT; every other code maps to COMMON.
     */
    private fun setSendFail(code: Int) {
        setSendFail(
            when (code) {
                100 -> {
                    BleFileErrorType.TIMEOUT
                }

                else -> {
                    BleFileErrorType.COMMON
                }
            }
        )
    }

    private fun setSendFail(code: BleFileErrorType) {
        log("send fail, code: $code")
        // Failures are handled one after another on the main thread, and the first one clears
        // isUploading, so only the first of several reaches onFail.
        QuecThreadUtil.RunMainThread {
            if (isUploading) {
                onFail?.invoke(code)
            }
            setStop()
        }
    }

    override fun setSendMode(mode: SendMode) {
        // The mode is read when each file's start command is built and again at the result-1
        // reply, so a change during an upload affects later files.
        log("set mode: $mode")
        sendMode = mode
    }


    private fun getBleClient(): QuecBleClient {
        // The cast fails for any other client implementation; the fast path and the result-3
        // handling both depend on it.
        return client as QuecBleClient
    }

    /**
     * start fills in fileSize, file and sha; until then the size is 0 and the hash is empty.
     */
    private data class FileInfo(
        val info: QuecBleFileInfo,

        var fileSize: Long = 0,
        var file: File? = null,

        var sha: String = "",
    )

    internal fun log(info: String) {
        QLog.i("QuecBleFileClient", info)
    }

}

// 传参
private const val ComponentNameTag = 1
/**
 * Tag ids for the start command payload; each is sent with the matching type code below.
 */
private const val FileNameTag = 2
private const val FileShaTag = 3
private const val FileSizeTag = 4
private const val CurrentSendModeTag = 11
private const val ComponentTypeTag = 14
private const val TargetVersionTag = 16

private const val FileInstallDelayedTag = 9

/**
 * This tag carries the result codes handled in onReceiveData; stop sends 2 and notifyUpdate sends
 * 5.
 */
private const val FileInputResultTag = 5

/**
 * The offset tag is used in outgoing chunks and in incoming result-8 reports.
 */
private const val FilePackageOffsetTag = 6
private const val FilePackageDataTag = 7

private const val FilePackageInputResultTag = 10

private const val FilePackageMaxLengTag = 8
private const val FilePackageDelayTag = 12
private const val FilePackageLengTag = 15

//tag type
private const val ComponentNameType = 3
/**
 * Type codes paired with tags in TTLVData: 2 is used with Long values, while 3 and 5 are used with
 * byte arrays.
 */
private const val FileNameType = 3
private const val FileShaType = 5
private const val FileSizeType = 2
private const val CurrentSendModeType = 2
private const val ComponentTypeType = 2
private const val TargetVersionType = 3

private const val FileInputResultType = 2

private const val FilePackageOffsetType = 2
private const val FilePackageDataType = 5
