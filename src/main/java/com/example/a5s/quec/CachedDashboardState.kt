/*
 * Dashboard state tagged with its product key, device key and update time.
 */
package com.example.a5s.quec

import com.example.a5s.ui.main.DashboardUiState

internal data class CachedDashboardState(
    val productKey: String,
    val deviceKey: String,
    val updatedAtMillis: Long,
    val state: DashboardUiState
)
