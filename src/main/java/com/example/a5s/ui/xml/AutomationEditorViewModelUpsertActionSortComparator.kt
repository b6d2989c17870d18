package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationAction

/**
 * Orders actions by their sort index.
 */
class AutomationEditorViewModelUpsertActionSortComparator : Comparator<AutomationAction> {
    /**
     * Equal sort values compare as 0, so a stable sort keeps their order.
     */
    override fun compare(a: AutomationAction, b: AutomationAction): Int = compareValues(a.sort, b.sort)
}
