/*
 * Supplies box-scoped content that draws the outlined settings icon at 20 dp, tinted with
 * DashboardColors.textPrimary.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The null content description marks the icon as decorative, so screen readers skip it.
 */
@Suppress("unused")
var dashboardSettingsIcon: @Composable BoxScope.() -> Unit = {
  Icon(Icons.Outlined.Settings, null, Modifier.size(20.dp), DashboardColors.textPrimary)
}
