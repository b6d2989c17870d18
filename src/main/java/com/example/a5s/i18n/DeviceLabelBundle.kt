/*
 * Groups label entries with their generation source; fields default to empty.
 */
package com.example.a5s.i18n

data class DeviceLabelBundle(
    val generatedFrom: String = "",
    val entries: List<DeviceLabelEntry> = emptyList()
)
