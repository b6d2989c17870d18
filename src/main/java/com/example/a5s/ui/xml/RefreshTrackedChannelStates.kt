/*
 * Waits for the delay if it is positive, reads every tracked channel's online state, and passes
 * the map to the view model in one call.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.delay

internal suspend fun refreshTrackedChannelStates(
    activity: DeviceListActivity,
    delayMs: Long,
    ids: List<String>,
) {
    if (delayMs > 0L) delay(delayMs)
    activity.vm.onChannelStatesRefreshed(
        ids.associateWith {
            // A failed lookup records 0 rather than aborting the refresh.
            runCatching { activity.channelController.getOnlineState(it) }.getOrDefault(0)
        },
    )
}
