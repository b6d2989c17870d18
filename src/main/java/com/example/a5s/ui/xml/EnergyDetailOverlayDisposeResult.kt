/*
 * On dispose, turns portrait detail mode off on the host activity, and does nothing if there is no
 * host.
 */
package com.example.a5s.ui.xml

import androidx.compose.runtime.DisposableEffectResult

internal class EnergyDetailOverlayDisposeResult(
    private val hostActivity: DeviceStatisticsActivity?
) : DisposableEffectResult {
    override fun dispose() {
        hostActivity?.setPortraitDetailMode(false)
    }
}
