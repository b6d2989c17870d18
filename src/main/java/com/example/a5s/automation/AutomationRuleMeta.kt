/*
 * Holds one automation rule's stored settings: trigger kind and type, schedule values kept as
 * text, target device and chosen action, plus an update time in epoch milliseconds.
 */
package com.example.a5s.automation

/**
 * updatedAt is taken from the clock only when built without it; copy() keeps the old value unless
 * one is passed.
 */
data class AutomationRuleMeta(
    val ruleId: String,
    val name: String,
    val triggerKind: AutomationTriggerKind = AutomationTriggerKind.TIMER,
    val triggerType: String = AutomationType.ONCE.apiValue,
    val timeText: String = "12:00:00",
    val delaySecondsText: String = "60",
    val dayOfWeekText: String = "1,2,3,4,5",
    val taskDeviceName: String = "",
    val taskDeviceKey: String = "",
    val taskProductKey: String = "",
    val actionCode: String = "",
    val actionName: String = "",
    val actionDataType: String = "",
    val actionValueRaw: String = "",
    val actionValueLabel: String = "",
    val updatedAt: Long = System.currentTimeMillis()
)
