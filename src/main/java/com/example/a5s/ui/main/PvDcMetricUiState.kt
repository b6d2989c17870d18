/*
 * Holds one PV DC metric row for display: its label, formatted value and code string.
 */
package com.example.a5s.ui.main

data class PvDcMetricUiState(
    val label: String,
    val value: String,
    val code: String,
)
