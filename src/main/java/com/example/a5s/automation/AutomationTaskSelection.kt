/*
 * Pairs a chosen device and action with the value to send, keeping the raw value and its display
 * label side by side.
 */
package com.example.a5s.automation

import com.example.a5s.iot.model.Device

data class AutomationTaskSelection(
    val device: Device,
    val action: AutomationActionOption,
    val valueRaw: String,
    val valueLabel: String
) {
    fun summary(): String {
        // Uses the label rather than valueRaw, so the text stays readable.
        return "${device.name} | ${action.name} = $valueLabel"
    }
}
