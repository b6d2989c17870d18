/*
 * Holds the DC input detail state: screen and header titles, total power text, port rows, summary
 * metrics and chart samples.
 */
package com.example.a5s.ui.main

/**
 * Callers must supply title and ports.
 */
data class PvDcDetailUiState(
    val title: String,
    val kind: EnergyDetailKind = EnergyDetailKind.PvDcInput,
    val screenTitle: String = ENERGY_SCREEN_TITLE_PV_DC,
    val headerTitle: String = ENERGY_HEADER_TITLE_PV_DC_INPUT,
    val totalPowerText: String = MAIN_UI_PLACEHOLDER,
    val ports: List<PvDcPortUiState>,
    val summaryMetrics: List<PvDcMetricUiState> = emptyList(),
    val chartSamples: List<Float> = emptyList()
)
