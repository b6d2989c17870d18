/*
 * Waits the given time, then hides the manual-refresh overlay; if cancelled during the wait, the
 * overlay is not hidden.
 */
package com.example.a5s.ui.xml

import kotlinx.coroutines.delay

internal suspend fun hideManualRefreshOverlayAfter(
    activity: DeviceListActivity,
    durationMs: Long
) {
    delay(durationMs)
    activity.hideManualRefreshOverlay(true)
}
