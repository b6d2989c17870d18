/*
 * Cleanup run when the statistics screen's effect is disposed. It removes the lifecycle observer
 * from the host activity, if there is one, and then saves the current scroll offset to
 * DeviceStatisticsScrollSession, even when the host is null.
 */
package com.example.a5s.ui.xml

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

internal class DeviceStatisticsScreenDisposeResult(
    private val hostActivity: DeviceStatisticsActivity?,
    private val observer: LifecycleEventObserver,
    private val screenScrollState: ScrollState
) : DisposableEffectResult {
    override fun dispose() {
        hostActivity?.lifecycle?.removeObserver(observer)
        DeviceStatisticsScrollSession.save(screenScrollState.value)
    }
}
