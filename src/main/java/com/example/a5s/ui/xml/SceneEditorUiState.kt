/*
 * Immutable snapshot of the scene editor screen: the initial scene, the draft being edited,
 * loading and save flags, a status message, error texts keyed by field, and the selected devices.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.DeviceInfo

data class SceneEditorUiState(
    val mode: SceneEditorMode = SceneEditorMode.CREATE,
    val initialScene: AutomationScene = AutomationScene(),
    val draft: AutomationScene = AutomationScene(),
    val loading: Boolean = false,
    val saving: Boolean = false,
    val canSave: Boolean = false,
    val dirty: Boolean = false,
    val showDelete: Boolean = false,
    val status: String = "",
    val fieldErrors: Map<String, String> = emptyMap(),
    val selectedDevices: List<DeviceInfo> = emptyList()
)
