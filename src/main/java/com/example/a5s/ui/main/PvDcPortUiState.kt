/*
 * Holds one PV DC port for display: its index, its title and its list of metric rows.
 */
package com.example.a5s.ui.main

data class PvDcPortUiState(
    val index: Int,
    val title: String,
    val metrics: List<PvDcMetricUiState>,
)
