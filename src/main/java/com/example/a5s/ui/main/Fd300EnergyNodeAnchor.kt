/*
 * Stores an Fd300 energy node's icon center as Dp coordinates.
 */
package com.example.a5s.ui.main

import androidx.compose.ui.unit.Dp

internal data class Fd300EnergyNodeAnchor(
    val iconCenterX: Dp,
    val iconCenterY: Dp,
)
