/*
 * Holds display strings for one port row, as the mapper builds them.
 */
package com.example.a5s.ui.main

data class Fd300LfpPortRowUiState(
    val label: String,
    val voltageText: String,
    val currentText: String,
    val powerText: String
)
