/*
 * Resets bound Bluetooth-only devices that report the reset capability. startResetBle queues a
 * device under its channel ID and starts one background coroutine if none is running. That
 * coroutine repeatedly takes the queued devices not yet marked reset and fetches reset credentials
 * for the whole batch over HTTP. For each credential it connects to the matching device, sends a
 * reset command built from that credential, then disconnects. A StopFlag created for each run lets
 * stopAllResetBle end the current run, and currentResetDevice holds the channel ID being handled,
 * or empty when idle.
 */
package com.galrenex.sdk.smart.config.manager

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.app.blesdk.v2.impl.QuecBleManager
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.bean.ResetBleDeviceBean
import com.galrenex.sdk.smart.config.repository.QuecDevicePairingHttpRepository
import com.galrenex.sdk.smart.config.scope.QuecRestBleScope
import com.galrenex.sdk.smart.config.utils.QuecPairCmdBuildUtils
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.delay

/**
 * 纯蓝牙设备重置管理器
 *
 * 用于处理纯蓝牙设备的重置操作
 *
 */
object QuecPureBleRestManager {
    private val TAG = "QuecPureBleRestManager"

    /**
     * 待重置的蓝牙设备，key 为 channelId
     */
    private val bleRestMap: ConcurrentMap<String, ResetBleDeviceBean> = ConcurrentHashMap()

    /**
     * 当前重置的设备
     */
    var currentResetDevice = ""

    /**
     * Failures within the current run; it is set to zero each time a new run starts.
     */
    private var failCount = 0

    /**
     * Flag of the latest run: null or stopped means no coroutine is active.
     */
    private var stopFlag: StopFlag? = null

    /// 开始重置蓝牙设备
    fun startResetBle(bleDevice: QuecBleDevice) {
        // Example: version "2" with bitmask 5 passes because 5 and 4 is 4. Version "1" passes only
        // with a bitmask of exactly 4, and any version above 2 is rejected.
        val realVersion = bleDevice.version.toInt()
        // 仅处理已绑定且具备重置能力（bit 4）的设备
        if (!(realVersion <= 2 && bleDevice.isBind && (
                    bleDevice.capabilitiesBitmask == 4 || ((bleDevice.version != "1")&& ((bleDevice.capabilitiesBitmask and 4) == 4))
                    ))
        ) {
            return
        }
        val channelId = QuecPairDeviceUtils.getChannelId(bleDevice)
        // Entries stay in the map until stopAllResetBle clears it, so a channel that was already
        // handled is skipped rather than reset again.
        if (bleRestMap.containsKey(channelId)) {
            return
        }

        bleRestMap[channelId] = ResetBleDeviceBean(
            bleDevice = bleDevice
        )

        // The lock keeps two callers from both seeing no active run and starting two coroutines.
        synchronized(this) {
            startResetBle()
        }
    }

    fun stopAllResetBle() {
        log("stopAllResetBle", "停止重置所有蓝牙设备")
        synchronized(this) {
            bleRestMap.clear()
            // The running coroutine checks this flag before each batch and before each device, so
            // it stops at the next check and does not cut off a command already being sent.
            stopFlag?.isStop = true
        }
    }

    private fun startResetBle() {
        // A run that is still active picks up devices queued after it started, because it reloads
        // the pending list after each batch.
        if (stopFlag != null && !stopFlag!!.isStop) {
            // 如果正在重置中，直接返回
            return
        }
        // The local flag is captured by this run's coroutine, so a later run that replaces the
        // field cannot restart or stop this one.
        val stopFlag = StopFlag(false)
        this.stopFlag = stopFlag
        failCount = 0
        QuecRestBleScope.safeLaunch(onFinally = {
            stopFlag.isStop = true
            log("startResetBle QuecRestBleScope", "重置蓝牙设备的协程已经结束")
            setCurrentResetDeviceId("")
        }) {
            var unResetBleDevices = getUnResetBleDevices()
            while (!stopFlag.isStop && unResetBleDevices.isNotEmpty()) {
                try {
                    resetBleDevice(unResetBleDevices, stopFlag)
                } catch (e: Exception) {
                    log("startRestBle", "重置BLE设备失败: ${e.message}")
                    delay(2000)
                    failCount++
                    QLog.i(TAG, "fail count: $failCount")
                    // With failures counted from zero, the fourth failed batch in one run stops
                    // the run and clears the queue.
                    if (failCount > 3) {
                        stopAllResetBle()
                    }
                } finally {
                    // 更新状态
                    unResetBleDevices.forEach { it.isReset = true }
                }
                unResetBleDevices = getUnResetBleDevices()
            }
        }
    }

    private suspend fun resetBleDevice(list: List<ResetBleDeviceBean>, stopFlag: StopFlag) {
        if (list.isEmpty()) {
            return
        }

        // 获取重置凭证
        val pureBtResetModel = QuecDevicePairingHttpRepository.getPureBtResetCredentials(list)
        // A null response ends this batch without throwing, so it does not add to failCount.
        val successList = pureBtResetModel?.successList ?: return

        successList.forEach { data ->
            if (stopFlag.isStop) {
                // This is a non-local return from the inline forEach, so it leaves resetBleDevice
                // entirely instead of skipping to the next item.
                return
            }

            // Credentials with no matching queued device, matched by product key and device key,
            // are skipped.
            val resetBleDeviceBean = getResetBleDeviceBean(data.pk, data.dk, list)
                ?: return@forEach

            val resetCode = data.resetCredentials
            if (resetCode.isNullOrEmpty()) {
                return@forEach
            }

            log("resetBleDevice", resetBleDeviceBean.bleDevice.channelId, "开始重置蓝牙设备，开始连接蓝牙")
            setCurrentResetDeviceId(resetBleDeviceBean.bleDevice.channelId)

            val bleClient = QuecBleManager.createBleClient(resetBleDeviceBean.bleDevice)
            try {
                bleClient.establishConnect()

                val resetCmd = QuecPairCmdBuildUtils.pureBleResetCmd(resetCode)
                bleClient.sendData(resetCmd)
            } catch (e: Exception) {
                log("resetBleDevice", resetBleDeviceBean.bleDevice.channelId, "重置蓝牙设备异常")
                QLog.e(TAG, e)
            } finally {
                // The wait runs before disconnecting, even when connecting failed.
                delay(2000)
                bleClient.disconnect()
            }
        }

        successList.forEach { data ->
            if (stopFlag.isStop) {
                return
            }

            val resetBleDeviceBean = getResetBleDeviceBean(data.pk, data.dk, list)
                ?: return@forEach

            val resetCode = data.resetCredentials
            if (resetCode.isNullOrEmpty()) {
                return@forEach
            }

            val channelId = resetBleDeviceBean.bleDevice.channelId
            log("resetBleDevice", channelId, "开始重置蓝牙设备，开始连接蓝牙")
            setCurrentResetDeviceId(channelId)

            val bleClient = QuecBleManager.createBleClient(resetBleDeviceBean.bleDevice)

            // 发送重置命令
            try {
                bleClient.establishConnect()
                val resetCmd = QuecPairCmdBuildUtils.pureBleResetCmd(resetCode)
                bleClient.sendData(resetCmd)
                delay(2000)
            } catch (e: Exception) {
                log("resetBleDevice", channelId, "重置蓝牙失败: $e")
            } finally {
                // 在失败情况下自己将自己清理
                try {
                    bleClient.disconnect()
                } catch (e: Exception) {
                    QLog.e(TAG, e)
                }

                setCurrentResetDeviceId("")
            }
        }
    }

    private fun setCurrentResetDeviceId(channelId: String) {
        this.log("setCurrentResetDevice", channelId)
        this.currentResetDevice = channelId

    }

    private fun getResetBleDeviceBean(
        pk: String?,
        dk: String?,
        list: List<ResetBleDeviceBean>
    ): ResetBleDeviceBean? {
        // A missing key on either side never matches any device.
        if (pk.isNullOrEmpty() || dk.isNullOrEmpty()) {
            return null
        }

        return list.firstOrNull {
            it.bleDevice.productKey == pk && it.bleDevice.deviceKey == dk
        }
    }

    private fun getUnResetBleDevices(): List<ResetBleDeviceBean> {
        // Returns a snapshot of the pending devices, so entries added while a batch runs are only
        // seen on the next reload.
        return bleRestMap.values.filter { !it.isReset }
            .map { it }
    }

    private fun log(funName: String, msg: String) {
        QLog.i(TAG, "$funName::$msg")
    }

    private fun log(funName: String, channelId: String, msg: String) {
        QLog.i(TAG, "$funName::[$channelId]::$msg")
    }

    private fun loge(funName: String, channelId: String, msg: String) {
        QLog.e(TAG, "$funName::[$channelId]::$msg")
    }

    /**
     * Mutable, so one instance can be shared between stopAllResetBle and the running coroutine.
     */
    private data class StopFlag(var isStop: Boolean = false)
}
