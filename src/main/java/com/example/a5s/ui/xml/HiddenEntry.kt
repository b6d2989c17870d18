/*
 * Holds a text label together with a no-argument restore callback.
 */
package com.example.a5s.ui.xml

internal data class HiddenEntry(val label: String, val restore: () -> Unit)
