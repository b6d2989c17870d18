/*
 * Runs one repeating heartbeat coroutine per device on an IO scope, keyed by pk and dk. Each pass
 * asks the multi-connection service when data was last sent to the client's device. It sends a
 * heartbeat command without waiting for a response only if that was over 2500 ms ago, then waits
 * 27000 ms. stop cancels one keyed job and stopAll cancels every job.
 */
package com.galrenex.app.blesdk.v2.impl

import com.galrenex.app.blesdk.bleservice.MultiConnectionBleServiceImpl
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.queclog.QLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object QuecBleHearthBeatManager {

    /**
     * Holds the running heartbeat job for each "pk_dk" key from start until stop or stopAll
     * removes it.
     */
    private val taskMap = mutableMapOf<String, Job>()

    private val scope by lazy {
        CoroutineScope(Dispatchers.IO)
    }

    fun start(pk: String, dk: String, client: QuecBleClient) {
        val key = getKey(pk, dk)
        logChannel(key, "start")

        // Calling start on a key that already has a task restarts it: the running task is
        // cancelled and removed, and a new one is started for this client.
        if (taskMap.containsKey(key)) {
            // An existing task is stopped before the new one is started
            logChannel(key, "task existed, remove")
            stop(pk, dk)
        }
        taskMap[key] = scope.launch {

            // The loop ends only when the job is cancelled, and cancelling also wakes the delay,
            // so a stopped task sends no further heartbeat.
            while (isActive) {
                val lastSendTime = MultiConnectionBleServiceImpl.getInstance().getLastSendTime(client.getDeviceId())
                val now = System.currentTimeMillis()
                // Example: a last send at 10000 ms seen at 12000 ms gives 2000, so the beat is
                // skipped; seen at 13000 ms it gives 3000 and a beat is sent.
                val diff = now - lastSendTime
                logChannel(key, "send ble heart beat, time: ${diff}ms")
                if (diff > 2500) {
                    try {
                        // 发送心跳
                        client.sendDataWithoutResponse(QuecTtlvCommandModel().apply {
                            cmd = 0x7037
                        })
                    } catch (e: Exception) {
                        // The error is logged and swallowed so one failed write does not end the
                        // loop.
                        logChannel(key, "send ble heart beat error: ${e.message}")
                    }
                } else {
                    logChannel(key, "skip ble heart beat")
                }
                delay(27000)
            }
        }
    }

    fun stop(pk: String, dk: String) {
        val key = getKey(pk, dk)
        logChannel(key, "stop")
        // An unknown key does nothing here, and after removal isHaveTask returns false.
        taskMap[key]?.cancel()
        taskMap.remove(key)
    }

    fun isHaveTask(pk: String, dk: String): Boolean {
        return taskMap.containsKey(getKey(pk, dk))
    }

    fun stopAll() {
        log("stopAll")
        taskMap.iterator().forEach {
            it.value.cancel()
        }
        taskMap.clear()
        log("stopAll end")
    }


    private fun getKey(pk: String, dk: String): String {
        // For example, pk "a" and dk "b" give the key "a_b".
        return "${pk}_${dk}"
    }

    private fun log(info: String) {
        QLog.i("QuecBleHearthBeatManager", info)
    }

    private fun logChannel(key: String, info: String) {
        QLog.i("QuecBleHearthBeatManager", "[$key] $info")
    }
}
