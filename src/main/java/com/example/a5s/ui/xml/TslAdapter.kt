/*
 * Shows a flat list of TslRow headers and items in a RecyclerView. Both kinds inflate the same row
 * layout and differ only in view type and binding. submitList replaces the backing list and then
 * dispatches a DiffUtil result computed by TslRowDiffCallback. Header binding bolds the title and
 * removes the subtitle, and item binding shows both.
 */
package com.example.a5s.ui.xml

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R

/**
 * TSL 목록 어댑터.
 * - 헤더( TslRow.Header )와 아이템( TslRow.Item ) 모두 `item_tsl_row.xml` 레이아웃을 사용.
 */
class TslAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only replaced whole by submitList, never changed in place, so the old reference stays valid
     * for diffing.
     */
    private var items: List<TslRow> = emptyList()

    fun submitList(newItems: List<TslRow>) {
        val oldItems = items
        // Must be swapped before dispatchUpdatesTo, because the notify calls it triggers make
        // RecyclerView read counts and bind positions from this list.
        items = newItems
        // Computed synchronously on the calling thread, with move detection on by default.
        val result = DiffUtil.calculateDiff(
            TslRowDiffCallback(oldItems, newItems)
        )
        result.dispatchUpdatesTo(this)
    }

    /**
     * 0 and 1 are the codes onCreateViewHolder checks, and any other value would be given an
     * ItemVH.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is TslRow.Header -> 0
        is TslRow.Item -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            val v = inflater.inflate(R.layout.item_tsl_row, parent, false)
            HeaderVH(v)
        } else {
            val v = inflater.inflate(R.layout.item_tsl_row, parent, false)
            ItemVH(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold only because getItemViewType and onCreateViewHolder pair each row kind
        // with its holder class.
        when (val row = items[position]) {
            is TslRow.Header -> (holder as HeaderVH).bind(row)
            is TslRow.Item -> (holder as ItemVH).bind(row)
        }
    }

    override fun getItemCount(): Int = items.size

    class HeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvSub: TextView = itemView.findViewById(R.id.tvSub)
        fun bind(row: TslRow.Header) {
            tvTitle.text = row.title
            tvTitle.setTypeface(null, Typeface.BOLD)
            tvSub.visibility = View.GONE
        }
    }

    class ItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvSub: TextView = itemView.findViewById(R.id.tvSub)
        fun bind(row: TslRow.Item) {
            tvTitle.text = row.title
            tvTitle.setTypeface(null, Typeface.NORMAL)
            tvSub.visibility = View.VISIBLE
            tvSub.text = row.subtitle
        }
    }
}
