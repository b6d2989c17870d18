package com.example.a5s.ui.main

/** Encapsulates corner coordinates and corner radius for the Fd300 energy flow lines. */
internal data class Spec(
    val startX: Float,
    val startY: Float,
    val cornerX: Float,
    val cornerY: Float,
    val endX: Float,
    val endY: Float,
    val cornerRadius: Float
)
