package com.example.a5s.ui.xml

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.example.a5s.R
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.ConditionMatchType
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.databinding.ActivityAutomationEditorBinding
import com.example.a5s.databinding.DialogAutomationEffectiveTimePickerBinding
import com.example.a5s.databinding.DialogAutomationTriggerHelpBinding
import com.example.a5s.databinding.ItemAutomationConfigDeviceCardBinding
import com.example.a5s.ui.base.BaseActivity

/**
 * Automation editor: name, enabled switch, trigger conditions (time rows and device rows), match
 * type, effective time and actions (device rows, scene and delay rows). Opened from the automation
 * tab with "extra_rule_seed" and "extra_duplicate"; returns RESULT_OK after a save or delete.
 */
class AutomationEditorActivity : BaseActivity() {

    private lateinit var binding: ActivityAutomationEditorBinding
    private val viewModel: AutomationEditorViewModel by viewModels()
    private var suppressFormEvents = false
    private var editingConditionIndex: Int? = null
    private var editingActionIndex: Int? = null
    private var pendingDevices: List<DeviceInfo> = emptyList()

    private val conditionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val condition = result.data.serializable<AutomationCondition>(AutomationConditionActivity.EXTRA_RESULT)
        if (result.resultCode == RESULT_OK && condition != null) viewModel.upsertCondition(editingConditionIndex, condition)
    }
    private val actionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val action = result.data.serializable<AutomationAction>(AutomationActionActivity.EXTRA_RESULT)
        if (result.resultCode == RESULT_OK && action != null) viewModel.upsertAction(editingActionIndex, action)
    }
    private val conditionSetupLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val conditions = result.data.serializable<ArrayList<AutomationCondition>>(AutomationConditionSetupActivity.EXTRA_RESULT)
        if (result.resultCode != RESULT_OK || conditions == null) return@registerForActivityResult
        pendingDevices.forEach { device ->
            viewModel.replaceConditionsForDevice(device, conditions.filter { it.deviceStatusCondition?.device.sameDevice(device) })
        }
    }
    private val actionSetupLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val actions = result.data.serializable<ArrayList<AutomationAction>>(AutomationActionSetupActivity.EXTRA_RESULT)
        if (result.resultCode != RESULT_OK || actions == null) return@registerForActivityResult
        pendingDevices.forEach { device ->
            viewModel.replaceActionsForDevice(device, actions.filter { it.devicePropertyAction?.targetDevice.sameDevice(device) })
        }
    }
    private val triggerDeviceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val devices = result.data.serializable<ArrayList<DeviceInfo>>(AutomationDeviceSelectionActivity.EXTRA_RESULT)
        if (result.resultCode != RESULT_OK || devices.isNullOrEmpty()) return@registerForActivityResult
        viewModel.addTriggerDevices(devices)
        pendingDevices = devices
        conditionSetupLauncher.launch(
            Intent(this, AutomationConditionSetupActivity::class.java)
                .putExtra(AutomationConditionSetupActivity.EXTRA_DEVICES, devices)
                .putExtra(AutomationConditionSetupActivity.EXTRA_SEED_CONDITIONS, ArrayList(devices.flatMap(viewModel::conditionsForDevice)))
        )
    }
    private val actionDeviceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val devices = result.data.serializable<ArrayList<DeviceInfo>>(AutomationDeviceSelectionActivity.EXTRA_RESULT)
        if (result.resultCode != RESULT_OK || devices.isNullOrEmpty()) return@registerForActivityResult
        viewModel.addActionDevices(devices)
        pendingDevices = devices
        actionSetupLauncher.launch(
            Intent(this, AutomationActionSetupActivity::class.java)
                .putExtra(AutomationActionSetupActivity.EXTRA_DEVICES, devices)
                .putExtra(AutomationActionSetupActivity.EXTRA_SEED_ACTIONS, ArrayList(devices.flatMap(viewModel::actionsForDevice)))
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutomationEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        bindState()
        viewModel.load(intent.serializable(EXTRA_RULE_SEED), intent.getBooleanExtra(EXTRA_DUPLICATE, false))
    }

    private fun setupViews() {
        onBackPressedDispatcher.addCallback(this) { handleExit() }
        binding.btnBack.setOnClickListener { handleExit() }
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                if (!suppressFormEvents) viewModel.updateName(s?.toString().orEmpty())
            }
        })
        binding.switchEnabled.setOnCheckedChangeListener { _, checked -> viewModel.updateEnabled(checked) }
        binding.btnAddCondition.setOnClickListener { showAddConditionPicker() }
        binding.btnAddAction.setOnClickListener { showAddActionPicker() }
        binding.layoutMatchType.setOnClickListener { showMatchTypePicker() }
        binding.rowEffectiveTime.setOnClickListener { showEffectiveTimePicker() }
        binding.btnTriggerHelp.setOnClickListener {
            Dialog(this).apply {
                setContentView(DialogAutomationTriggerHelpBinding.inflate(layoutInflater).root)
                setCanceledOnTouchOutside(true)
            }.show()
        }
        binding.btnTest.setOnClickListener { viewModel.testDraft() }
        binding.btnSave.setOnClickListener {
            viewModel.save {
                setResult(RESULT_OK)
                finish()
            }
        }
        binding.tvDelete.setOnClickListener { confirmDelete() }
    }

    private fun bindState() {
        viewModel.uiState.observe(this) { state ->
            binding.tvTitle.text = getString(
                when (state.mode) {
                    AutomationEditorMode.CREATE -> R.string.automation_ui_add_automation
                    AutomationEditorMode.EDIT -> R.string.automation_ui_edit
                    AutomationEditorMode.DUPLICATE -> R.string.automation_ui_duplicate
                }
            )
            suppressFormEvents = true
            if (binding.etName.text?.toString().orEmpty() != state.draft.name) {
                binding.etName.setText(state.draft.name)
                binding.etName.setSelection(binding.etName.text?.length ?: 0)
            }
            suppressFormEvents = false
            binding.switchEnabled.isChecked = state.draft.enabled
            binding.tvMatchTypeValue.text = getString(
                if (state.draft.conditionMatchType == ConditionMatchType.ALL) R.string.automation_ui_match_all
                else R.string.automation_ui_match_any
            )
            val precondition = state.draft.precondition
            binding.tvEffectiveTimeValue.text = if (precondition?.startTime.isNullOrBlank() || precondition?.endTime.isNullOrBlank()) {
                getString(R.string.automation_ui_effective_all_day)
            } else {
                "${precondition?.startTime} - ${precondition?.endTime}"
            }
            renderConditions()
            renderActions()
            binding.tvNameError.showText(state.fieldErrors["name"])
            binding.tvConditionError.showText(state.fieldErrors.entries.firstOrNull { it.key.startsWith("condition") }?.value)
            binding.tvActionError.showText(state.fieldErrors.entries.firstOrNull { it.key.startsWith("action") }?.value)
            binding.tvStatus.showText(state.status)
            binding.tvDelete.isVisible = state.showDelete
            val busy = state.loading || state.saving || state.testing
            binding.btnSave.isEnabled = !busy
            binding.btnTest.isEnabled = !busy
            binding.tvDelete.isEnabled = !busy
            binding.loadingMask.isVisible = state.loading || state.saving
            binding.progressBar.isVisible = busy
        }
    }

    private fun renderConditions() {
        binding.layoutConditions.removeAllViews()
        viewModel.nonDeviceTriggerConditions().forEach { condition ->
            addRow(binding.layoutConditions, R.drawable.ic_automation_clock_20, AutomationSummaryFormatter.condition(condition), "",
                onClick = { openCondition(condition.sort - 1, condition) },
                onDelete = { viewModel.removeCondition(condition.sort - 1) })
        }
        val devices = viewModel.displayedTriggerDevices()
        devices.forEach { device ->
            addRow(binding.layoutConditions, deviceImage(device), device.deviceName,
                AutomationSummaryFormatter.conditions(viewModel.conditionsForDevice(device)),
                onClick = {
                    showAutomationDeviceConditionSheet(device, viewModel.conditionsForDevice(device)) { conditions ->
                        viewModel.replaceConditionsForDevice(device, conditions)
                    }
                },
                onDelete = { viewModel.removeTriggerDevice(device) })
        }
        binding.tvConditionEmpty.isVisible = binding.layoutConditions.childCount == 0
    }

    private fun renderActions() {
        binding.layoutActions.removeAllViews()
        viewModel.displayedActionDevices().forEach { device ->
            addRow(binding.layoutActions, deviceImage(device), device.deviceName,
                AutomationSummaryFormatter.actions(viewModel.actionsForDevice(device)),
                onClick = {
                    showAutomationDeviceActionSheet(device, viewModel.actionsForDevice(device)) { actions ->
                        viewModel.replaceActionsForDevice(device, actions)
                    }
                },
                onDelete = { viewModel.removeActionDevice(device) })
        }
        viewModel.nonDeviceActions().forEach { action ->
            val icon = if (action.sceneAction != null) R.drawable.ic_automation_scene_20 else R.drawable.ic_automation_delay_20
            addRow(binding.layoutActions, icon, AutomationSummaryFormatter.action(action), "",
                onClick = { openAction(action.sort - 1, action) },
                onDelete = { viewModel.removeAction(action.sort - 1) })
        }
        binding.tvActionEmpty.isVisible = binding.layoutActions.childCount == 0
    }

    private fun addRow(container: LinearLayout, icon: Int, title: String, summary: String, onClick: () -> Unit, onDelete: () -> Unit) {
        val row = ItemAutomationConfigDeviceCardBinding.inflate(layoutInflater, container, true)
        row.ivDevice.setImageResource(icon)
        row.tvName.text = title
        row.tvSummary.showText(summary)
        row.root.setOnClickListener { onClick() }
        row.btnDelete.setOnClickListener { onDelete() }
    }

    private fun showAddConditionPicker() {
        showAutomationKindPickerSheet(
            title = getString(R.string.automation_ui_add_condition),
            options = listOf(
                AutomationKindOption(KIND_TIME, getString(R.string.automation_ui_choose_time), "",
                    R.drawable.bg_automation_sheet_badge_clock, R.drawable.ic_automation_clock_20),
                AutomationKindOption(KIND_DEVICE, getString(R.string.automation_sheet_set_device_condition_title), "",
                    R.drawable.bg_automation_sheet_badge_device, R.drawable.ic_device_station, tintIcon = false),
            )
        ) { id ->
            if (id == KIND_TIME) openCondition(null, null) else triggerDeviceLauncher.launch(deviceSelectionIntent(viewModel.displayedTriggerDevices()))
        }
    }

    private fun showAddActionPicker() {
        showAutomationKindPickerSheet(
            title = getString(R.string.automation_ui_action_title),
            options = listOf(
                AutomationKindOption(KIND_DEVICE, getString(R.string.automation_ui_set_device_property), "",
                    R.drawable.bg_automation_sheet_badge_device, R.drawable.ic_device_station, tintIcon = false),
                AutomationKindOption(KIND_SCENE, getString(R.string.automation_ui_scene_action), "",
                    R.drawable.bg_automation_sheet_badge_scene, R.drawable.ic_automation_scene_20),
                AutomationKindOption(KIND_DELAY, getString(R.string.automation_ui_delay_action), "",
                    R.drawable.bg_automation_sheet_badge_clock, R.drawable.ic_automation_delay_20),
            )
        ) { id ->
            when (id) {
                KIND_DEVICE -> actionDeviceLauncher.launch(deviceSelectionIntent(viewModel.displayedActionDevices()))
                KIND_SCENE -> openAction(null, defaultSceneAction())
                else -> openAction(null, defaultDelayAction())
            }
        }
    }

    private fun openCondition(index: Int?, condition: AutomationCondition?) {
        editingConditionIndex = index
        conditionLauncher.launch(
            Intent(this, AutomationConditionActivity::class.java).putExtra(AutomationConditionActivity.EXTRA_CONDITION, condition)
        )
    }

    private fun openAction(index: Int?, action: AutomationAction) {
        editingActionIndex = index
        actionLauncher.launch(
            Intent(this, AutomationActionActivity::class.java)
                .putExtra(AutomationActionActivity.EXTRA_ACTION, action)
                .putExtra(AutomationActionActivity.EXTRA_EDITING, index != null)
                .putExtra(AutomationActionActivity.EXTRA_ALLOW_ADVANCED_ACTION_TYPES, true)
        )
    }

    private fun deviceSelectionIntent(preselected: List<DeviceInfo>): Intent =
        Intent(this, AutomationDeviceSelectionActivity::class.java)
            .putExtra(AutomationDeviceSelectionActivity.EXTRA_PRESELECTED, ArrayList(preselected))

    private fun showMatchTypePicker() {
        val types = listOf(ConditionMatchType.ALL, ConditionMatchType.ANY)
        val current = viewModel.uiState.value?.draft?.conditionMatchType
        showAutomationChoiceDialog(
            title = getString(R.string.automation_ui_match_type),
            options = listOf(
                AutomationChoiceItem(getString(R.string.automation_ui_match_all), current == ConditionMatchType.ALL),
                AutomationChoiceItem(getString(R.string.automation_ui_match_any), current == ConditionMatchType.ANY),
            )
        ) { index -> viewModel.updateConditionMatchType(types[index]) }
    }

    private fun showEffectiveTimePicker() {
        val dialogBinding = DialogAutomationEffectiveTimePickerBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply { setContentView(dialogBinding.root) }
        val precondition = viewModel.uiState.value?.draft?.precondition
        val start = precondition?.startTime?.split(":")?.mapNotNull { it.toIntOrNull() }.orEmpty()
        val end = precondition?.endTime?.split(":")?.mapNotNull { it.toIntOrNull() }.orEmpty()
        val pickers = listOf(
            dialogBinding.pickerStartHour to (23 to start.getOrElse(0) { 0 }),
            dialogBinding.pickerStartMinute to (59 to start.getOrElse(1) { 0 }),
            dialogBinding.pickerEndHour to (23 to end.getOrElse(0) { 23 }),
            dialogBinding.pickerEndMinute to (59 to end.getOrElse(1) { 59 }),
        )
        fun time(hour: NumberPicker, minute: NumberPicker) =
            getString(R.string.automation_time_picker_value_format, hour.value, minute.value)
        fun preview() {
            dialogBinding.tvPreviewRange.text = "${time(dialogBinding.pickerStartHour, dialogBinding.pickerStartMinute)} - " +
                time(dialogBinding.pickerEndHour, dialogBinding.pickerEndMinute)
        }
        pickers.forEach { (picker, range) ->
            picker.minValue = 0
            picker.maxValue = range.first
            picker.value = range.second.coerceIn(0, range.first)
            picker.setOnValueChangedListener { _, _, _ -> preview() }
        }
        preview()
        var custom = precondition?.startTime != null
        fun renderMode() {
            dialogBinding.layoutEffectiveTimeRangePicker.isVisible = custom
            dialogBinding.btnAnyTime.isSelected = !custom
            dialogBinding.btnCustomTime.isSelected = custom
        }
        renderMode()
        dialogBinding.btnAnyTime.setOnClickListener { custom = false; renderMode() }
        dialogBinding.btnCustomTime.setOnClickListener { custom = true; renderMode() }
        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirm.setOnClickListener {
            if (custom) {
                viewModel.updateEffectiveTimeRange(
                    time(dialogBinding.pickerStartHour, dialogBinding.pickerStartMinute),
                    time(dialogBinding.pickerEndHour, dialogBinding.pickerEndMinute)
                )
            } else {
                viewModel.updateEffectiveTimeRange(null, null)
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun confirmDelete() {
        val draft = viewModel.uiState.value?.draft ?: return
        showPanelMessageDialog(
            title = getString(R.string.automation_ui_delete_title),
            message = getString(R.string.automation_ui_delete_message, draft.name.ifBlank { getString(R.string.automation_ui_unnamed) }),
            positiveText = getString(R.string.automation_ui_delete),
            negativeText = getString(R.string.automation_ui_cancel),
            destructivePositive = true
        ) {
            viewModel.delete {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun handleExit() {
        val state = viewModel.uiState.value
        if (state == null || !state.dirty || state.saving) {
            finish()
            return
        }
        showPanelMessageDialog(
            title = getString(R.string.automation_ui_discard_title),
            message = getString(R.string.automation_ui_discard_message),
            positiveText = getString(R.string.automation_ui_discard),
            negativeText = getString(R.string.automation_ui_continue_edit),
            destructivePositive = true
        ) { finish() }
    }

    private fun deviceImage(device: DeviceInfo): Int =
        DeviceProductImageMapper.imageRes(device.productKey, device.deviceName, device.deviceName)

    private fun android.widget.TextView.showText(text: String?) {
        this.text = text.orEmpty()
        visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    private fun DeviceInfo?.sameDevice(device: DeviceInfo): Boolean =
        this != null && productKey == device.productKey && deviceKey == device.deviceKey

    companion object {
        const val EXTRA_RULE_SEED = "extra_rule_seed"
        const val EXTRA_DUPLICATE = "extra_duplicate"
        private const val KIND_TIME = "time"
        private const val KIND_DEVICE = "device"
        private const val KIND_SCENE = "scene"
        private const val KIND_DELAY = "delay"
    }
}

@Suppress("DEPRECATION", "UNCHECKED_CAST")
private fun <T : java.io.Serializable> Intent?.serializable(key: String): T? = this?.getSerializableExtra(key) as? T
