/*
 * Compares two conditions by their sort values in ascending order using compareValues; equal
 * values give zero.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationCondition

/**
 * Orders conditions by their sort index.
 */
class AutomationEditorViewModelMoveConditionSortComparator : Comparator<AutomationCondition> {
    override fun compare(a: AutomationCondition, b: AutomationCondition): Int = compareValues(a.sort, b.sort)
}
