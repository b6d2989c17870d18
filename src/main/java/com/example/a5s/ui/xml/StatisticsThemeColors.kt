/*
 * Maps the statistics screen's color roles onto the current FiveSTheme palette through composable
 * getters, so each read resolves against the theme active at the call site. Some roles also branch
 * on the system dark-mode setting.
 */
package com.example.a5s.ui.xml

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.a5s.ui.theme.FiveSTheme

internal object StatisticsThemeColors {
    /**
     * Role names do not match palette names one to one: surface reads cardBackground, while
     * surfaceRaised reads surface.
     */
    val surface: Color
        @Composable get() = FiveSTheme.colors.cardBackground

    val surfaceVariant: Color
        @Composable get() = FiveSTheme.colors.surfaceVariant

    val surfaceRaised: Color
        @Composable get() = FiveSTheme.colors.surface

    val border: Color
        @Composable get() = FiveSTheme.colors.border

    /**
     * In dark mode the frame border is fully transparent and alpha is ignored; in light mode alpha
     * replaces the border's own alpha, e.g. 0.4f gives the border at 40% opacity.
     */
    @Composable
    fun frameBorder(alpha: Float): Color =
        if (isSystemInDarkTheme()) Color.Transparent else FiveSTheme.colors.border.copy(alpha = alpha)

    val divider: Color
        @Composable get() = FiveSTheme.colors.divider

    val primary: Color
        @Composable get() = FiveSTheme.colors.primary

    val primaryContainer: Color
        @Composable get() = FiveSTheme.colors.primaryContainer

    val onPrimary: Color
        @Composable get() = FiveSTheme.colors.onPrimary

    /**
     * Idle chips use surfaceVariant in dark mode but the border color in light mode.
     */
    val selectableChipIdle: Color
        @Composable get() = if (isSystemInDarkTheme()) {
            FiveSTheme.colors.surfaceVariant
        } else {
            FiveSTheme.colors.border
        }
}
