/*
 * Icon center as x and y Dp values, private to this file.
 */
package com.example.a5s.ui.main

import androidx.compose.ui.unit.Dp

private data class EnergyNodeAnchor(
    val iconCenterX: Dp,
    val iconCenterY: Dp,
)
