/*
 * Copies the scene with every action localized; the summary is rebuilt from those actions, or kept
 * as is when there are none.
 */
package com.example.a5s.automation

import android.content.Context

fun AutomationScene.localized(context: Context): AutomationScene {
    val localizedActions = actions.map { it.localized(context) }
    return copy(
        actions = localizedActions,
        actionSummary = if (localizedActions.isNotEmpty()) SceneSummaryFormatter.actions(localizedActions) else actionSummary
    )
}
