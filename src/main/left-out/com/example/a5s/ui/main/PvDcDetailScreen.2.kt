/*
 * Defines immutable UI state for the PV/DC detail page: kind, headline, power text, direction
 * label and colour, metric and port rows, and a power history in whole watts.
 */
package com.example.a5s.ui.main

import androidx.compose.ui.graphics.Color

/**
 * Visual model of "PV/DC detail" page.
 *  
 * 针对 PV/DC 详情页的 UI 模型。
 */
data class PvDcDetailUiState(
    val kind: EnergyDetailKind,
    val headline: String,
    val powerText: String,
    val directionLabel: String,
    val directionColor: Color,
    val primaryMetrics: List<PvDcMetricUiState>,
    /** Only for PV/DC input. */
    val ports: List<PvDcPortUiState>,
    val powerHistoryW: List<Int>,
    val summaryMetrics: List<PvDcMetricUiState>,
)


/**
 * One PV/DC port row: [subtitle] plus its metrics.
 *
 * PV/DC 端口行展示。
 */
data class PvDcPortUiState(val subtitle: String, val metrics: List<PvDcMetricUiState>)


/**
 * One metric row: a label and its value, already formatted as text for display.
 */
data class PvDcMetricUiState(val label: String, val valueText: String)
