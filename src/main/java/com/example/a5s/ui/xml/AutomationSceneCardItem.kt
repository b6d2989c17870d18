/*
 * Wraps a scene as a list card keyed by its non-blank sceneId, else its id, else its trimmed name.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationScene

/**列表卡片：情景模式。*/
data class AutomationSceneCardItem(val scene: AutomationScene) : AutomationCardItem {
    override val stableKey: String =
        scene.sceneId?.takeIf { it.isNotBlank() }?.let { "scene:$it" }
            ?: scene.id?.let { "scene_id:$it" }
            ?: "scene:${scene.name.trim()}"
}
