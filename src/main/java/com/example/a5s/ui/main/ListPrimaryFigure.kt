/*
 * Pairs the text to display with an optional percent that may be null.
 */
package com.example.a5s.ui.main

data class ListPrimaryFigure(
    val displayText: String,
    val percent: Int?
)
