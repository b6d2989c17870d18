/*
 * Holds the display state of one voltage pair, and maps between its start/cutoff roles and the
 * lower/upper or leading/trailing positions according to relation.
 */
package com.example.a5s.ui.main

data class StartStopVoltagePairUiState(
    val sectionTitle: String,
    val startCode: String,
    val cutoffCode: String,
    val startLabel: String,
    val cutoffLabel: String,
    val startRawValue: String,
    val cutoffRawValue: String,
    val startDisplayValue: String,
    val cutoffDisplayValue: String,
    val lowerConfig: SliderConfig,
    val upperConfig: SliderConfig,
    val relation: StartStopVoltageRelation,
) {
    val codes: Set<String> = setOf(startCode, cutoffCode)
    /**
     * With StartAboveCutoff the cutoff code is the lower one; otherwise start is lower.
     */
    val lowerCode: String get() = semanticValue(startCode, cutoffCode)
    val upperCode: String get() = semanticValue(cutoffCode, startCode)
    val lowerRawValue: String get() = semanticValue(startRawValue, cutoffRawValue)
    val upperRawValue: String get() = semanticValue(cutoffRawValue, startRawValue)
    /**
     * Leading and trailing always match lower and upper, since both pick cutoff first under
     * StartAboveCutoff.
     */
    val leadingLabel: String get() = displayValue(startLabel, cutoffLabel)
    val trailingLabel: String get() = displayValue(cutoffLabel, startLabel)

    /**
     * This reverses the lower/upper mapping: StartAboveCutoff with lower 3 and upper 5 gives start
     * 5.
     */
    fun <T> startValue(lowerValue: T, upperValue: T): T = semanticValue(lowerValue, upperValue)

    fun <T> cutoffValue(lowerValue: T, upperValue: T): T = semanticValue(upperValue, lowerValue)

    fun <T> leadingValue(startValue: T, cutoffValue: T): T = displayValue(startValue, cutoffValue)

    fun <T> trailingValue(startValue: T, cutoffValue: T): T = displayValue(cutoffValue, startValue)

    /**
     * Both helpers return their second argument only for StartAboveCutoff.
     */
    private fun <T> semanticValue(lowerValue: T, upperValue: T): T {
        return if (relation == StartStopVoltageRelation.StartAboveCutoff) upperValue else lowerValue
    }

    private fun <T> displayValue(startValue: T, cutoffValue: T): T {
        return if (relation == StartStopVoltageRelation.StartAboveCutoff) cutoffValue else startValue
    }
}
