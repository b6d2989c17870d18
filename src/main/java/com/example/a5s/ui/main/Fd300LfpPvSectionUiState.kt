/*
 * Holds six preformatted strings for a PV section; each defaults to MAIN_UI_PLACEHOLDER, so a
 * freshly constructed state shows placeholders everywhere.
 */
package com.example.a5s.ui.main

data class Fd300LfpPvSectionUiState(
    val totalPowerText: String = MAIN_UI_PLACEHOLDER,
    val voltageText: String = MAIN_UI_PLACEHOLDER,
    val currentText: String = MAIN_UI_PLACEHOLDER,
    val totalEnergyText: String = MAIN_UI_PLACEHOLDER,
    val co2Text: String = MAIN_UI_PLACEHOLDER,
    val earningText: String = MAIN_UI_PLACEHOLDER
)
