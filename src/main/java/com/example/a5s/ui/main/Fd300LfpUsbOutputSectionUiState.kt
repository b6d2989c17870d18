/*
 * Mirrors the USB input state: total power starts as the placeholder and there are no port rows
 * until supplied.
 */
package com.example.a5s.ui.main

data class Fd300LfpUsbOutputSectionUiState(
    val totalPowerText: String = MAIN_UI_PLACEHOLDER,
    val ports: List<Fd300LfpPortRowUiState> = emptyList()
)
