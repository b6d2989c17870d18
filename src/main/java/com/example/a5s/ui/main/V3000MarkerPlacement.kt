/*
 * Pairs a marker with its leader-line start, elbow and end points, label coordinates and label
 * side.
 */
package com.example.a5s.ui.main

import androidx.compose.ui.geometry.Offset

private data class V3000MarkerPlacement(
    val marker: ECharger1200MarkerUiState,
    val start: Offset,
    val elbow: Offset,
    val end: Offset,
    val labelX: Float,
    val labelY: Float,
    val sideRight: Boolean
)
