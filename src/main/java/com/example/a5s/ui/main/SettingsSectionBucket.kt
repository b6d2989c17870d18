/*
 * Enumerates six internal section categories; declaration order fixes each ordinal.
 */
package com.example.a5s.ui.main

internal enum class SettingsSectionBucket {
    General,
    Input,
    Output,
    Standby,
    Other,
    Laboratory
}
