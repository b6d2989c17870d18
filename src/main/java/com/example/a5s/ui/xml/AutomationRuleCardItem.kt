/*
 * Wraps a rule as a list card keyed by its id, or by its trimmed name when id is null.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationRule

/**列表卡片：自动化规则。*/
data class AutomationRuleCardItem(val rule: AutomationRule) : AutomationCardItem {
    override val stableKey: String =
        rule.id?.let { "automation:$it" } ?: "automation:${rule.name.trim()}"
}
