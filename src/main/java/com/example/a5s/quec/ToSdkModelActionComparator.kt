/*
 * Orders automation actions by their sort field, ascending, via compareValues.
 */
package com.example.a5s.quec

import com.example.a5s.automation.AutomationAction

internal class ToSdkModelActionComparator<T> : Comparator<AutomationAction> {
    override fun compare(a: AutomationAction, b: AutomationAction) = compareValues(a.sort, b.sort)
}
