/*
 * Shows guide cards in a RecyclerView, each with an image and model text. Submitted lists are
 * diffed by Diff, and a tap on a card is forwarded to onItemClick.
 */
package com.example.a5s.ui.xml

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.databinding.ItemBleGuideCardBinding

class BleGuideCardAdapter : ListAdapter<BleGuideCardItem, BleGuideCardAdapter.VH>(Diff) {

    /**
     * Read when a tap happens, not at bind time, so setting it later still works; while null, taps
     * do nothing.
     */
    var onItemClick: ((BleGuideCardItem) -> Unit)? = null

    inner class VH(
        private val binding: ItemBleGuideCardBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: BleGuideCardItem) {
            binding.ivGuide.setImageResource(item.imageRes)
            binding.tvGuideModel.text = item.model
            binding.root.setOnClickListener { onItemClick?.invoke(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemBleGuideCardBinding.inflate(inflater, parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    private object Diff : DiffUtil.ItemCallback<BleGuideCardItem>() {
        override fun areItemsTheSame(
            oldItem: BleGuideCardItem,
            newItem: BleGuideCardItem
        ): Boolean = oldItem.model == newItem.model

        override fun areContentsTheSame(
            oldItem: BleGuideCardItem,
            newItem: BleGuideCardItem
        ): Boolean = oldItem == newItem
    }
}
