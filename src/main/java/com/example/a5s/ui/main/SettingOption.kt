package com.example.a5s.ui.main

/** One selectable option of a setting: the label shown and the raw value written to the device. */
data class SettingOption(
    val label: String,
    val value: String
)
