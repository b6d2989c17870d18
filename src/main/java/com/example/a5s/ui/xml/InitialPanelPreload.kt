/*
 * Warms up the first screen: after a delay and channel sync, it refreshes device home data and
 * preloads panels.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.delay

/** 首屏面板预热 + keepAlive 填充。 */
internal class InitialPanelPreload(private val activity: DeviceListActivity) {
    suspend operator fun invoke() {
        delay(450L)
        activity.waitForChannelSyncToSettle()
        activity.triggerDeviceHomeRefresh("deviceHomeInitialEnter")
        // Only devices that are known online and whose channel should stay alive are preloaded.
        val keepAliveDevices = activity.rawDevices
            .filter { activity.isDeviceKnownOnlineForKeepAlive(it) }
            .filter { activity.shouldKeepChannelAlive(it) }
        activity.preloadPanelCoreDataForDevices(keepAliveDevices, true)
    }
}
