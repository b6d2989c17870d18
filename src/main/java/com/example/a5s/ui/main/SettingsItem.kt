/*
 * Models one settings row as either a two-state toggle or a value, both sharing a label, an info
 * flag and an optional code.
 */
package com.example.a5s.ui.main

sealed class SettingsItem {
    abstract val label: String
    abstract val showInfo: Boolean
    abstract val code: String?

    data class Toggle(
        override val label: String,
        val checked: Boolean,
        val rawValue: String = "",
        override val showInfo: Boolean = false,
        override val code: String? = null,
        val options: List<SettingOption> = emptyList(),
        val localPreferenceKey: String? = null
    ) : SettingsItem()

    /**
     * Value defaults to empty display and raw strings and SettingEditor.None, so a label alone
     * builds a valid row.
     */
    data class Value(
        override val label: String,
        val displayValue: String = "",
        val rawValue: String = "",
        override val showInfo: Boolean = false,
        override val code: String? = null,
        val editor: SettingEditor = SettingEditor.None
    ) : SettingsItem()
}
