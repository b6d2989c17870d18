/*
 * Records devices seen with the connecting bit set and, when that bit clears, returns an
 * increasing retry number until `maxRetries` is used up. `onOnline` and `reset` drop one device's
 * state, and every method locks the instance.
 */
package com.example.a5s.ui.xml

/** 记录连接中的设备；连接中断后在最大次数内（默认一次）允许自动重试。 */
class BleConnectionRecoveryTracker(private val maxRetries: Int = 1) {
    private val connectingDevices = mutableSetOf<String>()
    private val retryCounts = mutableMapOf<String, Int>()

    init {
        require(maxRetries >= 0)
    }

    /**
     * With maxRetries=1: state 0x4 marks the device, then 0 returns 1. Connecting again and
     * dropping returns null, because the count persists until `onOnline` or `reset`.
     */
    fun onConnectingState(deviceId: String, connectingState: Int): Int? = synchronized(this) {
        if (deviceId.isBlank()) return@synchronized null
        if ((connectingState and BLE_CONNECTING_MASK) != 0) {
            connectingDevices += deviceId
            return@synchronized null
        }
        if (!connectingDevices.remove(deviceId)) return@synchronized null
        val nextRetry = (retryCounts[deviceId] ?: 0) + 1
        if (nextRetry > maxRetries) return@synchronized null
        retryCounts[deviceId] = nextRetry
        nextRetry
    }

    @Synchronized
    fun onOnline(deviceId: String) {
        connectingDevices.remove(deviceId)
        retryCounts.remove(deviceId)
    }

    @Synchronized
    fun reset(deviceId: String) {
        connectingDevices.remove(deviceId)
        retryCounts.remove(deviceId)
    }

    @Synchronized
    fun clear() {
        connectingDevices.clear()
        retryCounts.clear()
    }

    companion object {
        const val BLE_CONNECTING_MASK: Int = 0x4
    }
}

/**
 * Tests the same 0x4 bit that the tracker treats as connecting.
 */
fun isBleOnlineState(onlineState: Int): Boolean = (onlineState and BleConnectionRecoveryTracker.BLE_CONNECTING_MASK) != 0
