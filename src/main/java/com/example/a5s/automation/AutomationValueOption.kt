/*
 * Pairs the label shown to the user with the raw value it stands for.
 */
package com.example.a5s.automation

data class AutomationValueOption(
    val label: String,
    val rawValue: String
)
