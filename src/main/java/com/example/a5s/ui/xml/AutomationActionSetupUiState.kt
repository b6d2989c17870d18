/*
 * Immutable state for the automation action setup screen: a loading flag, its rows, and lookup
 * maps for devices, property metadata and values keyed by string pairs.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValue

data class AutomationActionSetupUiState(
    val loading: Boolean = false,
    val rows: List<SetupRow> = emptyList(),
    val deviceMap: Map<String, DeviceInfo> = emptyMap(),
    val propertyMap: Map<String, List<DevicePropertyMeta>> = emptyMap(),
    val valueMap: Map<Pair<String, String>, PropertyValue> = emptyMap(),
)
