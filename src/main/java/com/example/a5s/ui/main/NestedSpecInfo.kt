/*
 * Requires a code and a name; unit and options default to empty and id defaults to null.
 */
package com.example.a5s.ui.main

internal data class NestedSpecInfo(
    val code: String,
    val name: String,
    val unit: String = "",
    val options: List<SettingOption> = emptyList(),
    val id: Int? = null
)
