package com.example.a5s.ui.xml

import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.DelayAction
import com.example.a5s.automation.DevicePropertyAction
import com.example.a5s.automation.SceneAction

/**
 * The id is derived from sort, so sort 3 gives "action_3"; two drafts with the same sort share an
 * id.
 */
internal fun defaultPropertyAction(sort: Int = 1): AutomationAction {
    return AutomationAction(
        id = "action_$sort",
        sort = sort,
        type = ActionType.DEVICE_PROPERTY,
        devicePropertyAction = DevicePropertyAction()
    )
}

/**
 * With no scene, the scene id and name are empty strings and the icon is null.
 */
internal fun defaultSceneAction(sort: Int = 1, scene: AutomationScene? = null): AutomationAction {
    return AutomationAction(
        id = "action_$sort",
        sort = sort,
        type = ActionType.SCENE,
        sceneAction = SceneAction(
            scene?.sceneId ?: "",
            scene?.name ?: "",
            scene?.icon
        )
    )
}

/**
 * New delay actions start at 5 seconds.
 */
internal fun defaultDelayAction(sort: Int = 1): AutomationAction {
    return AutomationAction(
        id = "action_$sort",
        sort = sort,
        type = ActionType.DELAY,
        delayAction = DelayAction(delaySeconds = 5)
    )
}

internal val ACTION_EXCLUDED_PROPERTY_CODES = setOf("battery_percentage", "high_frequency_reporting", "user_operation")
