/*
 * Forwards list-diff callbacks to an adapter whose item positions sit after a fixed number of
 * leading items.
 */
package com.example.a5s.ui.xml

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

/** Passes device-list diff updates on to the adapter, shifted past the [offset] header cards. */
internal class HeaderOffsetListUpdateCallback(
    private val adapter: RecyclerView.Adapter<*>,
    private val offset: Int,
) : ListUpdateCallback {
    /**
     * With offset 2, an insert at list position 0 is announced at adapter position 2. Counts and
     * payloads pass through unchanged.
     */
    override fun onInserted(position: Int, count: Int) = adapter.notifyItemRangeInserted(position + offset, count)
    override fun onRemoved(position: Int, count: Int) = adapter.notifyItemRangeRemoved(position + offset, count)
    override fun onMoved(fromPosition: Int, toPosition: Int) = adapter.notifyItemMoved(fromPosition + offset, toPosition + offset)
    override fun onChanged(position: Int, count: Int, payload: Any?) =
        adapter.notifyItemRangeChanged(position + offset, count, payload)
}
