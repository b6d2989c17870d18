/*
 * Orders automation conditions by ascending sort value using compareValues.
 */
package com.example.a5s.quec

import com.example.a5s.automation.AutomationCondition

internal class MapDetailConditionComparator<T> : Comparator<AutomationCondition> {
    override fun compare(a: AutomationCondition, b: AutomationCondition) = compareValues(a.sort, b.sort)
}
