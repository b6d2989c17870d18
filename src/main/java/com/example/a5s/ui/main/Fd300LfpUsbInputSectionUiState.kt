/*
 * Pairs a total-power string, defaulting to MAIN_UI_PLACEHOLDER, with port rows that start empty.
 */
package com.example.a5s.ui.main

data class Fd300LfpUsbInputSectionUiState(
    val totalPowerText: String = MAIN_UI_PLACEHOLDER,
    val ports: List<Fd300LfpPortRowUiState> = emptyList()
)
