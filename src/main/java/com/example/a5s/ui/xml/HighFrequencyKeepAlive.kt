/*
 * Loops until its coroutine is cancelled, each round forcing high-frequency reporting for devices
 * that pass both the known-online and keep-channel-alive checks.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.delay

internal suspend fun highFrequencyKeepAlive(activity: DeviceListActivity, intervalMs: Long) {
    // The first wait is at most 1.5 s, for example interval 5000 waits 1500 and interval 800 waits
    // 800.
    delay(1500L.coerceAtMost(intervalMs))
    while (true) {
        val knownOnlineDevices = activity.rawDevices.filter { activity.isDeviceKnownOnlineForKeepAlive(it) }
        val keepAliveDevices = knownOnlineDevices.filter { activity.shouldKeepChannelAlive(it) }
        activity.ensureHighFrequencyReportingForDevices(
            devices = keepAliveDevices,
            force = true,
            because = "deviceHomeAutoRefresh"
        )
        delay(intervalMs)
    }
}
