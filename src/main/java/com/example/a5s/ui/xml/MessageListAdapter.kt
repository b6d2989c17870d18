/*
 * Shows message items in a RecyclerView, binding each row to a category label, relative time,
 * localized title and content, an optional meta line and read-state styling. Row taps and delete
 * taps go to the two constructor callbacks, and DiffCallback matches rows by id.
 */
package com.example.a5s.ui.xml

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.databinding.ItemMessageNotificationBinding
import com.example.a5s.i18n.localizeUserFacingText
import com.example.a5s.quec.MessageCategory
import com.example.a5s.quec.MessageItem

class MessageListAdapter(
    private val onItemClick: (MessageItem) -> Unit,
    private val onDeleteClick: (MessageItem) -> Unit
) : ListAdapter<MessageItem, MessageListAdapter.ViewHolder>(DiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        val binding = ItemMessageNotificationBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: ItemMessageNotificationBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: MessageItem) {
            val context = binding.root.context
            val localizedTitle = localizeUserFacingText(context, item.displayTitle)
            val localizedContent = localizeUserFacingText(context, item.displayContent)

            // As an expression, this when must cover every category, so adding a category needs a
            // label here too.
            binding.tvCategory.text = when (item.category) {
                MessageCategory.System -> context.getString(R.string.message_center_system)
                MessageCategory.Smart -> context.getString(R.string.message_center_smart)
                MessageCategory.Device -> context.getString(R.string.message_center_device)
            }
            // A null timestamp shows the double-dash string. Otherwise the span is rounded to
            // whole minutes, so a message 5 minutes old reads as a relative span. It is computed
            // at bind time and only changes when the row is rebound.
            binding.tvTime.text = item.createdAtMillis?.let { createdAt ->
                DateUtils.getRelativeTimeSpanString(
                    createdAt,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS
                )
            } ?: context.getString(R.string.common_double_dash)
            binding.tvTitle.text = localizedTitle
            binding.tvContent.text = localizedContent
            binding.tvMeta.text = item.primaryMeta
            // Whitespace-only meta also counts as blank and hides the view.
            binding.tvMeta.visibility = if (item.primaryMeta.isBlank()) View.GONE else View.VISIBLE
            // Both branches always set a value, because recycled holders keep whatever the
            // previous item left.
            binding.viewUnreadDot.visibility = if (item.isRead) View.GONE else View.VISIBLE
            binding.tvTitle.alpha = if (item.isRead) 0.75f else 1f
            binding.tvContent.alpha = if (item.isRead) 0.7f else 1f
            // Listeners are reset on each bind and capture this item, so a recycled row never
            // reports its earlier message.
            binding.root.setOnClickListener { onItemClick(item) }
            binding.btnDelete.setOnClickListener { onDeleteClick(item) }
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<MessageItem>() {
        override fun areItemsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean {
            // Uses MessageItem's equals, so any changed field, such as isRead, rebinds that row.
            return oldItem == newItem
        }
    }
}
