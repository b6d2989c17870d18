/*
 * Names the two screens the settings UI can show: main and laboratory.
 */
package com.example.a5s.ui.main

enum class SettingsScreenMode {
    Main,
    Laboratory
}
