/*
 * Tells whether an automation is started by a timer or by a device.
 */
package com.example.a5s.automation

enum class AutomationTriggerKind {
    TIMER,
    DEVICE
}
