/*
 * Start, corner and end points of a bent line, plus the corner radius.
 */
package com.example.a5s.ui.main

data class EnergyLineSpec(
    val startX: Float,
    val startY: Float,
    val cornerX: Float,
    val cornerY: Float,
    val endX: Float,
    val endY: Float,
    val cornerRadius: Float,
)
