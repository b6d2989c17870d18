/*
 * Chooses how a setting is edited: not at all, from an option list, by text input or by slider.
 */
package com.example.a5s.ui.main

sealed class SettingEditor {
    /**
     * Default editor for SettingsItem.Value.
     */
    data object None : SettingEditor()
    data class Options(
        val options: List<SettingOption>
    ) : SettingEditor()

    data class TextInput(
        val config: TextInputConfig
    ) : SettingEditor()

    data class Slider(
        val config: SliderConfig
    ) : SettingEditor()
}
