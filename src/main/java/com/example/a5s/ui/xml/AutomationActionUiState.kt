/*
 * Immutable screen state published by AutomationActionViewModel: the action draft under edit, the
 * devices, scenes and properties it is edited against, and the flags and texts derived from it.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.AutomationValueOption
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta

/**
 * confirmEnabled and summary are recomputed from draft by the view model's refreshState. The
 * default draft is a device-property action with sort 1.
 */
data class AutomationActionUiState(
    val loading: Boolean = false,
    val status: String = "",
    val allowAdvancedActionTypes: Boolean = false,
    val useGenericTslForActionProperties: Boolean = false,
    val devices: List<DeviceInfo> = emptyList(),
    val scenes: List<AutomationScene> = emptyList(),
    val properties: List<DevicePropertyMeta> = emptyList(),
    val targetValueOptions: List<AutomationValueOption> = emptyList(),
    val switchProperty: DevicePropertyMeta? = null,
    val draft: AutomationAction = defaultPropertyAction(),
    val confirmEnabled: Boolean = false,
    val summary: String = ""
)
