/*
 * Pairs a settings item with its sort order and insertion index.
 */
package com.example.a5s.ui.main

internal data class RankedSettingsItem(
    val item: SettingsItem,
    val sortOrder: Int,
    val insertionIndex: Int
)
