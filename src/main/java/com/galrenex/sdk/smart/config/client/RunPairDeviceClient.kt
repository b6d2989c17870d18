/*
 * Runs one device's pairing as a suspend call: start() makes attempts under a per-attempt timeout,
 * retries on failure, sends progress every second and tells listeners a single final outcome. The
 * steps in bind, bindAndNetConfig and netConfigAndBind go through pairingClient and share ssid and
 * pwd; when the Wi-Fi name is missing or was last rejected, waitSsid suspends until setSsidInfo or
 * cancel() completes ssidSignal. cancel() and setFail() can be called while start() runs; report()
 * lets only the first outcome through, and start() always calls disconnect when it ends.
 */
package com.galrenex.sdk.smart.config.client

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 单个设备的配网流程：按 activeBindingMode 绑定 / 配网，超时 [timeout] 秒，
 * 进度、需要 SSID 与结果通过 [listenerList] 通知
 *
 * @param retryTimes 失败后重新执行的次数（密码错误与取消不重试）
 */
class RunPairDeviceClient(
    val pairDevice: QuecPairDeviceBean,
    private var ssid: String?,
    private var pwd: String?,
    private val timeout: Int,
    private val retryTimes: Int,
    private val listenerList: List<QuecPairingListener>
) {
    companion object {
        private const val TAG = "RunPairDeviceClient"
    }

    /**
     * Built once from pairDevice; every step, getWifiList and cancel() use this one instance.
     */
    val pairingClient = QuecDevicePairingClient(pairDevice)

    /** 本次配网实际使用的热点名称 */
    var useSsidInfo: String? = null
        private set

    internal var pairSuccess = false
    val isPairSuccess: Boolean get() = pairSuccess

    /**
     * Wi-Fi name that last failed; waitSsid asks for a new name while ssid still equals it.
     */
    private var preNetConfigFail: String? = null
    /**
     * Set only while waitSsid is waiting; completed by setSsidInfo or cancel().
     */
    private var ssidSignal: CompletableDeferred<Unit>? = null
    /**
     * Job of the running start() scope, so cancel() can stop everything it launched; null before
     * start().
     */
    private var job: Job? = null
    /**
     * Makes report one-shot, whichever of start() or setFail() reports first.
     */
    private var isReported = false

    suspend fun start() = coroutineScope {
        // Taking the scope's own Job means cancelling it also stops progressJob and whatever step
        // is suspended.
        job = coroutineContext[Job]
        log("start, mode: ${pairDevice.activeBindingMode}, timeout: ${timeout}s")
        val startTime = System.currentTimeMillis()
        val progressJob = launch {
            while (isActive) {
                // Elapsed time over the timeout: with timeout 60, 30 s in gives 30000 / 60000 =
                // 0.5. It is capped at 0.99 so only a success sends 1, and since startTime is not
                // reset on retry, later attempts sit at 0.99.
                val progress = (System.currentTimeMillis() - startTime) / (timeout * 1000f)
                listenerList.forEach { it.onUpdatePairingStatus(pairDevice, progress.coerceAtMost(0.99f)) }
                delay(1000)
            }
        }
        try {
            var attempt = 0
            while (true) {
                try {
                    // startJob must set this to true; ending without setting it counts the same as
                    // running out of time.
                    val isSuccess = Ref.BooleanRef()
                    // withTimeoutOrNull returns null on timeout instead of throwing, so a timeout
                    // reaches the check below, not the catch.
                    withTimeoutOrNull(timeout * 1000L) { startJob(isSuccess) }
                    if (!isSuccess.element) throw QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_FAIL, message = "timeout")
                    break
                } catch (e: Exception) {
                    // Cancellation, a wrong Wi-Fi password or used-up retries end the loop; with
                    // retryTimes 2 the steps run at most three times.
                    if (e is CancellationException || attempt >= retryTimes ||
                        (e as? QuecPairErrorCode)?.type == QuecPairErrorCode.Type.QUEC_PAIRING_WI_FI_PASSWORD_ERROR) throw e
                    attempt++
                    log("retry $attempt: $e")
                }
            }
            // coroutineScope waits for its children, so the progress loop must be cancelled or
            // start() would never return.
            progressJob.cancel()
            report(true, QuecPairErrorCode(
                if (pairDevice.activeBindingMode == QuecPairDeviceBean.ACTIVE_BINDING_MODE_BIND) QuecPairErrorCode.Type.QUEC_PAIRING_BLE_BINDING_SUCCESS
                else QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_SUCCESS))
        } catch (e: Exception) {
            progressJob.cancel()
            log("fail: $e")
            // A cancelled run reports nothing here; other errors that are not already
            // QuecPairErrorCode are wrapped as QUEC_PAIRING_FAIL with the original as cause.
            if (e !is CancellationException) {
                report(false, e as? QuecPairErrorCode
                    ?: QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_FAIL, message = e.message, cause = e))
            }
            // Rethrown so the caller of start() also sees the failure or the cancellation.
            throw e
        } finally {
            // NonCancellable lets disconnect suspend even when start() ends by cancellation, so it
            // runs on every exit.
            withContext(NonCancellable) { pairingClient.disconnect() }
        }
    }

    /** 仅绑定 */
    internal suspend fun bind() {
        pairingClient.bindDevice()
    }

    /** 先绑定后配网 */
    internal suspend fun bindAndNetConfig() {
        pairingClient.bindDevice()
        waitSsid()
        // waitSsid throws when ssid is empty, so ssid!! cannot throw here; a null password is sent
        // as an empty string.
        pairingClient.setNetwork(ssid!!, pwd ?: "")
    }

    /** 先配网后绑定；V3 设备配网与绑定分步，其余设备由配网指令带回绑定码绑定 */
    internal suspend fun netConfigAndBind() {
        waitSsid()
        if (pairDevice.bleDevice.versionType == QuecBleDevice.VersionType.V3) {
            pairingClient.setNetwork(ssid!!, pwd ?: "")
            pairingClient.bindDevice()
        } else {
            pairingClient.setNetworkAndBindDevice(ssid!!, pwd ?: "")
        }
    }

    /**
     * 没有 SSID，或 SSID 是上次密码错误的热点时，通知外部输入并等待 setSsidInfo
     */
    private suspend fun waitSsid() {
        // A name equal to preNetConfigFail counts as missing, so a rejected network is not tried
        // again unchanged.
        if (ssid.isNullOrEmpty() || ssid == preNetConfigFail) {
            log("wait ssid")
            val signal = CompletableDeferred<Unit>()
            // Stored before listeners are told, so a setSsidInfo call made from inside onNeedSsid
            // still finds and completes it.
            ssidSignal = signal
            listenerList.forEach { it.onNeedSsid(pairDevice) }
            signal.await()
        }
        // Also reached when cancel() completes the signal without giving a new name.
        if (ssid.isNullOrEmpty()) throw QuecPairErrorCode(QuecPairErrorCode.Type.QUEC_PAIRING_NO_SSID)
        useSsidInfo = ssid
    }

    fun setSsidInfo(ssid: String, pwd: String) {
        this.ssid = ssid
        this.pwd = pwd
        // Cleared so the new name passes waitSsid even if it equals the one that failed.
        preNetConfigFail = null
        // Does nothing when no wait is pending; the new values are then read by the next waitSsid.
        ssidSignal?.complete(Unit)
    }

    fun setPreNetConfigFail(ssid: String?) {
        preNetConfigFail = ssid
    }

    fun getWifiList(callback: QuecCallback<List<WifiInfoBean>>) {
        pairingClient.getWifiList(callback)
    }

    fun cancel() {
        log("cancel")
        // Stops the client first, then releases a pending wait and cancels the start() scope;
        // before start() job is null and only the first two steps take effect.
        pairingClient.stop()
        ssidSignal?.complete(Unit)
        job?.cancel()
    }

    fun setFail(type: QuecPairErrorCode.Type) {
        report(false, QuecPairErrorCode(type))
    }

    private fun report(result: Boolean, errorCode: QuecPairErrorCode) {
        // A setFail after success, or a success after setFail, is dropped here.
        if (isReported) return
        isReported = true
        // Only success sends progress 1, before the result, because the progress loop never goes
        // above 0.99.
        if (result) listenerList.forEach { it.onUpdatePairingStatus(pairDevice, 1f) }
        listenerList.forEach { it.onUpdatePairingResult(pairDevice, result, errorCode) }
    }

    private fun log(msg: String) {
        QLog.i(TAG, "[${pairDevice.bleDevice.channelId}] $msg")
    }
}
