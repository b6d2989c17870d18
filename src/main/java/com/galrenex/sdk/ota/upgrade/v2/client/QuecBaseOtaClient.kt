/*
 * Tracks one device's OTA upgrade and reports changes to a single listener, leaving the transport
 * to subclasses. A subclass must assign otaInfo and currentState before any getter, log or state
 * change runs, because both are lateinit and channelId reads otaInfo. onStateChange merges partial
 * updates into currentState and notifies only when state or progress really changes, and callFail
 * builds on it. The timing helpers log elapsed times, and checkTime also acts as a cancellation
 * point tied to isUpgrading.
 */
package com.galrenex.sdk.ota.upgrade.v2.client

import com.galrenex.basic.common.utils.QuecTimeUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.ota.upgrade.api.IQuecOtaManager
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo
import com.galrenex.sdk.ota.upgrade.v2.QuecOnOtaStateChangeListener
import com.galrenex.sdk.ota.upgrade.v2.QuecOtaClientApi

import java.util.concurrent.CancellationException

/**
 * OTA 基类
 */
abstract class QuecBaseOtaClient: QuecOtaClientApi {

    /**
     * Null until setListener is called; while null, state changes are still stored but nobody is
     * notified.
     */
    protected var mListener: QuecOnOtaStateChangeListener? = null

    protected lateinit var currentState: QuecOTAStateModel

    protected lateinit var otaInfo: QuecOtaInfo

    /**
     * checkTime reads this after logging and throws CancellationException when it is false.
     */
    protected var isUpgrading: Boolean = false

    override fun setListener(listener: QuecOnOtaStateChangeListener) {
        mListener = listener
    }

    override fun getOtaState(): QuecOTAStateModel {
        return currentState
    }

    override fun getInfo(): QuecOtaInfo {
        return otaInfo
    }

    /**
     * For productKey "pk1" and deviceKey "dk1" this gives "pk1_dk1", which prefixes every log
     * line.
     */
    protected val channelId: String
        get() = otaInfo.productKey + "_" + otaInfo.deviceKey

    abstract fun getTag(): String

    protected fun log(info: String) {
        QLog.i(getTag(), "[$channelId] $info")
    }

    /**
     * 更新升级状态，通过回调通知，这里可分开调用（看业务需要）
     * @param state 当前的状态
     * @param progress 设备升级进度，不更新传入null
     * @param failCode 失败错误码
     */
    protected fun onStateChange(state: QuecOTAStateModel.QuecOTAState? = null, progress: Double? = null, failCode: IQuecOtaManager.ErrorCode? = null) {
        log("onStateChange:${if (state != null) " state: $state" else ""}" +
                " ${if (progress != null) " progress: $progress" else ""}" +
                " ${if (failCode != null) " failCode: $failCode" else ""}")
        // Set only when a passed value differs from the stored one, so repeating the same state
        // and progress sends no callback.
        var needCall = false
        if (state != null && currentState.state != state) {
            currentState.state = state
            needCall = true
        }
        if (progress != null && progress != currentState.progress) {
            currentState.progress = progress
            needCall = true
        }

        // failCode is kept only while the state is Failure and cleared otherwise; a new code on a
        // repeated Failure is stored without a callback.
        if (currentState.state == QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeFailure) {
            currentState.failCode = failCode
        } else {
            currentState.failCode = null
        }

        if (needCall) {
            mListener?.onCall(currentState)
        }
    }

    /**
     * 当前OTA状态失败回调, 提供便捷方法
     * @param code 失败错误码
     */
    protected fun callFail(code: IQuecOtaManager.ErrorCode) {
        // NO_FILE_PATH maps to Expired and any other code to Failure; because of the rule in
        // onStateChange, the Expired case ends with failCode null.
        val state = if (code == IQuecOtaManager.ErrorCode.NO_FILE_PATH) QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeExpired else QuecOTAStateModel.QuecOTAState.QuecOTAUpgradeFailure
        onStateChange(state, null, code)
    }

    /**
     * 记录升级时间，重置时间使协议判断流程耗时
     */
    private var comVerStartTime: Long = 0
    private var middleTime: Long = 0
    /**
     * Resets both the total start used by endTime and the segment start used by checkTime.
     */
    protected fun initTime() {
        comVerStartTime = System.currentTimeMillis()
        middleTime = System.currentTimeMillis()
    }

    private var startTime: Long = 0
    protected fun initStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * 检查从上一次到现在所使用的时间
     * @param tag 打印的标签
     */
    protected fun checkTime(tag: String) {
        // Measures from the previous checkpoint: after initTime at 1000 ms, checkTime at 1500 logs
        // 500 ms, and a later call at 1800 logs 300 ms.
        val startTime: Long = middleTime
        val endTime: Long = System.currentTimeMillis()
        val useTime: Long = endTime - startTime
        log("use time: [$tag] ${QuecTimeUtil.formatDuration(useTime)}")
        // Advancing the checkpoint is what makes each call report only its own segment.
        middleTime = endTime

        if (!isUpgrading) {
            // The exception lets a running upgrade flow abort at any checkpoint once isUpgrading
            // is false.
            throw CancellationException("stop")
        }
    }

    protected fun endTime(tag: String) {
        val endTime: Long = System.currentTimeMillis()
        // Unlike checkTime, this measures from initTime and does not move any checkpoint.
        val useTime: Long = endTime - comVerStartTime
        log("use time: [$tag] total ${QuecTimeUtil.formatDuration(useTime)}")
    }

    protected fun totalEndTime() {
        val endTime: Long = System.currentTimeMillis()
        val useTime: Long = endTime - startTime
        log("use time: sum total ${QuecTimeUtil.formatDuration(useTime)}")
    }
}
