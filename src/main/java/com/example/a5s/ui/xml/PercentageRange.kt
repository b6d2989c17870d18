/*
 * Holds a percentage minimum, maximum and step size as doubles.
 */
package com.example.a5s.ui.xml

internal data class PercentageRange(
    val min: Double,
    val max: Double,
    val step: Double
)
