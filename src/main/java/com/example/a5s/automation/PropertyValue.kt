/*
 * Sealed serializable base for property values, giving display text and raw text.
 */
package com.example.a5s.automation

import java.io.Serializable

sealed interface PropertyValue : Serializable {
    fun asDisplayText(unit: String? = null): String
    fun asRawValue(): String
}
