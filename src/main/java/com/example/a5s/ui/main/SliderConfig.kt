/*
 * Holds the bounds, step size and display options for a settings slider, along with optional
 * discrete choices and helper text.
 */
package com.example.a5s.ui.main

data class SliderConfig(
    val min: Float,
    val max: Float,
    val step: Float,
    val suffix: String = "",
    val options: List<SettingOption> = emptyList(),
    val displayScale: Float = 1f,
    val displayFractionDigits: Int? = null,
    val helperText: String = "",
)
