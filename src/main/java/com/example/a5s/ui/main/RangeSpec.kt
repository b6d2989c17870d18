/*
 * Holds the bounds and step of a float range, plus an optional display suffix.
 */
package com.example.a5s.ui.main

internal data class RangeSpec(
    val min: Float,
    val max: Float,
    val step: Float,
    val suffix: String = ""
)
