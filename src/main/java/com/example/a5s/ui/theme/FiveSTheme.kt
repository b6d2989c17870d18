/*
 * Exposes the FiveSColors palette provided by LocalFiveSColors at the current composition point.
 */
package com.example.a5s.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object FiveSTheme {
    val colors: FiveSColors
        @Composable
        @ReadOnlyComposable
        get() = LocalFiveSColors.current
}
