/*
 * Carries the labels, codes, raw and display values, slider settings and texts for a lower/upper
 * limit pair.
 */
package com.example.a5s.ui.main

data class ChargeDischargeLimitUiState(
    val title: String,
    val lowerLabel: String,
    val upperLabel: String,
    val lowerCode: String,
    val upperCode: String,
    val lowerRawValue: String,
    val upperRawValue: String,
    val lowerDisplayValue: String,
    val upperDisplayValue: String,
    val lowerConfig: SliderConfig,
    val upperConfig: SliderConfig,
    val lowerRecommendedText: String,
    val upperRecommendedText: String,
    val helpText: String,
    val invalidText: String
) {
    /**
     * Body property, so it is left out of equals, hashCode and toString; for example, display
     * values "20" and "90" give "20 / 90".
     */
    val displayValue = listOf(lowerDisplayValue, upperDisplayValue).joinToString(" / ")
    /**
     * As a set, equal lower and upper codes collapse into one entry.
     */
    val codes = setOf(lowerCode, upperCode)
}
