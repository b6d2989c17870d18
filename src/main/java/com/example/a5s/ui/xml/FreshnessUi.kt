/*
 * Pairs a freshness label's text with its color value.
 */
package com.example.a5s.ui.xml

internal data class FreshnessUi(
    val text: String,
    val color: Int,
)
