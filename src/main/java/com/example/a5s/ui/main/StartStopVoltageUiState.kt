/*
 * Groups one screen's voltage pairs with a shared title, help text and invalid text.
 */
package com.example.a5s.ui.main

data class StartStopVoltageUiState(
    val title: String,
    val pairs: List<StartStopVoltagePairUiState>,
    val helpText: String,
    val invalidText: String,
) {
    val allCodes: Set<String> get() = pairs.flatMap { it.codes }.toSet()
}
