/*
 * Carries one rule's id, texts, enabled flag and device fields; every value must be supplied, as
 * none has a default.
 */
package com.example.a5s.automation

data class AutomationRuleUi(
    val ruleId: String,
    val title: String,
    val scheduleText: String,
    val detailText: String,
    val enabled: Boolean,
    val deviceName: String,
    val productKey: String,
    val deviceKey: String
)
