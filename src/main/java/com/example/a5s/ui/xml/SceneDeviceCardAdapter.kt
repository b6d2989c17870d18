/*
 * Shows a list of devices as cards in a RecyclerView, each with a name, a product image and a line
 * saying how many properties are configured. The adapter keeps its own list of CardModel, which
 * submit replaces as a whole. onBindViewHolder hands each model and both callbacks to
 * DeviceVH.bind, which fills the views and wires up the clicks. A tap on the card and a tap on the
 * delete button each report the bound DeviceInfo through their own callback.
 */
package com.example.a5s.ui.xml

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.automation.DeviceInfo

class SceneDeviceCardAdapter(
    private val onCardClick: (DeviceInfo) -> Unit,
    private val onDeleteClick: (DeviceInfo) -> Unit
) : RecyclerView.Adapter<SceneDeviceCardAdapter.DeviceVH>() {
    /**
     * Only submit changes this list, and getItemCount and onBindViewHolder read from it.
     */
    private val items = mutableListOf<CardModel>()

    data class CardModel(
        val device: DeviceInfo,
        val configuredCount: Int
    )

    fun submit(models: List<CardModel>) {
        // The models are copied into the adapter's own list, so later changes to the caller's list
        // do not show until submit is called again.
        items.clear()
        items.addAll(models)
        // With no diffing, every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_automation_config_device_card, parent, false)
        return DeviceVH(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DeviceVH, position: Int) {
        holder.bind(items[position], onCardClick, onDeleteClick)
    }

    class DeviceVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.ivDevice)
        private val name: TextView = itemView.findViewById(R.id.tvName)
        private val summary: TextView = itemView.findViewById(R.id.tvSummary)
        private val deleteBtn: ImageView = itemView.findViewById(R.id.btnDelete)

        fun bind(model: CardModel, onCardClick: (DeviceInfo) -> Unit, onDeleteClick: (DeviceInfo) -> Unit) {
            val ctx = itemView.context
            // If the name is empty or only whitespace, deviceKey is shown instead.
            val deviceName = model.device.deviceName.ifBlank { model.device.deviceKey }
            name.text = deviceName
            image.setImageResource(
                DeviceProductImageMapper.imageRes(
                    productKey = model.device.productKey,
                    primaryText = deviceName,
                    secondaryText = deviceName
                )
            )
            // A count of zero shows a warning-coloured text, and any other count is formatted into
            // the secondary-coloured string.
            if (model.configuredCount == 0) {
                summary.text = ctx.getString(R.string.scene_editor_device_no_properties)
                summary.setTextColor(ContextCompat.getColor(ctx, R.color.colorWarning))
            } else {
                summary.text = ctx.getString(R.string.scene_editor_device_configured_count, model.configuredCount)
                summary.setTextColor(ContextCompat.getColor(ctx, R.color.colorTextSecondary))
            }
            // Listeners are set again on each bind because holders are reused, so each callback
            // gets the device that is shown now.
            itemView.setOnClickListener { onCardClick(model.device) }
            deleteBtn.visibility = View.VISIBLE
            deleteBtn.setOnClickListener { onDeleteClick(model.device) }
        }
    }
}
