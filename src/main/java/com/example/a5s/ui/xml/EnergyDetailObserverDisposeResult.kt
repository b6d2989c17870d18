/*
 * Cleanup that removes the given lifecycle observer from the host activity when the effect is
 * disposed; a null activity makes it do nothing.
 */
package com.example.a5s.ui.xml

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

internal class EnergyDetailObserverDisposeResult(
    private val hostActivity: DeviceStatisticsActivity?,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        hostActivity?.lifecycle?.removeObserver(observer)
    }
}
