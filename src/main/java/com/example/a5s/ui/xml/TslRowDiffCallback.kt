/*
 * Tells DiffUtil how two TslRow lists relate. Rows match by kind and title, and a matched row
 * counts as unchanged only when all its data-class fields are equal.
 */
package com.example.a5s.ui.xml

import androidx.recyclerview.widget.DiffUtil

internal class TslRowDiffCallback(
    private val oldList: List<TslRow>,
    private val newList: List<TslRow>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size

    /**
     * Title acts as identity, so an Item whose subtitle changes is updated in place, while a
     * Header and an Item sharing a title never match.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        return when {
            oldItem is TslRow.Header && newItem is TslRow.Header -> oldItem.title == newItem.title
            oldItem is TslRow.Item && newItem is TslRow.Item -> oldItem.title == newItem.title
            else -> false
        }
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
