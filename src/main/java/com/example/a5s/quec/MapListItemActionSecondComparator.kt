/*
 * Sorts SDK list-item action models in ascending order of sort, using compareValues.
 */
package com.example.a5s.quec

import com.galrenex.sdk.automate.api.model.QuecAutoListItemActionModel

internal class MapListItemActionSecondComparator<T> : Comparator<QuecAutoListItemActionModel> {
    override fun compare(a: QuecAutoListItemActionModel, b: QuecAutoListItemActionModel) = compareValues(a.sort, b.sort)
}
