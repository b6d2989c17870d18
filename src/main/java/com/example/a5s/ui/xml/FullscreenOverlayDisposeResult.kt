/*
 * On dispose, takes the host activity out of statistics landscape mode with
 * applyStatisticsLandscapeMode(false); a null host is skipped.
 */
package com.example.a5s.ui.xml

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

internal class FullscreenOverlayDisposeResult(
    private val hostActivity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        hostActivity?.applyStatisticsLandscapeMode(false)
    }
}
