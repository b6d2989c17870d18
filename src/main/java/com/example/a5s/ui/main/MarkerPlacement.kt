/*
 * Bundles a marker with its start, elbow and end offsets, label coordinates and a flag for the
 * right side.
 */
package com.example.a5s.ui.main

import androidx.compose.ui.geometry.Offset

internal data class MarkerPlacement(
    val marker: ECharger1200MarkerUiState,
    val start: Offset,
    val elbow: Offset,
    val end: Offset,
    val labelX: Float,
    val labelY: Float,
    val sideRight: Boolean
)
