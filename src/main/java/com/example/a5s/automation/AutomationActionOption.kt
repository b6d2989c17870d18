/*
 * Describes an action target property; supportsPresetValues reparses specsJson on every read.
 */
package com.example.a5s.automation

data class AutomationActionOption(
    val code: String,
    val name: String,
    val dataType: String,
    val specsJson: String?
) {
    val supportsPresetValues: Boolean
        get() = parseValueOptions(specsJson).isNotEmpty()
}
