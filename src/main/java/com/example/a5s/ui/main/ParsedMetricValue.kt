/*
 * Holds a nullable number with its unit, decimal count and a flag for keeping trailing zeros.
 */
package com.example.a5s.ui.main

internal data class ParsedMetricValue(
    val number: Float?,
    val unit: String,
    val decimals: Int,
    val preserveTrailingZero: Boolean
)
