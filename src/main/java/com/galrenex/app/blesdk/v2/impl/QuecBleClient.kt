/*
 * Keeps one BLE connection per device through MultiConnectionBleServiceImpl and exchanges
 * TTLV-encoded commands over a single data characteristic. establishConnect connects, negotiates
 * the MTU, discovers services and subscribes to notifications; the notify callback decodes
 * incoming chunks with decodeTools. The callback form of sendData encodes with encodeTools and
 * parks its callback in taskMap under the encoder's packet ID, and a decoded reply with that ID
 * resolves it; unmatched packets are forwarded to QuecBleManager as device reports.
 * establishConnect resets encryption, so setEncryptInfo must follow it. Heartbeat on/off is a
 * device command, and the periodic work is delegated to QuecBleHearthBeatManager.
 */
package com.galrenex.app.blesdk.v2.impl

import android.bluetooth.BluetoothGatt
import com.galrenex.app.blesdk.ble.FindCharacter
import com.galrenex.app.blesdk.bleservice.IBleMultiCallBack
import com.galrenex.app.blesdk.bleservice.IFeedbackCallBack
import com.galrenex.app.blesdk.bleservice.IFeedbackMultiCallBack
import com.galrenex.app.blesdk.bleservice.IFindServiceCallBack
import com.galrenex.app.blesdk.bleservice.IMultiBleCallBack
import com.galrenex.app.blesdk.bleservice.MultiConnectionBleServiceImpl
import com.galrenex.app.blesdk.bleservice.RequestMtuCallback
import com.galrenex.app.blesdk.constant.QuecBleChannelConfig
import com.galrenex.app.blesdk.utils.QuecTtlvUtil
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.blesdk.v2.api.QuecBleClientInfo
import com.galrenex.app.blesdk.v2.entry.QuecEncryptInfo
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecException
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.basic.common.utils.QuecHexStrBytesUtil
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.common.utils.ttlv.DecodeTools
import com.galrenex.basic.common.utils.ttlv.EncodeTools
import com.galrenex.basic.common.utils.ttlv.listener.IParseDataExListener
import com.galrenex.basic.common.utils.ttlv.model.EncodeResult
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData
import com.galrenex.basic.queclog.QLog

import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 蓝牙操作实体类
 */
internal class QuecBleClient(
    private var deviceId: String,
    private var dataCharacterUuid: String,
    pk: String,
    dk: String
) : QuecBleClientApi {

    companion object {
        private const val TAG = "QuecBleClient"
    }

    /**
     * Pending request for one packet ID. timeout is the Runnable handed to QuecThreadUtil.Wait,
     * kept so that a reply or a write failure can cancel it with CancelWait.
     */
    internal data class Task(
        val id: Int,
        val callBack: QuecCallback<QuecTtlvCommandModel>,
        val timeout: Runnable,
    )

    /**
     * Set in init from the constructor and replaceable by updateInfo. Together with dk it keys
     * this client in QuecBleManager and QuecBleHearthBeatManager.
     */
    var pk: String

    var dk: String

    private var logTag = ""

    /**
     * Encoder for outgoing packets; its AES key, IV and switch are set by setEncryptInfo and read
     * back by getEncryptInfo.
     */
    private val encodeTools = EncodeTools()
    /**
     * Receives raw notification chunks through packetSlice and is cleared at the start of each
     * establishConnect.
     */
    private val decodeTools = DecodeTools()
    /**
     * Pending replies keyed by the encoder's packet ID. An entry is removed by whichever comes
     * first: the matching reply in setNotify, the timeout in sendData, or a write failure.
     */
    private val taskMap = hashMapOf<Int, Task>()

    /**
     * True only after setEncryptInfo has been given a non-empty key and iv since the last
     * establishConnect.
     */
    private var isEncrypt = false

    /**
     * Written from several places: the QuecBleManager status listener, onConnect, and both
     * outcomes of setMtu. isConnect() returns whichever write was last.
     */
    private var isConnect: Boolean = false
    /**
     * Only ever set to true, once the device has accepted a heartbeat-open command;
     * restoreHearthBeatStatus relies on it to re-open.
     */
    private var isOpenSuccessHearthBeat = false
    /**
     * Last state requested by setHearthBeatStatus. It is checked again when the open reply
     * arrives, so a close requested meanwhile stops the manager from starting.
     */
    private var currentOpenHearthBeat = false
    /**
     * Public gate. When false, every encoded send fails at once, but sendDirectData does not check
     * it.
     */
    var sendEnable = true

    /**
     * Status registration with QuecBleManager, replaced on each establishConnect and removed by
     * disconnect.
     */
    private var onlineListener: QuecDisposable? = null

    init {
        this.pk = pk
        this.dk = dk
    }

    /**
     * Runs connect, then MTU and service discovery in parallel, then notify subscription. Any
     * failure or the 8000 ms limit throws out of this call.
     */
    override suspend fun establishConnect() {
        // Encryption is switched off on both sides and the decoder is cleared, so a new session
        // does not decode with keys or leftovers from a previous one.
        decodeTools.closeEncryptSwitch()
        decodeTools.clear()
        encodeTools.closeEncryptSwitch()
        isEncrypt = false

        onlineListener?.remove()
        // The filter compares against this.pk and this.dk when each event arrives, so values
        // changed later by updateInfo still match.
        onlineListener = QuecBleManager.addDeviceConnectStatusListener { pk: String, dk: String, isConnect: Boolean ->
            if (pk == this.pk && dk == this.dk) {
                this.isConnect = isConnect
            }
        }
        // withTimeout throws TimeoutCancellationException and cancels both child jobs if the whole
        // sequence exceeds 8000 ms.
        withTimeout(8000L) {
            log("startConnect")
            startConnect()

            val deferredSetMtu = launch { setMtu() }
            val deferredFindService = launch {
                // Discovery is capped at 3000 ms. On timeout, ret is null instead of 1 and
                // setNotify still runs, bounded only by the outer limit.
                val ret = withTimeoutOrNull(3000L) {
                    findServiceCharacter()
                    1
                }
                log("find service ret: $ret")
                setNotify()
            }
            // If either child throws, the scope fails and establishConnect rethrows; setNotify's
            // failure surfaces this way.
            listOf(deferredFindService, deferredSetMtu).joinAll()

            log("connected")
        }
    }

    /**
     * The state listener is installed before connectDevice, so transitions during connecting are
     * seen. The call suspends until onConnect or onFail.
     */
    private suspend fun startConnect() = suspendCancellableCoroutine { continuation ->
        MultiConnectionBleServiceImpl.getInstance()
            .setiConnectChange(deviceId) { connectInfo ->
                log("ble connect state change: $connectInfo")
                // Only the strings "CONNECTED" and "DISCONNECTED" change state; any other value is
                // only logged.
                when (connectInfo) {
                    "CONNECTED" -> {
                        setConnectStatus(true)
                    }
                    "DISCONNECTED" -> {
                        setConnectStatus(false)
                    }
                    else -> {

                    }
                }
            }
        MultiConnectionBleServiceImpl.getInstance()
            .connectDevice(deviceId, deviceId, object : IBleMultiCallBack {
                override fun onConnect(address: String, devName: String) {
                    log("onConnect")
                    isConnect = true
                    // Callbacks can arrive after the outer timeout cancelled this coroutine, so
                    // resumption is guarded and late results are only logged.
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    } else {
                        log("connectDevice: not active")
                    }
                }

                override fun onFail(address: String, devName: String, throwable: Throwable) {
                    if (continuation.isActive) {
                        continuation.resumeWithException(throwable)
                    } else {
                        log("connectDevice fail: $throwable")
                    }
                }
            })
    }

    /**
     * Publishes the state to QuecBleManager. On disconnect, it also stops the heartbeat task for
     * this pk/dk.
     */
    private fun setConnectStatus(isConnect: Boolean) {
        QuecBleManager.setDeviceConnectStatus(pk, dk, isConnect)
        if (!isConnect){
            QuecBleHearthBeatManager.stop(pk, dk)
        }
    }

    /**
     * Resumes at the first characteristic whose uppercased UUID contains "9C40"; all other
     * characteristics are ignored. If none matches and no failure comes, it waits until
     * establishConnect's 3000 ms cap.
     */
    internal suspend fun findServiceCharacter() = suspendCancellableCoroutine { continuation ->
        log("find service, deviceId: $deviceId")
        MultiConnectionBleServiceImpl.getInstance().findServiceCharacterEx(
            deviceId,
            object : IFindServiceCallBack {
                override fun onScan(serviceUUID: String, findCharacter: FindCharacter?) {
                    log("find service: $serviceUUID findCharacter:$findCharacter")
                    findCharacter?.apply {
                        when {
                            uuid?.uppercase()?.contains("9C40") == true -> {
                                if (continuation.isActive) {
                                    continuation.resume(Unit)
                                }
                            }
                        }
                    }
                }

                override fun onFail(throwable: Throwable) {
                    log("find service fail: $throwable")
                    if (continuation.isActive) {
                        continuation.resumeWithException(throwable)
                    }else{
                        log("find service: not active")
                    }
                }
            }
        )
    }

    /**
     * Subscribes to dataCharacterUuid. The first callback ends the suspension; the second one
     * stays active and handles every incoming chunk afterwards.
     */
    internal suspend fun setNotify() = suspendCancellableCoroutine { continuation ->
        log("set notify, deviceId: $deviceId")
        MultiConnectionBleServiceImpl.getInstance().setNotifyEx(
            deviceId,
            deviceId,
            dataCharacterUuid,
            object : IMultiBleCallBack {
                override fun onSuccess() {
                    log("set notify success")
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }else{
                        log("setNotify: not active")
                    }
                }

                override fun onFail(throwable: Throwable) {
                    log("set notify fail: $throwable")
                    if (continuation.isActive) {
                        continuation.resumeWithException(throwable)
                    }
                }
            },
            object : IFeedbackMultiCallBack {
                override fun receiveData(address: String, data: ByteArray) {
                    log("receiveData hex: ${QuecHexStrBytesUtil.bytes2HexStr(data)}")
                    try {
                        // packetSlice reports each complete packet through onSuccess or
                        // onTransparent.
                        decodeTools.packetSlice(data, object : IParseDataExListener {
                            override fun onSuccess(data: QuecTtlvCommandModel) {
                                log("receiveData: ${QuecTtlvUtil.dataToString(data)}")
                                // A packet whose ID is pending is a reply. For example, ID 7
                                // registered by sendData is removed, its timeout cancelled, and
                                // its callback gets success. Any other packet is treated as
                                // device-initiated and reported.
                                val task = taskMap[data.packetID]
                                if (task != null) {
                                    taskMap.remove(data.packetID)
                                    QuecThreadUtil.CancelWait(task.timeout)
                                    val result = QuecResult(true, data)
                                    task.callBack.onResult(result)
                                } else {
                                    QuecBleManager.sendDeviceReport(pk, dk, data)
                                }
                            }

                            override fun onProcessing(result: String) {
                                log("onProcessing: $result")
                            }

                            // Transparent packets are never matched against taskMap; they always
                            // go to QuecBleManager.
                            override fun onTransparent(data: QuecTtlvTransparentModel) {
                                log("onTransparent: ${QuecHexStrBytesUtil.bytes2HexStr(data.payloads)}")
                                QuecBleManager.sendDeviceReport(pk, dk, data)
                            }
                        })
                    } catch (e: Exception) {
                        // Decode errors are logged and swallowed, so one bad chunk does not throw
                        // out of the notify callback.
                        log("decodeTools.packetSlice fail")
                        QLog.e(TAG, e)
                    }
                }

                override fun onFail(throwable: Throwable) {
                    logE(throwable, "Notify onFail")
                }
            }
        )
    }

    /**
     * Both success and failure resume normally and set isConnect to true. A failed MTU request is
     * only logged, and the connection continues with whatever MTU is in effect.
     */
    internal suspend fun setMtu() =
        suspendCancellableCoroutine { continuation ->
            if (QuecBleChannelConfig.needSetMtu) {
                val mtu = QuecBleChannelConfig.mtu
                log("set mtu: $mtu")
                MultiConnectionBleServiceImpl.getInstance()
                    .setMtu(deviceId, mtu, object : RequestMtuCallback {
                        override fun onSuccess(mtu: Int) {
                            log("set mtu success: $mtu")
                            isConnect = true
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            }else{
                                log("setNotify: not active")
                            }
                        }

                        override fun onFailed(throwable: Throwable) {
                            isConnect = true
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            }
                            QLog.e(TAG, "set mtu fail: $throwable")
                        }
                    })
            } else {
                // When QuecBleChannelConfig.needSetMtu is false, no request is made and the call
                // returns at once.
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }else{
                    log("setNotify: not active")
                }
            }
        }

    /**
     * Maps the flag to BluetoothGatt CONNECTION_PRIORITY_HIGH or BALANCED and passes a 500 ms
     * limit to the service. The result is only logged.
     */
    fun requestConnectionPriority(isHighPriority: Boolean) {
        log("requestConnectionPriority, isHighPriority: $isHighPriority")
        MultiConnectionBleServiceImpl.getInstance().requestConnectionPriority(
            deviceId,
            if (isHighPriority) BluetoothGatt.CONNECTION_PRIORITY_HIGH else BluetoothGatt.CONNECTION_PRIORITY_BALANCED,
            500L,
            TimeUnit.MILLISECONDS
        ) {
            log("requestConnectionPriority ret: $it")
        }
    }

    /**
     * The listener is removed only after the 500 ms delay, so a status event arriving in that
     * window still updates isConnect.
     */
    override suspend fun disconnect() {
        MultiConnectionBleServiceImpl.getInstance().disConnect(deviceId)
        delay(500L)
        onlineListener?.remove()
        onlineListener = null
    }

    /**
     * Same as disconnect. Entries left in taskMap are not cleared here and end through their
     * timeouts.
     */
    override suspend fun destroy() {
        disconnect()
    }

    /**
     * Suspending wrapper over the callback form. A failure becomes a QuecException carrying msg,
     * code and subCode, so a timeout arrives with code 100. Cancelling the caller leaves the task
     * in taskMap; a late result is only logged.
     */
    override suspend fun sendData(data: QuecTtlvCommandModel): QuecTtlvCommandModel {
        return suspendCancellableCoroutine { continuation ->
            sendData(data, object : QuecCallback<QuecTtlvCommandModel> {
                override fun onResult(ret: QuecResult<QuecTtlvCommandModel>) {
                    if (continuation.isActive) {
                        if (ret.isSuccess) {
                            continuation.resume(ret.data)
                        } else {
                            continuation.resumeWithException(
                                QuecException(
                                    ret.msg, ret.code, ret.subCode
                                )
                            )
                        }
                    }else{
                        log("sendData: not active")
                    }
                }
            })
        }
    }

    /**
     * Builds a model from cmd and payloads and sends it with reply tracking.
     */
    override suspend fun sendData(cmd: Int, payloads: List<TTLVData<out Any>>) =
        sendData(QuecTtlvCommandModel().apply {
            this.cmd = cmd
            this.payloads = payloads
        })

    /**
     * The request completes only when a reply with the same packet ID arrives in setNotify. A
     * successful write callback just logs.
     */
    override fun sendData(
        data: QuecTtlvCommandModel,
        callback: QuecCallback<QuecTtlvCommandModel>
    ) {
        // Fails with code -1 without encoding or writing when sending is disabled.
        if (!sendEnable) {
            callback.onResult(QuecResult(false, null, -1, "send fail, not enable"))
            return
        }
        // Only IllegalStateException from encoding is routed to the callback; any other exception
        // propagates to the caller.
        val sendData = try {
            getSendData(data)
        } catch (e: IllegalStateException) {
            callback.onResult(QuecResult(e))
            return
        }
        // The key is the encoder's packet ID, not the model's packetID, because that is the ID the
        // device echoes back.
        val deviceHistoryId = sendData.packetId.toInt()
        // If no reply arrives before the wait passed to QuecThreadUtil.Wait ends, the entry is
        // removed and the callback gets failure code 100 with "Timeout ,id: 7" for ID 7. Nothing
        // happens if the entry is already gone.
        val timeout = QuecThreadUtil.Wait(8000) {
            taskMap[deviceHistoryId]?.let {
                taskMap.remove(deviceHistoryId)
                it.callBack.onResult(
                    QuecResult<QuecTtlvCommandModel>(
                        false,
                        null,
                        100,
                        "Timeout ,id: $deviceHistoryId"
                    )
                )
            }
        }
        // Registered before the write, so a fast reply can already find its task.
        taskMap[deviceHistoryId] = Task(deviceHistoryId, callback, timeout)
        MultiConnectionBleServiceImpl.getInstance()
            .write(
                deviceId,
                dataCharacterUuid,
                sendData.cmdData,
                object : IFeedbackCallBack {
                    override fun receiveData(data: ByteArray) {
                        log("send ok")
                    }

                    // A write failure removes the task and cancels its timer before reporting the
                    // throwable.
                    override fun onFail(throwable: Throwable) {
                        log("send fail: $throwable")
                        taskMap[deviceHistoryId]?.let {
                            taskMap.remove(deviceHistoryId)
                            QuecThreadUtil.CancelWait(it.timeout)
                        }
                        callback.onResult(QuecResult(throwable))
                    }
                }
            )
    }

    override fun sendData(
        cmd: Int,
        payloads: List<TTLVData<out Any>>,
        callback: QuecCallback<QuecTtlvCommandModel>
    ) = sendData(QuecTtlvCommandModel().apply {
        this.cmd = cmd
        this.payloads = payloads
    }, callback)

    /**
     * No taskMap entry is made. Success means the write callback fired with result (true, 0), and
     * any reply from the device reaches QuecBleManager as a report.
     */
    override fun sendDataWithoutResponse(
        data: QuecTtlvCommandModel,
        callback: QuecSimpleCallBack
    ) {
        if (!sendEnable) {
            callback.onResult(QuecResult(false, null, -1, "send fail, not enable"))
            return
        }
        val cmdData = try {
            getSendData(data).cmdData
        } catch (e: IllegalStateException) {
            callback.onResult(QuecResult(e))
            return
        }
        MultiConnectionBleServiceImpl.getInstance()
            .write(
                deviceId,
                dataCharacterUuid,
                cmdData,
                object : IFeedbackCallBack {
                    override fun receiveData(data: ByteArray) {
                        callback.onResult(QuecResult(true, 0))
                    }

                    override fun onFail(throwable: Throwable) {
                        callback.onResult(QuecResult(throwable))
                    }
                }
            )
    }

    override fun sendDataWithoutResponse(
        cmd: Int,
        payloads: List<TTLVData<out Any>>,
        callback: QuecSimpleCallBack
    ) {
        sendDataWithoutResponse(QuecTtlvCommandModel().apply {
            this.cmd = cmd
            this.payloads = payloads
        }, callback)
    }

    /**
     * Disabled sending throws QuecError(-1). Because getSendData runs inside the suspending block,
     * an encoding exception propagates to the caller as is.
     */
    @Throws(QuecError::class)
    override suspend fun sendDataWithoutResponse(data: QuecTtlvCommandModel) {
        if (!sendEnable) {
            throw QuecError(-1, "send fail, not enable")
        }
        suspendCancellableCoroutine { continuation ->
            MultiConnectionBleServiceImpl.getInstance()
                .write(
                    deviceId,
                    dataCharacterUuid,
                    getSendData(data).cmdData,
                    object : IFeedbackCallBack {
                        override fun receiveData(data: ByteArray) {
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            } else {
                                log("sendDataWithoutResponse: not active")
                            }
                        }

                        override fun onFail(throwable: Throwable) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(throwable)
                            }else{
                                log("sendDataWithoutResponse fail: $throwable")
                            }
                        }
                    }
                )
        }
    }

    @Throws(QuecError::class)
    override suspend fun sendDataWithoutResponse(cmd: Int, payloads: List<TTLVData<out Any>>) =
        sendDataWithoutResponse(QuecTtlvCommandModel().apply {
            this.cmd = cmd
            this.payloads = payloads
        })

    /**
     * Writes the bytes as given, with no TTLV encoding, no encryption by encodeTools and no
     * sendEnable check.
     */
    fun sendDirectData(data: ByteArray, callback: QuecSimpleCallBack) {
        MultiConnectionBleServiceImpl.getInstance()
            .write(
                deviceId,
                dataCharacterUuid,
                data,
                object : IFeedbackCallBack {
                    override fun receiveData(data: ByteArray) {
                        callback.onResult(QuecResult(true, 0))
                    }

                    override fun onFail(throwable: Throwable) {
                        callback.onResult(QuecResult(throwable))
                    }
                }
            )
    }

    /**
     * Suspending form of the raw write. It resumes when the write callback reports data and
     * rethrows its failure.
     */
    suspend fun sendDirectData(data: ByteArray) {
        suspendCancellableCoroutine { continuation ->
            MultiConnectionBleServiceImpl.getInstance()
                .write(
                    deviceId,
                    dataCharacterUuid,
                    data,
                    object : IFeedbackCallBack {
                        override fun receiveData(data: ByteArray) {
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            } else {
                                log("sendDataWithoutResponse: not active")
                            }
                        }

                        override fun onFail(throwable: Throwable) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(throwable)
                            }else{
                                log("sendDataWithoutResponse fail: $throwable")
                            }
                        }
                    }
                )
        }
    }

    /**
     * Wraps raw bytes in a transparent model and sends them through the overload below.
     */
    override suspend fun sendTransparentData(data: ByteArray) =
        sendTransparentData(QuecTtlvTransparentModel().apply {
            // 透传命令
            cmd = 35
            payloads = data
        })

    /**
     * Like sendDataWithoutResponse, but encoded as a transparent packet. The packet ID is dropped,
     * so no reply is matched.
     */
    override suspend fun sendTransparentData(data: QuecTtlvTransparentModel) {
        if (!sendEnable) {
            throw QuecError(-1, "send fail, not enable")
        }
        suspendCancellableCoroutine { continuation ->
            MultiConnectionBleServiceImpl.getInstance()
                .write(
                    deviceId,
                    dataCharacterUuid,
                    getSendData(data),
                    object : IFeedbackCallBack {
                        override fun receiveData(data: ByteArray) {
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            } else {
                                log("sendTransparentData: not active")
                            }
                        }

                        override fun onFail(throwable: Throwable) {
                            if (continuation.isActive) {
                                continuation.resumeWithException(throwable)
                            }else{
                                log("send transparent data fail: $throwable")
                            }
                        }
                    }
                )
        }
    }

    /**
     * 处理发送数据
     */
    private fun getSendData(data: QuecTtlvCommandModel): EncodeResult {

        (data.payloads ?: emptyList()).let {
            // Values are changed in place in the caller's payload objects so the encoder sees only
            // Long and Double. For example, TTLVData(1, 2, 30) holding Int 30 becomes 30L.
            it.forEach { payload ->
                if (payload.data is Int) {
                    payload.data = (payload.data as Int).toLong()
                } else if (payload.data is Float) {
                    payload.data = (payload.data as Float).toDouble()
                }
            }
            // Null payloads are replaced by an empty list before encoding.
            data.payloads = it
        }

        // The second argument is true only when the model's packetID is above 1, so models with 0
        // or 1 are encoded with false.
        val result: EncodeResult = encodeTools.startEncode(data, data.packetID > 1)

        log("send ${QuecTtlvUtil.dataToString(data)}")
        log("send [${result.packetId}] encode data: ${QuecHexStrBytesUtil.bytes2HexStr(result.cmdData)}")

        return result
    }

    /**
     * Transparent variant: returns only the encoded bytes and discards result.packetId.
     */
    private fun getSendData(data: QuecTtlvTransparentModel): ByteArray {
        val result: EncodeResult = encodeTools.startEncode(data)
        log("send ${QuecHexStrBytesUtil.bytes2HexStr(data.payloads)}")
        log("send [${result.packetId}] encode data: ${QuecHexStrBytesUtil.bytes2HexStr(result.cmdData)}")
        return result.cmdData
    }

    /**
     * 设置加密信息
     */
    override fun setEncryptInfo(key: ByteArray, iv: String) {
        // Logs the key array reference and its size, not its contents.
        log("setEncryptInfo key: $key [${key?.size}],iv: $iv")
        // Encryption is off on both sides if the key is empty or iv is null or empty. Otherwise
        // the same key and iv go to both the encoder and the decoder, so sent and received packets
        // share one setting.
        if (key?.isEmpty() == true || iv.isNullOrEmpty()) {
            encodeTools.closeEncryptSwitch()
            decodeTools.closeEncryptSwitch()
            isEncrypt = false
        } else {
            encodeTools.setEncryptAesKey(key)
            encodeTools.setEncryptAesIV(iv)
            encodeTools.openEncryptSwitch()
            decodeTools.setEncryptAesKey(key)
            decodeTools.setEncryptAesIV(iv)
            decodeTools.openEncryptSwitch()
            isEncrypt = true
        }
    }

    /**
     * 更新配置信息
     */
    override fun updateInfo(info: QuecBleClientInfo) {
        // Null fields leave the current values unchanged.
        info.pk?.let {
            pk = it
        }
        info.dk?.let {
            dk = it
        }
        logTag = "$#$pk&$dk#$"

        log("set pk: $pk ,dk: $dk")
    }

    override fun getDeviceId(): String = deviceId

    /**
     * Reports the last value written by the listener, onConnect or setMtu.
     */
    override fun isConnect() = isConnect

    /**
     * Opening sends a heartbeat command and waits for its reply. Closing stops the local task
     * first, then writes the command without waiting for a reply.
     */
    override fun setHearthBeatStatus(isOpen: Boolean, simpleCallBack: (QuecSimpleCallBack)?) {
        log("setHearthBeatStatus: $isOpen")
        currentOpenHearthBeat = isOpen
        if (isOpen) {
            sendData(
                QuecTtlvCommandModel().apply {
                    // 心跳设置命令
                    this.cmd = 28729
                    this.payloads = listOf(
                        TTLVData(1, 2, 30),
                        TTLVData(2, 2, 1)
                    )
                }
            ) {
                log("setHearthBeatStatus: true ret: $it")
                // Success requires the reply item looked up by QuecTtlvUtil.getListItem with 3 to
                // equal 0L. A missing item, a failed send or any other value gives (false, null).
                if (it.isSuccess) {
                    val tag = QuecTtlvUtil.getListItem(
                        (it.data as QuecTtlvCommandModel).payloads,
                        3
                    ) as Long?
                    if (tag != null && tag == 0L) {
                        isOpenSuccessHearthBeat = true
                        // The manager starts only if no close was requested while the open request
                        // was pending, but the callback still reports success.
                        if (currentOpenHearthBeat) {
                            QuecBleHearthBeatManager.start(pk, dk, this)
                        }
                        simpleCallBack?.onResult(QuecResult(true, 0))
                        return@sendData
                    }
                }
                simpleCallBack?.onResult(QuecResult(false, null))
            }
        } else {
            QuecBleHearthBeatManager.stop(pk, dk)
            sendDataWithoutResponse(
                QuecTtlvCommandModel().apply {
                    // 心跳设置命令
                    this.cmd = 28729
                    this.payloads = listOf(
                        TTLVData(2, 2, 0),
                    )
                }
            ) {
                // The callback gets the write result, not a device reply.
                log("setHearthBeatStatus: false ret: $it")
                simpleCallBack?.onResult(it)
            }
        }
    }

    /**
     * Re-opens only when an earlier open succeeded and QuecBleHearthBeatManager has no task for
     * this pk/dk. No callback is passed.
     */
    override fun restoreHearthBeatStatus() {
        log("restoreHearthBeatStatus")
        if (isOpenSuccessHearthBeat && !QuecBleHearthBeatManager.isHaveTask(pk, dk)) {
            setHearthBeatStatus(true, null)
        }
    }

    /**
     * 发起配对操作
     */
    override fun pairDevice() {
        // Delegates pairing to the service for this deviceId.
        MultiConnectionBleServiceImpl.getInstance().pairDevice(deviceId)
    }

    /**
     * 发起取消已有配对操作
     */
    override fun unpairDevice() {
        // Delegates unpairing to the service for this deviceId.
        MultiConnectionBleServiceImpl.getInstance().unpairDevice(deviceId)
    }

    /**
     * Prefixes each line with the current dk, so entries change after updateInfo.
     */
    internal fun log(info: String) {
        QLog.i(TAG, "[$dk] $info")
    }

    /**
     * Logs the optional message first, then the throwable.
     */
    private fun logE(error: Throwable, info: String? = null) {
        info?.let {
            QLog.e(TAG, it)
        }
        QLog.e(TAG, error)
    }

    /**
     * 获取加密信息
     */
    fun getEncryptInfo() = QuecEncryptInfo(
        key = String(encodeTools.encryptAesKey),
        iv = encodeTools.encryptAesIV,
        bKey = encodeTools.encryptAesKey,
        bIv = encodeTools.encryptAesIV.toByteArray(),
    )

    /**
     * Mirrors isEncrypt, reset to false on each establishConnect.
     */
    fun isEncrypt(): Boolean = isEncrypt

}
