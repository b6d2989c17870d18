/*
 * One row of showAutomationChoiceDialog: label, selected and destructive flags.
 */
package com.example.a5s.ui.xml

data class AutomationChoiceItem(
    val title: String,
    val selected: Boolean = false,
    val destructive: Boolean = false
)
