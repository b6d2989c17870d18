/*
 * A labelled voltage range given by its minimum and maximum bounds.
 */
package com.example.a5s.ui.main

data class ECharger1200VoltageTier(
    val label: String,
    val minVoltage: Double,
    val maxVoltage: Double
)
