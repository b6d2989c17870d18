/*
 * Shows a mixed, reorderable list of automation rule cards and scene cards in a RecyclerView.
 * Callers push content through submitList, and transient UI state through applyUiState and
 * setEditMode: switch loading, optimistic enabled values, and scene playing or success. Each of
 * these stores its value in a field and redraws every row, and the view holders read those fields
 * while binding. A rule card builds a row of condition icons and a row of action icons from the
 * rule's data, falling back to text heuristics when those give nothing. User actions leave through
 * the nullable callback properties; moveItem reorders the list during drag-and-drop, and
 * currentItems returns the resulting order.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationRule
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DeviceStatusCondition
import com.example.a5s.databinding.ItemAutomationRuleBinding
import com.example.a5s.databinding.ItemSceneCardBinding
import com.example.a5s.ui.base.PressFeedbackHelper

class AutomationRuleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type codes pair getItemViewType with onCreateViewHolder, and the icon keys let
     * dedupeByKey collapse repeated clock, delay or scene icons into one.
     */
    private companion object {
        const val VIEW_TYPE_RULE = 1
        const val VIEW_TYPE_SCENE = 2
        /**
         * Applied to each side after deduplication and fallbacks, so a rule never shows more than
         * four condition icons or four action icons.
         */
        const val MAX_VISUAL_ICONS_PER_SIDE = 4
        const val ICON_KEY_TIME = "time"
        const val ICON_KEY_DELAY = "delay"
        const val ICON_KEY_SCENE = "scene"
    }

    /**
     * One round icon on a rule card. key drives deduplication, and productImage selects the device
     * preview background with no tint instead of a tinted colored oval. Padding and size are in dp
     * and are converted by dp().
     */
    private data class CardVisualIcon(
        val key: String,
        val imageRes: Int,
        val productImage: Boolean = false,
        val backgroundColorRes: Int = R.color.colorInfo,
        val paddingDp: Int = 6,
        val sizeDp: Int = 32,
    )

    /**
     * Backing list in display order; only submitList and moveItem change it.
     */
    private val items = mutableListOf<AutomationCardItem>()
    private var editMode: Boolean = false
    /**
     * Rule ids whose switch shows loading and is disabled.
     */
    private var togglingIds: Set<Long> = emptySet()
    /**
     * Optimistic enabled value per rule id, which overrides rule.enabled while an entry is
     * present.
     */
    private var pendingEnabledStates: Map<Long, Boolean> = emptyMap()
    /**
     * Scene sets are keyed by the card's stableKey, not by a scene id.
     */
    private var playingSceneKeys: Set<String> = emptySet()
    private var successSceneKeys: Set<String> = emptySet()

    var onAutomationClick: ((AutomationRule) -> Unit)? = null
    var onAutomationToggleClick: ((AutomationRule, Boolean) -> Unit)? = null
    var onAutomationMoreClick: ((AutomationRule, View) -> Unit)? = null
    var onSceneClick: ((AutomationScene) -> Unit)? = null
    var onScenePlayClick: ((AutomationScene) -> Unit)? = null
    var onDeleteCard: ((AutomationCardItem) -> Unit)? = null

    init {
        // With stable ids, RecyclerView can match rows across notifyDataSetChanged; the ids come
        // from getItemId.
        setHasStableIds(true)
    }

    fun submitList(cards: List<AutomationCardItem>) {
        // Replaces the content wholesale by copying cards into items, so later changes to the
        // caller's list do not reach the adapter.
        items.clear()
        items.addAll(cards)
        notifyDataSetChanged()
    }

    fun setEditMode(enabled: Boolean) {
        // Returning early when nothing changed avoids a needless full rebind.
        if (editMode == enabled) return
        editMode = enabled
        notifyDataSetChanged()
    }

    fun applyUiState(
        togglingIds: Set<Long>,
        pendingEnabledStates: Map<Long, Boolean>,
        playingSceneKeys: Set<String>,
        successSceneKeys: Set<String>,
    ) {
        // Each value replaces the previous one, so a rule or scene left out of the new sets
        // returns to its default look on the next bind.
        this.togglingIds = togglingIds
        this.pendingEnabledStates = pendingEnabledStates
        this.playingSceneKeys = playingSceneKeys
        this.successSceneKeys = successSceneKeys
        notifyDataSetChanged()
    }

    fun canMoveItem(fromPosition: Int, toPosition: Int): Boolean {
        // Both positions must be valid indices; equal positions pass here and moveItem returns
        // early on them.
        return fromPosition in items.indices && toPosition in items.indices
    }

    /**
     * Example: with [A, B, C], moving 0 to 2 removes A to give [B, C], then inserts at 2 to give
     * [B, C, A]. notifyItemMoved animates the single move without rebinding every row.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        if (!canMoveItem(fromPosition, toPosition) || fromPosition == toPosition) return
        val item = items.removeAt(fromPosition)
        items.add(toPosition, item)
        notifyItemMoved(fromPosition, toPosition)
    }

    fun currentItems(): List<AutomationCardItem> = items.toList()

    /**
     * The id is stableKey's hashCode widened to Long, so a card keeps the same id across
     * submitList calls.
     */
    override fun getItemId(position: Int): Long {
        return items[position].stableKey.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so the compiler requires these two cases to cover every
        // AutomationCardItem.
        return when (items[position]) {
            is AutomationRuleCardItem -> VIEW_TYPE_RULE
            is AutomationSceneCardItem -> VIEW_TYPE_SCENE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than the scene code gets a rule holder.
        return if (viewType == VIEW_TYPE_SCENE) {
            SceneViewHolder(ItemSceneCardBinding.inflate(inflater, parent, false))
        } else {
            RuleViewHolder(ItemAutomationRuleBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts depend on getItemViewType and onCreateViewHolder pairing each holder with the
        // matching item type.
        when (holder) {
            is RuleViewHolder -> holder.bind(items[position] as AutomationRuleCardItem)
            is SceneViewHolder -> holder.bind(items[position] as AutomationSceneCardItem)
        }
    }

    override fun getItemCount(): Int = items.size

    private fun conditionIcons(
        rule: AutomationRule,
        displayName: String,
    ): List<CardVisualIcon> {
        // Conditions are taken in sort order, each one adds zero or more icons, and dedupeByKey
        // keeps the first icon for each key.
        val icons = rule.conditions
            .sortedBy { condition -> condition.sort }
            .flatMap { condition -> conditionIcons(condition) }
            .dedupeByKey()
            .toMutableList()

        // When no clock icon exists but the summary or name reads like a time, a clock is put
        // first. Example: a name containing 07:30 with only device conditions gives [clock,
        // device…].
        if (icons.none { icon -> icon.key == ICON_KEY_TIME } &&
            (looksLikeTimeTrigger(rule.conditionSummary) || looksLikeTimeTrigger(displayName))
        ) {
            icons.add(0, timeIcon())
        }

        // Last resort: the whole condition summary is treated as a device name.
        if (icons.isEmpty()) {
            previewDeviceFromText(rule.conditionSummary)?.let { device ->
                icons.add(productIcon(device))
            }
        }

        // Trimmed after every fallback; six distinct device icons show only the first four.
        return icons.take(MAX_VISUAL_ICONS_PER_SIDE)
    }

    private fun conditionIcons(condition: AutomationCondition): List<CardVisualIcon> {
        // TIME always yields one clock. DEVICE_STATUS walks the condition tree and skips leaves
        // without a device; a null deviceStatusCondition yields nothing.
        return when (condition.type) {
            ConditionType.TIME -> listOf(timeIcon())
            ConditionType.DEVICE_STATUS -> condition.deviceStatusCondition
                ?.flatten()
                ?.mapNotNull { leaf -> leaf.device }
                ?.map { device -> productIcon(device) }
                ?: emptyList()
        }
    }

    private fun actionIcons(
        rule: AutomationRule,
        displayName: String,
    ): List<CardVisualIcon> {
        // mapNotNull drops actions that yield no icon, such as device actions without a target
        // device.
        val icons = rule.actions
            .sortedBy { action -> action.sort }
            .mapNotNull { action -> actionIcon(action) }
            .dedupeByKey()
            .toMutableList()

        // Fallback order: the action summary first, then the part of the title after " - ".
        if (icons.isEmpty()) {
            val device = previewDeviceFromText(rule.actionSummary)
                ?: previewDeviceFromTitle(displayName)
            device?.let { productIcon(it) }?.let(icons::add)
        }

        return icons.take(MAX_VISUAL_ICONS_PER_SIDE)
    }

    private fun actionIcon(action: AutomationAction): CardVisualIcon? {
        // Device switch, property and group actions show their target device. Scene and delay
        // always map to fixed icons, so several delays collapse into one after dedupe.
        return when (action.type) {
            ActionType.DEVICE_SWITCH -> action.deviceSwitchAction?.targetDevice
                ?.let(::productIcon)
            ActionType.DEVICE_PROPERTY,
            ActionType.GROUP_PROPERTY,
            -> action.devicePropertyAction?.targetDevice
                ?.let(::productIcon)
            ActionType.SCENE -> sceneIcon()
            ActionType.DELAY -> delayIcon()
        }
    }

    private fun DeviceStatusCondition.flatten(): List<DeviceStatusCondition> {
        // Pre-order walk: the node itself, then each extra condition recursively. Example: A with
        // extras [B (extras [C]), D] gives [A, B, C, D].
        return listOf(this) + extraConditions.flatMap { it.flatten() }
    }

    private fun renderVisualIcons(
        container: LinearLayout,
        icons: List<CardVisualIcon>,
    ) {
        // Children are rebuilt on every bind because holders are recycled; the container is hidden
        // when there are no icons.
        container.removeAllViews()
        icons.forEachIndexed { index, icon ->
            container.addView(createVisualIconView(container, icon, addStartMargin = index > 0))
        }
        container.visibility = if (icons.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun createVisualIconView(
        container: LinearLayout,
        icon: CardVisualIcon,
        addStartMargin: Boolean,
    ): View {
        val context = container.context
        return ImageView(context).apply {
            setImageResource(icon.imageRes)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // Icons are left without a content description.
            contentDescription = null
            val iconPadding = dp(icon.paddingDp, context)
            setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
            if (icon.productImage) {
                background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_automation_device_preview,
                )
                // Product images keep their own colors, so no tint is applied.
                clearColorFilter()
            } else {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(ContextCompat.getColor(context, icon.backgroundColorRes))
                }
                // Glyph icons are tinted to the on-primary color so they contrast with the colored
                // oval.
                setColorFilter(ContextCompat.getColor(context, R.color.colorOnPrimary))
            }
            layoutParams = LinearLayout.LayoutParams(
                dp(icon.sizeDp, context),
                dp(icon.sizeDp, context),
            ).apply {
                // Only icons after the first get an 8 dp gap, so the row starts flush with its
                // container.
                if (addStartMargin) marginStart = dp(8, context)
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    private fun timeIcon(): CardVisualIcon {
        return CardVisualIcon(
            key = ICON_KEY_TIME,
            imageRes = R.drawable.ic_automation_clock_20,
            paddingDp = 7,
        )
    }

    private fun delayIcon(): CardVisualIcon {
        return CardVisualIcon(
            key = ICON_KEY_DELAY,
            imageRes = R.drawable.ic_automation_delay_20,
            paddingDp = 7,
        )
    }

    private fun sceneIcon(): CardVisualIcon {
        return CardVisualIcon(
            key = ICON_KEY_SCENE,
            imageRes = R.drawable.ic_automation_scene_20,
            backgroundColorRes = R.color.colorWarning,
            paddingDp = 7,
        )
    }

    private fun productIcon(device: DeviceInfo): CardVisualIcon {
        return CardVisualIcon(
            key = "device:${device.productKey}:${device.deviceKey}:${device.deviceName}",
            imageRes = DeviceProductImageMapper.imageRes(device.productKey, device.deviceName, device.deviceName),
            productImage = true,
            paddingDp = 5,
            sizeDp = 36,
        )
    }

    // Heuristic: a clock time or a recurring-day keyword in the text marks a time trigger.
    private fun looksLikeTimeTrigger(text: String): Boolean {
        // Matches H:MM or HH:MM on a 24-hour clock: "7:05" and "23:59" match, but "24:00" and
        // "7:5" do not. The word boundaries stop "123:45" from matching.
        if (Regex("""\b(?:[01]?\d|2[0-3]):[0-5]\d\b""").containsMatchIn(text)) {
            return true
        }
        // Lowercasing lets "Every Day" match. The checks are plain substring tests, so "weekdays"
        // also counts.
        val normalized = text.lowercase()
        return "every day" in normalized ||
            "daily" in normalized ||
            "weekday" in normalized ||
            "weekend" in normalized ||
            "\u6bcf\u5929" in normalized ||
            "\u6bcf\u65e5" in normalized ||
            "\u5468\u672b" in normalized ||
            "\u9031\u672b" in normalized
    }

    private fun previewDeviceFromTitle(title: String): DeviceInfo? {
        // Without " - ", the default empty result makes previewDeviceFromText return null.
        // Example: "Morning - Desk Lamp" gives "Desk Lamp".
        val deviceName = title.substringAfter(" - ", "")
        return previewDeviceFromText(deviceName)
    }

    /**
     * Builds a placeholder DeviceInfo from free text. The deviceKey comes from the text's hash, so
     * the same text always gives the same icon key.
     */
    private fun previewDeviceFromText(text: String): DeviceInfo? {
        val deviceName = text.trim()
        if (deviceName.isBlank()) return null
        return DeviceInfo(
            productKey = "",
            deviceKey = "preview_${deviceName.hashCode()}",
            deviceName = deviceName,
            online = true,
        )
    }

    private fun List<CardVisualIcon>.dedupeByKey(): List<CardVisualIcon> {
        // Keeps the first icon for each key and preserves order.
        return distinctBy { icon -> icon.key }
    }

    private fun dp(value: Int, context: Context): Int {
        // Truncates toward zero: 6 dp at density 2.75 is 16.5, which becomes 16 px.
        return (value * context.resources.displayMetrics.density).toInt()
    }

    inner class RuleViewHolder(
        private val binding: ItemAutomationRuleBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AutomationRuleCardItem) {
            val rule = item.rule
            val ctx = binding.root.context
            val ruleId = rule.id
            // A pending value beats the stored flag, and a rule with no id always uses
            // rule.enabled. Example: with pending {5: false}, an enabled rule 5 shows off and is
            // dimmed to 0.62 alpha.
            val checked = ruleId?.let { pendingEnabledStates[it] } ?: rule.enabled
            val interactiveAlpha = if (checked) 1.0f else 0.62f
            val isSwitchLoading = ruleId != null && ruleId in togglingIds
            val displayName = rule.name.ifBlank { ctx.getString(R.string.automation_ui_unnamed) }
            val conditionIcons = conditionIcons(rule, displayName)
            val actionIcons = actionIcons(rule, displayName)

            binding.tvTitle.text = displayName
            binding.cardContent.alpha = 1.0f
            binding.tvTitle.alpha = interactiveAlpha
            binding.tvExecution.alpha = interactiveAlpha
            binding.layoutVisualSummary.alpha = interactiveAlpha

            renderVisualIcons(binding.layoutConditionIcons, conditionIcons)
            renderVisualIcons(binding.layoutActionIcons, actionIcons)
            binding.ivFlowArrow.visibility =
                if (conditionIcons.isNotEmpty() && actionIcons.isNotEmpty()) View.VISIBLE else View.GONE
            // In edit mode the summary row stays visible even when both icon rows are empty.
            binding.layoutVisualSummary.visibility =
                if (conditionIcons.isEmpty() && actionIcons.isEmpty() && !editMode) View.GONE else View.VISIBLE
            binding.tvExecution.visibility = View.GONE

            if (editMode) {
                binding.switchEnabled.visibility = View.GONE
                binding.layoutDragHint.visibility = View.VISIBLE
                binding.btnMore.visibility = View.VISIBLE
                binding.btnMore.alpha = 1.0f
                binding.btnMore.setImageResource(R.drawable.ic_minus_18)
                binding.btnMore.setBackgroundResource(R.drawable.bg_edit_badge)
                binding.btnMore.contentDescription = ctx.getString(R.string.automation_ui_delete)
                binding.btnMore.setOnClickListener { onDeleteCard?.invoke(item) }
                // Clearing the root listeners stops a recycled view from keeping normal-mode tap
                // handlers while editing.
                binding.root.setOnClickListener(null)
                binding.root.setOnLongClickListener(null)
            } else {
                binding.switchEnabled.visibility = View.VISIBLE
                binding.layoutDragHint.visibility = View.GONE
                binding.btnMore.visibility = View.GONE
                binding.switchEnabled.setRenderKey(ruleId ?: item.stableKey)
                // The listener is removed before isChecked is set, so this update does not fire
                // onAutomationToggleClick.
                binding.switchEnabled.setOnCheckedChangeListener(null)
                binding.switchEnabled.setLoading(isSwitchLoading)
                binding.switchEnabled.isChecked = checked
                binding.switchEnabled.isEnabled = !isSwitchLoading
                binding.switchEnabled.jumpDrawablesToCurrentState()
                // Only a change away from the bound value is reported. The switch is not reverted
                // here; the next applyUiState or submitList sets its displayed state.
                binding.switchEnabled.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked != checked) {
                        onAutomationToggleClick?.invoke(rule, isChecked)
                    }
                }
                binding.root.setOnClickListener { onAutomationClick?.invoke(rule) }
                binding.root.setOnLongClickListener {
                    onAutomationMoreClick?.invoke(rule, binding.root)
                    // Returning true consumes the long press, so no plain click follows it.
                    true
                }
            }
            // Press feedback is bound to both views on every bind, even when btnMore is hidden.
            PressFeedbackHelper.bindView(binding.root)
            PressFeedbackHelper.bindView(binding.btnMore)
        }
    }

    inner class SceneViewHolder(
        private val binding: ItemSceneCardBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AutomationSceneCardItem) {
            val scene = item.scene
            val ctx = binding.root.context
            // Playing and success are looked up by stableKey, matching the sets passed to
            // applyUiState.
            val isPlaying = item.stableKey in playingSceneKeys
            val isSuccess = item.stableKey in successSceneKeys

            binding.tvTitle.text = scene.name.ifBlank { ctx.getString(R.string.automation_ui_scene_card_title) }
            binding.tvSummary.text = scene.actionSummary.ifBlank {
                ctx.getString(R.string.automation_ui_action_unconfigured)
            }

            if (editMode) {
                binding.layoutDragHint.visibility = View.VISIBLE
                binding.btnRemoveCard.visibility = View.VISIBLE
                binding.btnPlay.visibility = View.GONE
                binding.btnRemoveCard.setOnClickListener { onDeleteCard?.invoke(item) }
                binding.root.setOnClickListener(null)
            } else {
                binding.layoutDragHint.visibility = View.GONE
                binding.btnRemoveCard.visibility = View.GONE
                binding.btnPlay.visibility = View.VISIBLE
                // The button is disabled while playing. Success takes precedence over playing for
                // the background, icon and description.
                binding.btnPlay.isEnabled = !isPlaying
                binding.btnPlay.setBackgroundResource(
                    if (isSuccess) R.drawable.bg_automation_picker_highlight
                    else R.drawable.bg_automation_scene_play_button,
                )
                binding.ivPlay.setImageResource(
                    if (isSuccess) R.drawable.ic_check_14 else R.drawable.ic_play_24,
                )
                binding.btnPlay.contentDescription = when {
                    isSuccess -> ctx.getString(R.string.automation_ui_scene_card_success)
                    isPlaying -> ctx.getString(R.string.automation_ui_scene_card_playing)
                    else -> ctx.getString(R.string.automation_ui_scene_card_play)
                }
                binding.root.setOnClickListener { onSceneClick?.invoke(scene) }
                binding.btnPlay.setOnClickListener { onScenePlayClick?.invoke(scene) }
            }
            PressFeedbackHelper.bindView(binding.root)
            PressFeedbackHelper.bindView(binding.btnPlay)
            PressFeedbackHelper.bindView(binding.btnRemoveCard)
        }
    }
}
