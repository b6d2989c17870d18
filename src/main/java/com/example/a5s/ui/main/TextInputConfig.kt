/*
 * Optional numeric bounds, step and suffix for a text input.
 */
package com.example.a5s.ui.main

data class TextInputConfig(
    val min: Float? = null,
    val max: Float? = null,
    val step: Float? = null,
    val suffix: String = "",
    val textMode: Boolean = false,
)
