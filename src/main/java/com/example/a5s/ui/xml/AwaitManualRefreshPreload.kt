/*
 * Suspends until the activity's manual-refresh preload job finishes, or returns at once when no
 * job is set.
 */
package com.example.a5s.ui.xml

internal suspend fun awaitManualRefreshPreload(activity: DeviceListActivity) {
    activity.manualRefreshPreloadJob?.join() ?: return
}
