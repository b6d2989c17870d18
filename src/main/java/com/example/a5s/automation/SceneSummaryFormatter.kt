/*
 * Orders actions by sort, drops blank descriptions, then joins the first maxVisible with " · " and
 * appends a count of the rest.
 */
package com.example.a5s.automation

object SceneSummaryFormatter {
    fun actions(actions: List<AutomationAction>, maxVisible: Int = 2): String {
        if (actions.isEmpty()) return ""
        val descriptions = actions
            .sortedBy { it.sort }
            .map { AutomationSummaryFormatter.action(it) }
            .filter { it.isNotBlank() }
        if (descriptions.isEmpty()) return ""
        val visible = descriptions.take(maxVisible).joinToString(" · ")
        val remaining = descriptions.size - maxVisible
        // With five descriptions and maxVisible 2, remaining is 3, so the result is "a · b +3".
        return if (remaining > 0) "$visible +$remaining" else visible
    }
}
