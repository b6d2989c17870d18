/*
 * Orders automation conditions by their sort field, ascending, via compareValues.
 */
package com.example.a5s.quec

import com.example.a5s.automation.AutomationCondition

internal class ToSdkModelConditionComparator<T> : Comparator<AutomationCondition> {
    override fun compare(a: AutomationCondition, b: AutomationCondition) = compareValues(a.sort, b.sort)
}
