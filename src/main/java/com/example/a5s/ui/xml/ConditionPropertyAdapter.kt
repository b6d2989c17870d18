/*
 * Shows device properties as tappable rows, each labelled with the property's name and its
 * condition taken from a draft map keyed by property code. Callers push the list through submit,
 * which replaces everything and redraws. On bind, each row looks up its draft and shows the
 * operator and value, or an unset label. Taps return the property and its possibly null draft to
 * the caller.
 */
package com.example.a5s.ui.xml

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.DevicePropertyMeta

internal class ConditionPropertyAdapter(
    private val drafts: Map<String, PropertyConditionDraft>,
    private val onRowClick: (DevicePropertyMeta, PropertyConditionDraft?) -> Unit,
) : RecyclerView.Adapter<ConditionPropertyAdapter.RowVH>() {
    private val items = mutableListOf<DevicePropertyMeta>()

    /**
     * Replaces the whole list and forces a full rebind, so every visible row is rebuilt.
     */
    fun submit(next: List<DevicePropertyMeta>) {
        items.clear()
        items.addAll(next)
        notifyDataSetChanged()
    }

    /**
     * Linear search for the first matching code, or null when none matches; with duplicates the
     * earliest wins.
     */
    fun propertyForCode(code: String): DevicePropertyMeta? = items.firstOrNull { it.code == code }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_scene_device_action_row,
            parent,
            false,
        )
        return RowVH(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RowVH, position: Int) {
        val meta = items[position]
        // The draft is read at bind time, so map changes appear only after a rebind such as
        // submit.
        holder.bind(meta, drafts[meta.code], onRowClick)
    }

    class RowVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.tvTitle)
        private val value: TextView = itemView.findViewById(R.id.tvValue)

        fun bind(
            property: DevicePropertyMeta,
            draft: PropertyConditionDraft?,
            onRowClick: (DevicePropertyMeta, PropertyConditionDraft?) -> Unit,
        ) {
            val context = itemView.context
            // Falls back to the code when the name is empty or whitespace.
            title.text = property.name.ifBlank { property.code }
            // Operator and value must both be set; a draft with only one counts as unset and shows
            // the placeholder.
            val hasValue = draft?.value != null && draft.operator != null
            // With operator label L and formatted value V the text is "L V"; trim drops the space
            // if the label is empty.
            value.text = if (hasValue) {
                ("${draft.operator?.let { operatorLabelFor(context, it) }.orEmpty()} " +
                    AutomationSummaryFormatter.propertyValue(draft.value, property)).trim()
            } else {
                context.getString(R.string.automation_sheet_unset)
            }
            // Row styling uses the same hasValue test as the text.
            itemView.applyAutomationConfiguredRowState(hasValue)
            itemView.setOnClickListener { onRowClick(property, draft) }
        }
    }
}
