/*
 * Shows automation rules and scenes as one card list from AutomationViewModel, with refresh,
 * toggle, run, reorder, delete and editor actions. The editors are started for a result, and only
 * a RESULT_OK return makes the view model reload with forceRefresh. Each uiState emission redraws
 * the adapter, progress indicators, empty layout, button enablement and status line. The
 * isEditMode flag is read by the back callback, the drag helper and the status line. Turning it on
 * enters a card-reordering mode that hides the dock, menu and add button and disables
 * swipe-to-refresh.
 */
package com.example.a5s.ui.xml

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.automation.AutomationRule
import com.example.a5s.automation.AutomationScene
import com.example.a5s.databinding.ActivityAutomationBinding
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.theme.AppThemeModeStore
import java.io.Serializable

class AutomationActivity : BaseActivity() {

    private lateinit var binding: ActivityAutomationBinding
    private val viewModel: AutomationViewModel by viewModels()
    private val adapter = AutomationRuleAdapter()
    /**
     * Changed only by toggleEditMode; nothing here stores it in the saved-state bundle, so a
     * recreated activity starts outside edit mode.
     */
    private var isEditMode: Boolean = false

    /**
     * Activity-result launchers must be registered before the activity reaches STARTED, which is
     * why both are property initializers; a cancelled editor leaves the list untouched.
     */
    private val automationEditorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.load(forceRefresh = true)
            }
        }
    private val sceneEditorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                viewModel.load(forceRefresh = true)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutomationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Drawing edge to edge removes the automatic system-bar spacing, so the inset listener
        // below adds it back as padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            // Status and navigation bar icons are drawn dark exactly when the app theme is light,
            // so they stay readable on the transparent bars.
            val isLightTheme = !AppThemeModeStore.isDarkTheme(this@AutomationActivity)
            isAppearanceLightStatusBars = isLightTheme
            isAppearanceLightNavigationBars = isLightTheme
        }

        // The base paddings are captured once, so each inset dispatch recomputes from them instead
        // of stacking. For example, a header padding of 8 with an inset of 24 stays 32 on every
        // pass, not 56 on the second.
        val initialHeaderTop = binding.headerBar.paddingTop
        val initialDockBottom = binding.dockContainer.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val statusBarInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.statusBars())
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val cutoutInsets = insets.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.displayCutout())
            // Takes the largest of the status bar (even while hidden), the display cutout and the
            // current system bars. For example, a status bar of 24 with a cutout of 32 gives 32.
            val topInset = maxOf(
                statusBarInsets.top,
                maxOf(cutoutInsets.top, systemBarsInsets.top)
            )
            binding.headerBar.updatePadding(top = initialHeaderTop + topInset)
            binding.dockContainer.updatePadding(bottom = initialDockBottom + systemBarsInsets.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Forces a first inset dispatch, so the padding is applied without waiting for a later
        // layout change.
        ViewCompat.requestApplyInsets(binding.root)

        setupViews()
        bindState()
        // In edit mode, back only leaves edit mode; otherwise it goes through BottomNavHelper to
        // the devices tab instead of the default back behaviour.
        onBackPressedDispatcher.addCallback(this) {
            if (isEditMode) {
                toggleEditMode(false)
            } else {
                BottomNavHelper.navigateBackToDevices(this@AutomationActivity)
            }
        }
        viewModel.load()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls see the new intent, and the bottom nav is bound
        // again because this instance is reused.
        setIntent(intent)
        BottomNavHelper.bind(this, MainTab.AUTOMATION)
    }

    private fun setupViews() {
        BottomNavHelper.bind(this, MainTab.AUTOMATION)
        binding.rvRules.layoutManager = LinearLayoutManager(this)
        binding.rvRules.adapter = adapter
        // Without an item animator, list updates and drag moves are drawn without change
        // animations.
        binding.rvRules.itemAnimator = null
        attachEditDragHelper()
        binding.swipeRefresh.setColorSchemeResources(
            R.color.auth_button_enabled,
            R.color.bottom_nav_selected
        )
        // Returning true hands the pull to the list. That happens only while the list is visible
        // and can still scroll up, so a gone list (empty layout) always lets the pull refresh.
        binding.swipeRefresh.setOnChildScrollUpCallback { _, _ ->
            binding.rvRules.visibility == View.VISIBLE && binding.rvRules.canScrollVertically(-1)
        }
        binding.swipeRefresh.setOnRefreshListener {
            // The fromSwipeRefresh flag lets the state report swipeRefreshing, which keeps the
            // central progress bar hidden while the swipe spinner shows.
            viewModel.load(forceRefresh = true, fromSwipeRefresh = true)
        }

        adapter.onAutomationClick = { rule -> openAutomationEditor(seed = rule, duplicate = false) }
        adapter.onAutomationToggleClick = { rule, enabled -> viewModel.toggleRule(rule, enabled) }
        adapter.onAutomationMoreClick = { rule, anchor -> showMoreMenu(rule, anchor) }
        adapter.onSceneClick = { scene -> openSceneEditor(scene) }
        adapter.onScenePlayClick = { scene -> viewModel.executeScene(scene) }
        adapter.onDeleteCard = { card -> confirmDeleteCard(card) }

        binding.ivMenu.setOnClickListener { openSceneEditor(scene = null) }
        binding.fabAdd.setOnClickListener { openAutomationEditor(seed = null, duplicate = false) }
        binding.btnCreateEmpty.setOnClickListener { openAutomationEditor(seed = null, duplicate = false) }
        binding.btnEditCards.setOnClickListener {
            toggleEditMode(!isEditMode)
        }
    }

    private fun bindState() {
        viewModel.uiState.observe(this) { state ->
            adapter.submitList(state.cards)
            adapter.applyUiState(
                togglingIds = state.togglingIds,
                pendingEnabledStates = state.pendingEnabledStates,
                playingSceneKeys = state.playingSceneKeys,
                successSceneKeys = state.successSceneKeys
            )

            // Only non-swipe loads show the progress bar, so the two loading indicators are never
            // visible together.
            binding.progressBar.isVisible = state.loading && !state.swipeRefreshing
            bindStatus(state)
            binding.swipeRefresh.isRefreshing = state.swipeRefreshing

            // The empty layout appears only once loading has finished with zero cards; while
            // loading, the list stays shown even if it is empty.
            val isEmpty = !state.loading && state.cards.isEmpty()
            binding.layoutEmpty.isVisible = isEmpty
            binding.rvRules.isVisible = !isEmpty
            binding.fabAdd.isEnabled = !state.loading
            binding.ivMenu.isEnabled = !state.loading
            binding.btnCreateEmpty.isEnabled = !state.loading
            // Edit mode can only be entered when there is at least one card to reorder.
            binding.btnEditCards.isEnabled = !state.loading && state.cards.isNotEmpty()
        }
    }

    /**
     * The index passed to the callback is the position in options, so the when branches below must
     * follow the list order.
     */
    private fun showMoreMenu(rule: AutomationRule, anchor: View) {
        anchor.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        showAutomationChoiceDialog(
            title = getString(R.string.automation_ui_more),
            options = listOf(
                AutomationChoiceItem(getString(R.string.automation_ui_edit)),
                AutomationChoiceItem(getString(R.string.automation_ui_duplicate)),
                AutomationChoiceItem(getString(R.string.automation_test)),
                AutomationChoiceItem(getString(R.string.automation_ui_view_logs)),
                AutomationChoiceItem(getString(R.string.automation_ui_clear_logs), destructive = true),
                AutomationChoiceItem(getString(R.string.automation_ui_delete), destructive = true)
            ),
            subtitle = rule.name.ifBlank { getString(R.string.automation_ui_unnamed) }
        ) { which ->
            when (which) {
                0 -> openAutomationEditor(seed = rule, duplicate = false)
                // Passes the same rule as seed but with extra_duplicate set to true.
                1 -> openAutomationEditor(seed = rule, duplicate = true)
                2 -> viewModel.testRule(rule)
                3 -> viewModel.loadLatestLogs(rule)
                // Clearing logs carries no rule argument; clearLogs is called without the selected
                // rule.
                4 -> confirmClearLogs()
                5 -> confirmDelete(rule)
            }
        }
    }

    private fun confirmClearLogs() {
        showPanelMessageDialog(
            title = getString(R.string.automation_ui_clear_logs),
            message = getString(R.string.automation_logs_clear_message),
            positiveText = getString(R.string.automation_ui_clear_logs),
            negativeText = getString(R.string.automation_ui_cancel),
            destructivePositive = true
        ) {
            viewModel.clearLogs()
        }
    }

    private fun confirmDelete(rule: AutomationRule) {
        showPanelMessageDialog(
            title = getString(R.string.automation_ui_delete_title),
            message = getString(
                R.string.automation_ui_delete_message,
                rule.name.ifBlank { getString(R.string.automation_ui_unnamed) }
            ),
            positiveText = getString(R.string.automation_ui_delete),
            negativeText = getString(R.string.automation_ui_cancel),
            destructivePositive = true
        ) {
            viewModel.deleteRule(rule)
        }
    }

    /**
     * Routes a delete from the edit-mode card to the rule or scene confirmation dialog by card
     * type.
     */
    private fun confirmDeleteCard(card: AutomationCardItem) {
        when (card) {
            is AutomationRuleCardItem -> confirmDelete(card.rule)
            is AutomationSceneCardItem -> confirmDeleteScene(card.scene)
        }
    }

    private fun confirmDeleteScene(scene: AutomationScene) {
        showPanelMessageDialog(
            title = getString(R.string.automation_ui_scene_delete_title),
            message = getString(
                R.string.automation_ui_scene_delete_message,
                scene.name.ifBlank { getString(R.string.automation_ui_scene_card_title) }
            ),
            positiveText = getString(R.string.automation_ui_delete),
            negativeText = getString(R.string.automation_ui_cancel),
            destructivePositive = true
        ) {
            viewModel.deleteScene(scene)
        }
    }

    private fun openAutomationEditor(seed: AutomationRule?, duplicate: Boolean) {
        val intent = Intent(this, AutomationEditorActivity::class.java).apply {
            // The cast selects the Serializable overload of putExtra. From the add buttons the
            // seed is null, so a null extra is stored.
            putExtra("extra_rule_seed", seed as Serializable?)
            putExtra("extra_duplicate", duplicate)
        }
        automationEditorLauncher.launch(intent)
    }

    private fun openSceneEditor(scene: AutomationScene?) {
        val intent = Intent(this, SceneEditorActivity::class.java).apply {
            putExtra("extra_scene", scene as Serializable?)
        }
        sceneEditorLauncher.launch(intent)
    }

    private fun attachEditDragHelper() {
        val helper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            // Long-press dragging starts only in edit mode; onMove checks the flag again for a
            // drag already under way.
            override fun isLongPressDragEnabled(): Boolean = isEditMode

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                if (!isEditMode) return false
                val fromPosition = viewHolder.bindingAdapterPosition
                val toPosition = target.bindingAdapterPosition
                // Returning false when the adapter refuses the pair tells ItemTouchHelper that no
                // move happened, and the dragged card stays where it is.
                if (!adapter.canMoveItem(fromPosition, toPosition)) return false
                adapter.moveItem(fromPosition, toPosition)
                // The order is written to AutomationCardPrefsStore on every step. clearView then
                // passes the final order to the view model once when the drag ends.
                AutomationCardPrefsStore.saveOrder(this@AutomationActivity, adapter.currentItems())
                return true
            }

            // Swipe directions are 0, so this is never triggered.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // clearView also runs after a drag that made no moves, so saveCardOrder can
                // receive an unchanged order.
                if (isEditMode) {
                    viewModel.saveCardOrder(adapter.currentItems())
                }
            }
        })
        helper.attachToRecyclerView(binding.rvRules)
    }

    private fun toggleEditMode(enabled: Boolean) {
        isEditMode = enabled
        adapter.setEditMode(enabled)
        // Pull-to-refresh is off during editing, and a refresh already showing its spinner has the
        // spinner stopped.
        binding.swipeRefresh.isEnabled = !enabled
        if (enabled && binding.swipeRefresh.isRefreshing) {
            binding.swipeRefresh.isRefreshing = false
        }
        binding.dockContainer.isVisible = !enabled
        binding.ivMenu.isVisible = !enabled
        binding.fabAdd.isVisible = !enabled
        binding.btnEditCards.setImageResource(
            if (enabled) R.drawable.ic_done_22 else R.drawable.ic_edit_22
        )
        binding.btnEditCards.contentDescription = getString(
            if (enabled) R.string.device_list_done else R.string.automation_ui_card_manager_action
        )
        // Re-renders the status from the last state, so the editing hint appears or clears at
        // once. If no state has been emitted yet, nothing happens.
        viewModel.uiState.value?.let(::bindStatus)
    }

    private fun bindStatus(state: AutomationUiState) {
        binding.tvStatus.text = when {
            isEditMode -> getString(R.string.automation_ui_card_manager_editing)
            // The status is hidden when it equals the summary text rebuilt from the cards. With 2
            // rules and 1 scene, that is the summary string formatted with 2 and 1. With no cards
            // the summary is empty, so an empty status matches as well.
            state.status == summaryStatusFor(state.cards) -> ""
            else -> state.status
        }
        // The status view is shown only when there is non-blank text to display.
        binding.tvStatus.isVisible = binding.tvStatus.text.isNotBlank()
    }

    private fun summaryStatusFor(cards: List<AutomationCardItem>): String {
        val ruleCount = cards.count { it is AutomationRuleCardItem }
        val sceneCount = cards.count { it is AutomationSceneCardItem }
        // The empty string for a list with no cards lets bindStatus treat an empty status as
        // matching the summary.
        return if (ruleCount == 0 && sceneCount == 0) {
            ""
        } else {
            getString(R.string.automation_ui_summary_status, ruleCount, sceneCount)
        }
    }
}
