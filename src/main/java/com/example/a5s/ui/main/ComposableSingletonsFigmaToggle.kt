/*
 * Stores one toggle-thumb progress indicator lambda, tinted accent orange, built once and reused
 * on every access.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsFigmaToggleKt {
    internal val progressIndicatorThumb: @Composable (() -> Unit) = { ToggleThumbProgressIndicator(tint = DashboardColors.accentOrange) }
}
