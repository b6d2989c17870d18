/*
 * Renders AuthCountry entries as tappable rows and highlights the row whose iso equals
 * selectedIso, ignoring case. The selection is fixed when the adapter is built, and each tap goes
 * to onSelected. ListAdapter diffs each submitted list through DiffCallback, so rows are matched
 * by iso and redrawn only when an item's equals result changes.
 */
package com.example.a5s.ui.xml

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.databinding.ItemCountryOptionBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.PressFeedbackHelper
import com.example.a5s.ui.theme.AppThemeModeStore

internal class CountryPickerAdapter(
    private val activity: BaseActivity,
    private val selectedIso: String,
    private val onSelected: (AuthCountry) -> Unit
) : ListAdapter<AuthCountry, CountryPickerAdapter.CountryViewHolder>(DiffCallback) {
    /**
     * Rows count as the same item when their iso matches. When the search filter changes, rows
     * that stay are moved or kept rather than rebuilt.
     */
    private object DiffCallback : DiffUtil.ItemCallback<AuthCountry>() {
        override fun areItemsTheSame(oldItem: AuthCountry, newItem: AuthCountry): Boolean {
            return oldItem.iso == newItem.iso
        }

        override fun areContentsTheSame(oldItem: AuthCountry, newItem: AuthCountry): Boolean {
            return oldItem == newItem
        }
    }

    inner class CountryViewHolder(
        private val binding: ItemCountryOptionBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Press feedback is attached once, when the holder is created, rather than on every
            // bind, because holders are recycled across items.
            PressFeedbackHelper.bindView(binding.root, true)
        }

        fun bind(item: AuthCountry) {
            // The comparison ignores case, so an iso of "US" still selects an item whose iso is
            // "us".
            val selected = item.iso.equals(selectedIso, ignoreCase = true)
            // The resource is chosen from the theme each time a row binds. It colours the check
            // icon and, on the selected row only, both text lines.
            val softTextColor = if (AppThemeModeStore.isDarkTheme(activity)) {
                R.color.auth_button_soft_text
            } else {
                R.color.colorOnPrimary
            }
            binding.tvCountryName.text = item.displayName(activity)
            binding.tvCountryMeta.text = item.summaryText()
            binding.root.setBackgroundResource(
                if (selected) R.drawable.bg_panel_dialog_option_selected else R.drawable.bg_panel_dialog_option
            )
            binding.ivSelected.isVisible = selected
            binding.ivSelected.setColorFilter(ContextCompat.getColor(activity, softTextColor))
            binding.tvCountryName.setTextColor(
                ContextCompat.getColor(activity, if (selected) softTextColor else R.color.colorDialogTitleText)
            )
            binding.tvCountryMeta.setTextColor(
                ContextCompat.getColor(activity, if (selected) softTextColor else R.color.colorDialogBodyText)
            )
            // The listener is replaced on every bind, so a recycled holder reports the item it
            // shows now rather than the item it first held.
            binding.root.setOnClickListener {
                onSelected(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val binding = ItemCountryOptionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CountryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
