/*
 * Groups a settings screen's title, its sections and optional charge/discharge limit state.
 */
package com.example.a5s.ui.main

data class SettingsUiState(
    val title: String,
    val sections: List<SettingsSection>,
    val chargeDischargeLimits: ChargeDischargeLimitUiState? = null,
)
