/*
 * Lists device properties in a RecyclerView, with each row showing the property name and either
 * the formatted draft value or an unset label. Drafts are looked up by property code each time a
 * row is bound, and tapping a row passes its property to onRowClick. submit replaces the whole
 * list and rebinds every row.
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
import com.example.a5s.automation.PropertyValue

internal class ActionPropertyAdapter(
    private val drafts: Map<String, PropertyValue>,
    private val onRowClick: (DevicePropertyMeta) -> Unit,
) : RecyclerView.Adapter<ActionPropertyAdapter.RowVH>() {
    /**
     * Filled only by submit; propertyForCode searches it in order.
     */
    private val items = mutableListOf<DevicePropertyMeta>()

    fun submit(next: List<DevicePropertyMeta>) {
        items.clear()
        items.addAll(next)
        // Full refresh with no diffing, so all visible rows rebind and read the drafts map again.
        notifyDataSetChanged()
    }

    /**
     * Returns the first match, so with duplicate codes the earliest wins, and returns null when
     * the code is absent or the list is empty.
     */
    fun propertyForCode(code: String): DevicePropertyMeta? {
        return items.firstOrNull { it.code == code }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_scene_device_action_row, parent, false)
        return RowVH(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RowVH, position: Int) {
        val property = items[position]
        // A code missing from drafts yields null, which the row shows as unset.
        holder.bind(property, drafts[property.code], onRowClick)
    }

    class RowVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.tvTitle)
        private val value: TextView = itemView.findViewById(R.id.tvValue)

        fun bind(
            property: DevicePropertyMeta,
            picked: PropertyValue?,
            onRowClick: (DevicePropertyMeta) -> Unit,
        ) {
            val context = itemView.context
            // A blank or whitespace-only name falls back to the code.
            title.text = property.name.ifBlank { property.code }
            value.text = if (picked != null) {
                AutomationSummaryFormatter.propertyValue(picked, property)
            } else {
                context.getString(R.string.automation_sheet_unset)
            }
            // The configured state depends only on whether a draft exists, not on its value.
            itemView.applyAutomationConfiguredRowState(picked != null)
            // Set again on every bind so a recycled view reports the property it now shows.
            itemView.setOnClickListener { onRowClick(property) }
        }
    }
}
