/*
 * Battery display text, optional percent and freshness state for one reading.
 */
package com.example.a5s.ui.xml

internal data class BatteryUi(
    val displayText: String,
    val percent: Int?,
    val isFresh: Boolean,
    val freshness: FreshnessUi
)
