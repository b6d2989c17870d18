/*
 * Holds the DC output detail texts: total power, voltage, current, this energy and total energy.
 */
package com.example.a5s.ui.main

/**
 * Every field defaults to MAIN_UI_PLACEHOLDER.
 */
data class Fd300LfpDcOutputSectionUiState(
    val totalPowerText: String = MAIN_UI_PLACEHOLDER,
    val voltageText: String = MAIN_UI_PLACEHOLDER,
    val currentText: String = MAIN_UI_PLACEHOLDER,
    val thisEnergyText: String = MAIN_UI_PLACEHOLDER,
    val totalEnergyText: String = MAIN_UI_PLACEHOLDER
)
