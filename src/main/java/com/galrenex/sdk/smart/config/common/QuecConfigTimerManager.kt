/*
 * Keeps one CountDownTimer per device in a process-wide map keyed by the device's tag. Callers
 * register a timer with addTimer, then start, cancel or fetch it through the same device;
 * releaseTimer cancels it and drops it from the map.
 */
package com.galrenex.sdk.smart.config.common

import android.os.CountDownTimer
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.smart.config.api.bean.DeviceBean

object QuecConfigTimerManager {
    private val timerMap = HashMap<String, CountDownTimer>()
    private fun getKey(deviceBean: DeviceBean?): String {
        // A null device maps to the empty key, and a device whose tag is null throws here.
        return deviceBean?.let { it.tag!! } ?: return ""
    }

    fun addTimer(deviceBean: DeviceBean?, timer: CountDownTimer) {
        log("addTimer: " + deviceBean?.tag)
        deviceBean ?: return
        val key = getKey(deviceBean)
        if (timerMap.containsKey(key)) {
            // Replacing cancels the old timer before dropping it, so it cannot keep firing.
            releaseTimer(deviceBean)
        }
        timerMap[key] = timer
    }

    fun startTimer(deviceBean: DeviceBean?) {
        timerMap[getKey(deviceBean)]?.start()
    }

    fun cancelTimer(deviceBean: DeviceBean?) {
        timerMap[getKey(deviceBean)]?.cancel()
    }

    private fun removeTimer(deviceBean: DeviceBean?) {
        log("removeTimer: " + deviceBean?.tag)
        deviceBean?.let {
            val key = getKey(it)
            if (timerMap.containsKey(key)) {
                timerMap.remove(key)
            }
        }
    }

    /**
     * Cancel comes before removal because once the entry is gone, the timer can no longer be
     * reached to stop it.
     */
    fun releaseTimer(deviceBean: DeviceBean?) {
        cancelTimer(deviceBean)
        removeTimer(deviceBean)
    }

    fun getTimer(deviceBean: DeviceBean?): CountDownTimer? {
        log("getTimer: " + deviceBean?.tag)
        return timerMap[getKey(deviceBean)]
    }

    private fun log(msg: String) {
        QLog.i("QuecConfigTimerManager", msg)
    }
}
