/*
 * Shows an editable, reorderable list of automation actions in a RecyclerView. The adapter keeps
 * its own copy of the actions: submitList replaces that copy, and moveItem reorders it during drag
 * gestures. currentItems returns a snapshot of the current order so the caller can read back the
 * result. Row clicks, delete taps and drag-handle presses are forwarded through the nullable
 * callbacks, which look up the item by the row's current position when the event happens.
 */
package com.example.a5s.ui.xml

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.databinding.ItemSceneActionBinding
import com.example.a5s.ui.base.PressFeedbackHelper

class SceneActionListAdapter : RecyclerView.Adapter<SceneActionListAdapter.SceneActionViewHolder>() {

    /**
     * This list is the only source for binding, ids and callbacks. Callers change it only through
     * submitList and moveItem.
     */
    private val items = mutableListOf<AutomationAction>()

    var onActionClick: ((AutomationAction, Int) -> Unit)? = null
    var onDeleteClick: ((AutomationAction, Int) -> Unit)? = null
    var onDragHandleTouch: ((RecyclerView.ViewHolder) -> Unit)? = null

    init {
        setHasStableIds(true)
    }

    fun submitList(actions: List<AutomationAction>) {
        val nextItems = actions.toList()
        // Skips the full refresh when the new list equals the current one, which avoids needless
        // rebinds.
        if (items == nextItems) return
        items.clear()
        items.addAll(nextItems)
        notifyDataSetChanged()
    }

    fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        // Returns false without changing anything for out-of-range positions or a move onto the
        // same position.
        if (fromPosition !in items.indices || toPosition !in items.indices || fromPosition == toPosition) {
            return false
        }
        val item = items.removeAt(fromPosition)
        items.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
        // Rebinds every row in the affected span. For example, a move from 3 to 1 refreshes
        // positions 1 through 3.
        notifyItemRangeChanged(
            minOf(fromPosition, toPosition),
            kotlin.math.abs(fromPosition - toPosition) + 1
        )
        return true
    }

    /**
     * Returns a copy, so the caller's list is not changed by later moves.
     */
    fun currentItems(): List<AutomationAction> = items.toList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SceneActionViewHolder {
        val binding = ItemSceneActionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SceneActionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SceneActionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * The stable id comes from the action's id, so a row keeps its identity when it moves.
     */
    override fun getItemId(position: Int): Long = items[position].id.hashCode().toLong()

    inner class SceneActionViewHolder(
        private val binding: ItemSceneActionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(action: AutomationAction) {
            val deviceName = action.devicePropertyAction?.targetDevice?.deviceName
                ?: action.deviceSwitchAction?.targetDevice?.deviceName
                ?: ""
            val propertyName = action.devicePropertyAction?.property?.name
                ?: action.deviceSwitchAction?.switchProperty?.name
                ?: ""

            // Joins the device name and property name with " · ". If both are blank, the title
            // falls back to the summary text.
            binding.tvTitle.text = listOf(deviceName, propertyName)
                .filter { it.isNotBlank() }
                .joinToString(" · ")
                .ifBlank { AutomationSummaryFormatter.action(action) }
            binding.tvSummary.text = AutomationSummaryFormatter.action(action)
            // The drag handle is shown only when there are at least two items to reorder.
            binding.ivDragHandle.visibility = if (itemCount > 1) View.VISIBLE else View.GONE
            binding.btnDelete.visibility = View.VISIBLE

            binding.root.setOnClickListener {
                // The position is read at click time rather than at bind time, so it stays correct
                // after moves that do not rebind this row.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onActionClick?.invoke(items[pos], pos)
            }
            binding.btnDelete.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) onDeleteClick?.invoke(items[pos], pos)
            }
            // Only ACTION_DOWN starts a drag and consumes the event. Every other event returns
            // false.
            binding.ivDragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    onDragHandleTouch?.invoke(this)
                    true
                } else {
                    false
                }
            }
            PressFeedbackHelper.bindView(binding.root)
            PressFeedbackHelper.bindView(binding.btnDelete)
        }
    }
}
