/*
 * Uploads a local file to a BLE device using TTLV commands. start checks the connection, registers
 * a device report listener that only passes on reports whose pk and dk match this client, and
 * sends a 0x7022 request carrying the file name, MD5, size and optional version. The device
 * answers with 0x7023 packets that onReceiveData acknowledges; its pass value 2 launches
 * startSend, which streams 0x7025 chunks sized by packageLength and paced by delayTime. stop
 * clears isUploading and the listener, which ends the send loop and stops further replies; both
 * success and failure pass through it before the state listener runs.
 */
package com.galrenex.app.blesdk.v2.impl

import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.app.blesdk.v2.api.BleFileErrorType
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.api.QuecBleTravelFileClientApi
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.scope.QuecScope
import com.galrenex.basic.common.utils.QuecEncryptUtil
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.basic.queclog.QLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlin.math.ceil
import kotlinx.coroutines.delay

class QuecBleTravelFileClient(private val client: QuecBleClientApi) :
    QuecBleTravelFileClientApi {

    // 文件路径
    private var filePath = ""

    // 文件名
    private var fileName = ""

    // 文件大小
    private var fileSize: Long = 0

    // 版本号
    private var version: String? = null

    // 发包间隔
    private var delayTime: Long = 0

    // 是否正在上传
    private var isUploading: Boolean = false

    // 包长度
    private var packageLength: Long = 400

    // 进度监听
    private var progressListener: ((progress: Double) -> Unit)? = null

    // 状态监听
    private var stateListener: ((success: Boolean, code: BleFileErrorType?) -> Unit)? = null

    // 数据监听
    private var dataListener: QuecDisposable? = null

    // 设置文件信息
    override fun setFileInfo(filePath: String, fileName: String, version: String?) {
        this.filePath = filePath
        this.fileName = fileName
        this.version = version
    }

    // 设置进度监听
    override fun setProgressListener(listener: (progress: Double) -> Unit) {
        this.progressListener = listener
    }

    // 设置状态监听
    override fun setStateListener(listener: (success: Boolean, code: BleFileErrorType?) -> Unit) {
        this.stateListener = listener
    }

    // 开始
    override suspend fun start() {
        log("start")
        // Clears any listener and flag left from an earlier upload before a new one begins.
        stop()
        if (!client.isConnect()) {
            setSendFail(BleFileErrorType.NOT_CONNECT)
            return
        }
        isUploading = true
        // The listener is registered before the file checks, so each early failure below removes
        // it again through setSendFail and stop.
        dataListener = QuecBleManager.addDeviceReportListener { pk, dk, commandModel ->
            if ((client as? QuecBleClient)?.pk == pk && (client as? QuecBleClient)?.dk == dk) {
                onReceiveData(commandModel)
            }
        }
        if (filePath.isEmpty()) {
            setSendFail(BleFileErrorType.NO_FILE_PATH)
            return
        }
        val file = File(filePath)
        if (!file.exists() || !file.isFile) {
            setSendFail(BleFileErrorType.FILE_CHECK_FAIL)
            return
        }
        // The size is read once here and later bounds the send loop in startSend.
        fileSize = file.length()
        val md5 = QuecEncryptUtil.hash(filePath, "md5")

        // Type 2 entries carry Long values and type 3 entries carry byte arrays; id 3 is the name,
        // id 5 the MD5 text and id 6 the size.
        val dataList = mutableListOf<TTLVData<*>>(
            TTLVData(1, 2, 1L),
            TTLVData(3, 3, fileName.toByteArray()),
            TTLVData(4, 2, 0L),
            TTLVData(5, 3, md5.toByteArray()),
            TTLVData(6, 2, fileSize)
        )
        // Id 12 is sent only when setFileInfo was given a version.
        if (version != null) {
            dataList.add(TTLVData(12, 3, version?.toByteArray()!!))
        }
        client.sendDataWithoutResponse(
            0x7022,
            dataList
        )
    }

    // 接收数据
    private fun onReceiveData(data: QuecTtlvCommandModel) {
        log("onReceiveData: ${QuecTtlvUtil.cmdToHex(data.cmd)}")
        // Every 0x7023 packet is acknowledged with an empty 0x7024 that echoes its packetID,
        // before its payloads are read.
        if (data.cmd == 0x7023) {
            val commandModel = QuecTtlvCommandModel()
            commandModel.cmd = 0x7024
            commandModel.packetID = data.packetID
            commandModel.payloads = listOf()
            client.sendDataWithoutResponse(commandModel) { ret ->
                log("ret: $ret")
            }
            // startSend only launches a coroutine, and its loop reads packageLength and delayTime
            // on each chunk, so ids 11 and 8 apply to the chunks sent after they are stored.
            for (payload in data.payloads) {
                when (payload.id) {
                    7 -> {
                        when (payload.data) {
                            // Pass值 1	设备否决
                            1L -> setSendFail(BleFileErrorType.DEVICE_REFUSE)
                            // Pass值 2	允许发送
                            2L -> startSend()
                            // Pass值 3	MD5校验进行中
                            3L -> {

                            }
                            // Pass值 4	文件储存中
                            4L -> {

                            }
                            // Pass值 5	取消传输
                            5L -> setSendFail(BleFileErrorType.DEVICE_CANCELLED)
                            // Pass值 6	文件传输成功
                            6L -> {
                                // The upload is stopped first, so the success callback runs with
                                // the listener already removed.
                                stop()
                                stateListener?.invoke(true, null)
                            }
                            // Pass值 7	文件传输失败
                            7L -> setSendFail(BleFileErrorType.DEVICE_FAIL)
                        }
                    }
                    11 -> {
                        // A missing, non-Long or non-positive value falls back to 400 bytes.
                        packageLength = ((payload.data as? Long)?.takeIf { it > 0 } ?: 400)
                    }
                    8 -> {
                        // A value of 0 makes the send loop use its 100 ms default.
                        delayTime = ((payload.data as? Long) ?: 0)
                    }
                }
            }

        }
    }

    // 停止、取消
    override fun stop() {
        log("stop")
        // Clearing this flag makes the loop in startSend exit after its current chunk.
        isUploading = false
        delayTime = 0
        dataListener?.remove()
        dataListener = null
    }

    private fun startSend() {
        // Any exception inside the upload is reported to the state listener as COMMON.
        QuecScope.safeLaunch(
            onError = {
                log("fail: $it")
                setSendFail(BleFileErrorType.COMMON)
            }
        ) {
            val file = File(filePath)
            FileInputStream(file).let {
                var current: Long = 0
                val inBuf = BufferedInputStream(it)
                var currentProgress = 0.0
                try {
                    while (current < fileSize && isUploading) {
                        // The last chunk is shortened to what remains; for example, with fileSize
                        // 1000 and packageLength 400 the chunks are 400, 400 and 200 bytes.
                        val chunkSize = minOf(packageLength, fileSize - current).toInt()
                        var buffer = ByteArray(chunkSize)
                        val length = inBuf.read(buffer, 0, chunkSize)
                        // A short read trims the buffer, so only the bytes actually read are sent.
                        if (length != chunkSize) {
                            buffer = buffer.copyOfRange(0, length)
                        }
                        current += length
                        // Progress is a percentage rounded up to one decimal: 400 of 1000 gives
                        // ceil(400.0)/10 = 40.0, and 1 of 3000 gives ceil(0.33)/10 = 0.1.
                        val progress = ceil(current * 1000.0 / fileSize) / 10
                        log("send data, current: ${current - length} ,length: $length ,progress: $progress")
                        // Id 9 holds the chunk's starting offset in the file, and id 10 holds its
                        // bytes.
                        client.sendData(
                            0x7025,
                            listOf(
                                TTLVData(9, 2, current - length),
                                TTLVData(10, 3, buffer),
                            )
                        )
                        // The listener fires only when the rounded value changes and the upload
                        // has not been stopped.
                        if (progress != currentProgress && isUploading) {
                            currentProgress = progress
                            this@QuecBleTravelFileClient.progressListener?.invoke(currentProgress)
                        }
                        // The pause between packets is the interval the device reports in
                        // delayTime, or 100 ms when none was reported.
                        delay(if (delayTime > 0) delayTime else 100)
                    }
                } finally {
                    // Both streams are closed whether the loop ends normally, through stop, or
                    // with an exception.
                    inBuf.close()
                    it.close()
                }
            }
        }

    }

    // 失败
    private fun setSendFail(code: BleFileErrorType) {
        // The upload is halted before the failure callback, so a listener that calls start again
        // begins from a cleared state.
        stop()
        this.stateListener?.invoke(false, code)
    }

    private fun log(info: String) {
        QLog.i("QuecBleFileClient", info)
    }

}
