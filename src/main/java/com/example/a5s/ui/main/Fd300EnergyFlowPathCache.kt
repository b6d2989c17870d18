package com.example.a5s.ui.main

import android.graphics.PathMeasure
import androidx.compose.ui.graphics.Path

/** A flow line path together with its [PathMeasure] and total length. */
internal data class Fd300EnergyFlowPathCache(
    val path: Path,
    val measure: PathMeasure,
    val length: Float,
)
