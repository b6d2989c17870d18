/*
 * Holds one automation action: an id, a sort position, a type, and nullable payloads with one
 * field per kind of action, all defaulting to null.
 */
package com.example.a5s.automation

import java.io.Serializable

/**
 * 自动化动作
 */
data class AutomationAction(
    val id: String,
    val sort: Int,
    val type: ActionType,

    val deviceSwitchAction: DeviceSwitchAction? = null,
    val devicePropertyAction: DevicePropertyAction? = null,
    val sceneAction: SceneAction? = null,
    val delayAction: DelayAction? = null
) : Serializable {
    /**
     * Sets only the device payloads and leaves sceneAction and delayAction null.
     */
    constructor(
        id: String,
        sort: Int,
        type: ActionType,
        deviceSwitchAction: DeviceSwitchAction?,
        devicePropertyAction: DevicePropertyAction?
    ) : this(id, sort, type, deviceSwitchAction, devicePropertyAction, null, null)
}
