/*
 * A node circle, by centre and radius, from whose rim an energy line starts.
 */
package com.example.a5s.ui.main

data class EnergyLineNode(
    val centerX: Float,
    val centerY: Float,
    val radius: Float
)
