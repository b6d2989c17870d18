/*
 * Holds the immutable screen state for editing one automation condition: the loading flag, status
 * text, device and property choices, the draft being edited, whether confirming is allowed, and a
 * summary.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta

data class AutomationConditionUiState(
    val loading: Boolean = false,
    val status: String = "",
    val devices: List<DeviceInfo> = emptyList(),
    val properties: List<DevicePropertyMeta> = emptyList(),
    val draft: AutomationCondition = defaultTimeAutomationCondition(),
    val confirmEnabled: Boolean = false,
    val summary: String = ""
)
