/*
 * Display texts for one charger reading, each defaulting to the shared placeholder, plus an
 * optional raw power value.
 */
package com.example.a5s.ui.main

data class ECharger1200MetricUiState(
    val powerText: String = MAIN_UI_PLACEHOLDER,
    val voltageText: String = MAIN_UI_PLACEHOLDER,
    val currentText: String = MAIN_UI_PLACEHOLDER,
    val temperatureText: String = MAIN_UI_PLACEHOLDER,
    val rawPower: Double? = null
)
