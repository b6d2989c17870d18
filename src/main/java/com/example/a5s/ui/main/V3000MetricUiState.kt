/*
 * Text for one metric, each field defaulting to MAIN_UI_PLACEHOLDER; secondaryText may also be
 * null, rawPower defaults to null.
 */
package com.example.a5s.ui.main

data class V3000MetricUiState(
    val powerText: String = MAIN_UI_PLACEHOLDER,
    val voltageText: String = MAIN_UI_PLACEHOLDER,
    val secondaryText: String? = MAIN_UI_PLACEHOLDER,
    val temperatureText: String = MAIN_UI_PLACEHOLDER,
    val rawPower: Double? = null
)
