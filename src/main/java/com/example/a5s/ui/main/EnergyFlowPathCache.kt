/*
 * Keeps a Compose path together with a platform PathMeasure and its precomputed length.
 */
package com.example.a5s.ui.main

import android.graphics.PathMeasure

import androidx.compose.ui.graphics.Path

internal data class EnergyFlowPathCache(
    val path: Path,
    val measure: PathMeasure,
    val length: Float
)
