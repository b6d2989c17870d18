/*
 * Holds the condition-setup screen state: devices keyed by product and device key, their property
 * metadata, per-property drafts keyed by product, device and property code, and flattened rows.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta

data class AutomationConditionSetupUiState(
    val loading: Boolean = false,
    val rows: List<ConditionRow> = emptyList(),
    val devices: List<DeviceInfo> = emptyList(),
    val deviceMap: Map<Pair<String, String>, DeviceInfo> = emptyMap(),
    val propertyMap: Map<Pair<String, String>, List<DevicePropertyMeta>> = emptyMap(),
    val draftMap: Map<Triple<String, String, String>, PropertyConditionDraft> = emptyMap()
)
