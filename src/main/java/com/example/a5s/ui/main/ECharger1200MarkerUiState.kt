/*
 * Holds one dashboard marker's label, value text, progress position and status accent.
 */
package com.example.a5s.ui.main

data class ECharger1200MarkerUiState(
    val label: String,
    val valueText: String,
    val progress: Float,
    val accent: ECharger1200BatteryStatus
)
