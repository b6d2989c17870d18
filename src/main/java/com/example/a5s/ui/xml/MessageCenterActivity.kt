package com.example.a5s.ui.xml

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.a5s.R
import com.example.a5s.databinding.ActivityMessageCenterBinding
import com.example.a5s.i18n.localizeBackendError
import com.example.a5s.i18n.localizeUserFacingText
import com.example.a5s.quec.MessageCategory
import com.example.a5s.quec.MessageItem
import com.example.a5s.ui.base.BaseActivity

class MessageCenterActivity : BaseActivity() {
    private lateinit var binding: ActivityMessageCenterBinding
    private val viewModel: MessageCenterViewModel by viewModels()
    private var lastShownError: String? = null

    /**
     * Built at construction, before onCreate; the callbacks run only after the list is bound.
     */
    private val adapter = MessageListAdapter(
        ::openMessageDetail,
        ::confirmDeleteMessage
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.rvMessages.layoutManager = LinearLayoutManager(this)
        binding.rvMessages.adapter = adapter

        binding.swipeRefresh.setColorSchemeResources(
            R.color.auth_button_enabled,
            R.color.bottom_nav_selected
        )

        binding.btnBack.setOnClickListener { finish() }
        binding.tvManage.setOnClickListener {
            startActivity(Intent(this, MessageNotificationSettingsActivity::class.java))
        }
        binding.rowSystem.setOnClickListener {
            viewModel.selectCategory(MessageCategory.System)
        }
        binding.rowSmart.setOnClickListener {
            viewModel.selectCategory(MessageCategory.Smart)
        }
        binding.rowDevice.setOnClickListener {
            viewModel.selectCategory(MessageCategory.Device)
        }
        binding.tvReadAll.setOnClickListener { viewModel.markAllRead() }
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }

        // Render is driven only by the state stream, so every view below is set on each update
        // rather than changed in place.
        viewModel.state.observe(this, ::render)
        // Called on each onCreate, including after rotation, while the view model is kept.
        viewModel.load()
    }

    private fun render(state: MessageCenterUiState) {
        val errorText = state.errorMessage?.let { localizeBackendError(this, it) }
        val categoryTitle = when (state.selectedCategory) {
            MessageCategory.System -> getString(R.string.message_center_system)
            MessageCategory.Smart -> getString(R.string.message_center_smart)
            MessageCategory.Device -> getString(R.string.message_center_device)
        }

        binding.tvSectionTitle.text = categoryTitle

        binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
        binding.swipeRefresh.isRefreshing = state.refreshing

        // Read-all only acts on the selected category, so it is off when that category has nothing
        // unread or the user is signed out.
        binding.tvReadAll.isEnabled = !state.loginRequired && state.selectedUnreadCount > 0
        // Dimmed by hand to show the disabled state.
        binding.tvReadAll.alpha = if (binding.tvReadAll.isEnabled) 1f else 0.45f

        renderCategoryRow(
            row = binding.rowSystem,
            titleView = binding.tvSystemTitle,
            countView = binding.tvSystemCount,
            summaryView = binding.tvSystemSummary,
            unreadCount = state.unreadStats.systemUnread,
            selected = state.selectedCategory == MessageCategory.System
        )
        renderCategoryRow(
            row = binding.rowSmart,
            titleView = binding.tvSmartTitle,
            countView = binding.tvSmartCount,
            summaryView = binding.tvSmartSummary,
            unreadCount = state.unreadStats.smartUnread,
            selected = state.selectedCategory == MessageCategory.Smart
        )
        renderCategoryRow(
            row = binding.rowDevice,
            titleView = binding.tvDeviceTitle,
            countView = binding.tvDeviceCount,
            summaryView = binding.tvDeviceSummary,
            unreadCount = state.unreadStats.deviceUnread,
            selected = state.selectedCategory == MessageCategory.Device
        )

        adapter.submitList(state.messages)
        // The empty view waits for loading to finish, so it doesn't flash before the first page. A
        // refresh doesn't set loading, so the list can swap to the empty view mid-refresh.
        val showEmpty = state.messages.isEmpty() && !state.loading
        binding.tvEmpty.visibility = if (showEmpty) View.VISIBLE else View.GONE
        binding.rvMessages.visibility = if (showEmpty) View.GONE else View.VISIBLE

        binding.tvEmpty.text = when {
            state.loginRequired -> getString(R.string.message_center_login_required)
            // An error replaces the empty text only while the list is empty; otherwise it goes to
            // the toast below. Login-required wins over both.
            !errorText.isNullOrBlank() && state.messages.isEmpty() -> errorText
            else -> getString(R.string.message_center_category_empty, categoryTitle)
        }

        // With messages on screen the error goes to a toast, shown once per distinct text
        if (
            !errorText.isNullOrBlank() &&
            errorText != lastShownError &&
            state.messages.isNotEmpty()
        ) {
            Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show()
        }
        // Recorded even when no toast is shown: an error first shown as the empty text, then kept
        // after messages arrive, raises no toast. A null clears it, so the same error can toast
        // again later.
        lastShownError = errorText
    }

    private fun renderCategoryRow(
        row: LinearLayout,
        titleView: TextView,
        countView: TextView,
        summaryView: TextView,
        unreadCount: Int,
        selected: Boolean
    ) {
        // Resource 0 clears the background, so a row that loses selection drops the highlight.
        row.setBackgroundResource(if (selected) R.drawable.bg_message_category_selected else 0)
        titleView.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.auth_button_soft_text else R.color.colorTextPrimary
            )
        )
        summaryView.text = if (unreadCount > 0) {
            getString(R.string.message_center_unread_count, unreadCount)
        } else {
            getString(R.string.message_center_all_caught_up)
        }
        // At zero the badge is hidden and its old text left as is; it is rewritten before it is
        // shown again.
        countView.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
        if (unreadCount > 0) {
            // Capped so the badge keeps a fixed width, e.g. 150 unread shows "99+", while the
            // summary line still gets the full count.
            countView.text = if (unreadCount > 99) "99+" else unreadCount.toString()
        }
    }

    private fun openMessageDetail(item: MessageItem) {
        // Marked read when the detail opens, not after it is dismissed.
        viewModel.markMessageRead(item)
        showPanelMessageDialog(
            localizeUserFacingText(this, item.displayTitle),
            buildDetailMessage(item),
            getString(R.string.common_got_it),
            null
        )
    }

    private fun buildDetailMessage(item: MessageItem): String = buildString {
        append(localizeUserFacingText(this@MessageCenterActivity, item.displayContent))
        // Each optional detail line is added only when it has text. A blank line separates content
        // from the first detail, but only if a device name is present.
        if (!item.deviceName.isNullOrBlank()) {
            append("\n\n")
            append(getString(R.string.message_center_detail_device, item.deviceName))
        }
        if (!item.sceneName.isNullOrBlank()) {
            append("\n")
            append(getString(R.string.message_center_detail_scene, item.sceneName))
        }
        if (!item.productName.isNullOrBlank()) {
            append("\n")
            append(getString(R.string.message_center_detail_product, item.productName))
        }
        // A null time is left out, not shown as the epoch.
        item.createdAtMillis?.let { createdAt ->
            append("\n")
            append(
                getString(
                    R.string.message_center_detail_time,
                    DateUtils.formatDateTime(
                        this@MessageCenterActivity,
                        createdAt,
                        DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
                    )
                )
            )
        }
    }

    private fun confirmDeleteMessage(item: MessageItem) {
        showPanelMessageDialog(
            getString(R.string.message_center_delete_confirm_title),
            getString(R.string.message_center_delete_confirm_message),
            getString(R.string.common_delete),
            getString(R.string.common_cancel),
            true
        ) {
            // Runs only on the confirm button; cancel deletes nothing.
            viewModel.deleteMessage(item)
        }
    }
}
