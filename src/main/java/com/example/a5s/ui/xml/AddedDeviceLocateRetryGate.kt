/*
 * Lock-guarded counter; with maxRetries of zero or less, every tryAcquireRetry call returns false.
 */
package com.example.a5s.ui.xml

/** 新增设备定位的重试计数：最多允许 [maxRetries] 次重试，可重置。 */
class AddedDeviceLocateRetryGate(
    private val maxRetries: Int,
) {
    private var retries = 0

    @Synchronized
    fun tryAcquireRetry(): Boolean {
        if (retries >= maxRetries) return false
        retries += 1
        return true
    }

    @Synchronized
    fun reset() {
        retries = 0
    }
}
