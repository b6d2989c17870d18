/*
 * One device label with translations keyed by string; every field defaults to empty.
 */
package com.example.a5s.i18n

data class DeviceLabelEntry(
    val kind: String = "",
    val code: String = "",
    val value: String = "",
    val translations: Map<String, String> = emptyMap(),
    val note: String = "",
    val source: String = ""
)
