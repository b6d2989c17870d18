/*
 * Groups a list of settings items under a single section title.
 */
package com.example.a5s.ui.main

data class SettingsSection(
    val title: String,
    val items: List<SettingsItem>
)
