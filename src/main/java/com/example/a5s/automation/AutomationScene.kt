/*
 * Serializable record of a scene's identity, display fields and actions. primaryAction returns the
 * first action, or null when there are no actions.
 */
package com.example.a5s.automation

import java.io.Serializable

data class AutomationScene(
    val id: Long? = null,
    val sceneId: String = "",
    val familyId: String? = null,
    val name: String = "",
    val icon: String? = null,
    val actions: List<AutomationAction> = emptyList(),
    val actionSummary: String = "",
    val isCommon: Boolean = false
) : Serializable {
    val primaryAction: AutomationAction?
        get() = actions.firstOrNull()
}
