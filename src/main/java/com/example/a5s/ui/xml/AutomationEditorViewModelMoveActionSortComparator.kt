package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationAction

/**
 * Orders actions by their sort index.
 */
class AutomationEditorViewModelMoveActionSortComparator : Comparator<AutomationAction> {
    /**
     * Ties return 0, so a stable sort keeps equal-sort actions in order.
     */
    override fun compare(a: AutomationAction, b: AutomationAction): Int = compareValues(a.sort, b.sort)
}
