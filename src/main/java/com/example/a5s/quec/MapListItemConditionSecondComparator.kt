/*
 * Sorts SDK list-item condition models in ascending order of their sort field.
 */
package com.example.a5s.quec

import com.galrenex.sdk.automate.api.model.QuecAutoListItemConditionModel

internal class MapListItemConditionSecondComparator<T> : Comparator<QuecAutoListItemConditionModel> {
    override fun compare(a: QuecAutoListItemConditionModel, b: QuecAutoListItemConditionModel) = compareValues(a.sort, b.sort)
}
