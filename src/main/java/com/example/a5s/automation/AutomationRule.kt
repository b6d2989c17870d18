/*
 * Immutable, serializable description of one automation rule: its conditions, actions, match type,
 * summaries and optional precondition. The first condition and action act as the primary ones,
 * read through the getters and replaced by withCondition and withAction, which return changed
 * copies.
 */
package com.example.a5s.automation

import java.io.Serializable

data class AutomationRule(
    val id: Long? = null,
    val familyId: String? = null,
    val name: String = "",
    val enabled: Boolean = true,
    val conditionMatchType: ConditionMatchType = ConditionMatchType.ALL,
    val conditions: List<AutomationCondition> = emptyList(),
    val actions: List<AutomationAction> = emptyList(),
    val conditionSummary: String = "",
    val actionSummary: String = "",
    val lastExecutionText: String? = null,
    val precondition: AutomationPrecondition? = null
) : Serializable {
    /**
     * Null when conditions is empty; evaluated again on each access.
     */
    val primaryCondition: AutomationCondition? get() = conditions.firstOrNull()
    val primaryAction: AutomationAction? get() = actions.firstOrNull()

    // Replaces the first condition, keeping its id and sort.
    fun withCondition(condition: AutomationCondition): AutomationRule {
        // An empty list takes the condition unchanged, including its own id and sort.
        val updatedConditions = if (conditions.isEmpty()) listOf(condition) else conditions.mapIndexed { index, oldCondition ->
            if (index == 0) condition.copy(id = oldCondition.id, sort = oldCondition.sort) else oldCondition
        }
        return copy(conditions = updatedConditions)
    }

    // Replaces the first action, keeping its id and sort.
    fun withAction(action: AutomationAction): AutomationRule {
        // Same rule as withCondition; the receiver itself is never modified.
        val updatedActions = if (actions.isEmpty()) listOf(action) else actions.mapIndexed { index, oldAction ->
            if (index == 0) action.copy(id = oldAction.id, sort = oldAction.sort) else oldAction
        }
        return copy(actions = updatedActions)
    }
}
