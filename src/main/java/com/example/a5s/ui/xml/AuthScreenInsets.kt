/*
 * Lays an auth screen out edge-to-edge under a transparent status bar and pads its root view so
 * content clears the system bars and cutout. Bar icon contrast follows the app's dark-theme
 * setting, and each insets pass adds the current insets to the root's starting padding.
 */
package com.example.a5s.ui.xml

import android.graphics.Color
import android.view.View
import androidx.activity.ComponentActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.example.a5s.ui.theme.AppThemeModeStore
import kotlin.math.max

fun ComponentActivity.applyAuthScreenInsets(
    root: View,
) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.statusBarColor = Color.TRANSPARENT

    val controller = WindowCompat.getInsetsController(window, window.decorView)
    if (controller != null) {
        val isDark = AppThemeModeStore.isDarkTheme(this)
        // Light bar appearance means dark icons, so it is turned on only for a light theme.
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark
    }

    // Read once before the listener is set, so repeated inset passes replace the extra padding
    // instead of stacking it.
    val baseTop = root.paddingTop
    val baseBottom = root.paddingBottom

    ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
        val statusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
        val stableSystemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val displayCutout = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.displayCutout())
        // Largest top inset among status bar, display cutout and system bars
        val stableTopInset = max(statusBarInsets.top, max(displayCutout.top, stableSystemBarInsets.top))
        val stableBottomInset = stableSystemBarInsets.bottom

        view.updatePadding(
            top = baseTop + stableTopInset,
            bottom = baseBottom + stableBottomInset,
        )
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
    // Forces a first insets pass so the padding applies right away.
    ViewCompat.requestApplyInsets(root)
}
