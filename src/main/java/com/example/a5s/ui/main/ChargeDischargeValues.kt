/*
 * Holds a lower and upper limit as floats and is visible only within this file.
 */
package com.example.a5s.ui.main

private data class ChargeDischargeValues(
    val lower: Float,
    val upper: Float
)
