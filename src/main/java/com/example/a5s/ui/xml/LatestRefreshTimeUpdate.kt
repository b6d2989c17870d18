/*
 * Holds the refresh-time update until at least 400 ms after its start, then clears the job field
 * and updates the time.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.delay

internal suspend fun latestRefreshTimeUpdate(
    activity: DeviceListActivity,
    elapsed: Long
) {
    // For example, elapsed 150 waits 250 ms, while elapsed 600 waits 0.
    delay((400L - elapsed).coerceAtLeast(0L))
    activity.latestRefreshUiJob = null
    activity.updateLatestRefreshTime()
}
