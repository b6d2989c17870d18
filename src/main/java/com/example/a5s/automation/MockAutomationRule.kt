/*
 * Plain rule record tying a timer trigger and an action JSON string to one device key.
 */
package com.example.a5s.automation

data class MockAutomationRule(
    val ruleId: String,
    val productKey: String,
    val deviceKey: String,
    val enabled: Boolean,
    val trigger: AutomationTimerTrigger,
    val actionJson: String
)
