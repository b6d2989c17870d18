/*
 * Maps dashboard color roles onto the current FiveSTheme palette, so dashboard composables share
 * one set of color lookups.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.example.a5s.ui.theme.FiveSTheme

internal object DashboardColors {
    val bg: Color
        @Composable get() = FiveSTheme.colors.background

    val card: Color
        @Composable get() = FiveSTheme.colors.cardBackground

    val CardMuted: Color
        @Composable get() = FiveSTheme.colors.surfaceVariant

    val textPrimary: Color
        @Composable get() = FiveSTheme.colors.textPrimary

    val textSecondary: Color
        @Composable get() = FiveSTheme.colors.textSecondary

    val accentGreen: Color
        @Composable get() = FiveSTheme.colors.charging

    val accentOrange: Color
        @Composable get() = FiveSTheme.colors.outputPower

    val Track: Color
        @Composable get() = FiveSTheme.colors.divider

    val line: Color
        @Composable get() = FiveSTheme.colors.border

    val danger: Color
        @Composable get() = FiveSTheme.colors.fault
}
