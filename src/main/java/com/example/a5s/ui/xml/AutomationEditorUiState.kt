package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationRule
import com.example.a5s.automation.DeviceInfo

/**
 * The UI state of the automation editor.
 */
data class AutomationEditorUiState(
    val mode: AutomationEditorMode = AutomationEditorMode.CREATE,
    /** The rule the editor was opened with. */
    val initialRule: AutomationRule = AutomationRule(),
    /** The working copy being edited. */
    val draft: AutomationRule = AutomationRule(),
    val loading: Boolean = false,
    val saving: Boolean = false,
    /** True while the draft is being tested. */
    val testing: Boolean = false,
    val canSave: Boolean = false,
    val dirty: Boolean = false,
    val showDelete: Boolean = false,
    /** One-line status message, or empty. Field-level errors live in [fieldErrors]. */
    val status: String = "",
    val fieldErrors: Map<String, String> = emptyMap(),
    /** Devices selected for the trigger conditions. */
    val selectedTriggerDevices: List<DeviceInfo> = emptyList(),
    /** Devices selected for the actions. */
    val selectedActionDevices: List<DeviceInfo> = emptyList(),
)
