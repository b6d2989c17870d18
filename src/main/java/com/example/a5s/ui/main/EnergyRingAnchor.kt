/*
 * A ring described by its center point and its radius.
 */
package com.example.a5s.ui.main

data class EnergyRingAnchor(
    val centerX: Float,
    val centerY: Float,
    val radius: Float,
)
