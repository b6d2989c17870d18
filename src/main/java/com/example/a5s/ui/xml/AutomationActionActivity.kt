/*
 * Lets the user create or edit one automation action (set a device or group property, run a scene,
 * or wait for a delay) and hands the finished action back to the caller as an activity result.
 * onCreate reads the intent extras, wires click and text listeners, attaches an observer to the
 * view model's uiState, and only then calls load. Every user choice is sent to
 * AutomationActionViewModel. Each state emission redraws the whole form from the draft. The
 * suppressFormEvents flag stops the text watchers from sending values back while the form itself
 * is writing into the edit texts. Confirm returns viewModel.buildResult() under EXTRA_RESULT.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.example.a5s.R
import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationScene
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.AutomationValueOption
import com.example.a5s.automation.BoolValue
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValue
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.databinding.ActivityAutomationActionBinding
import com.example.a5s.databinding.DialogAutomationDurationPickerBinding
import com.example.a5s.ui.base.BaseActivity

class AutomationActionActivity : BaseActivity() {
    private lateinit var binding: ActivityAutomationActionBinding
    private val viewModel: AutomationActionViewModel by viewModels()
    /**
     * Set from EXTRA_EDITING before setupViews runs. It picks the screen title and forces
     * allowAdvancedActionTypes to false, so the action type cannot be switched while an existing
     * action is edited.
     */
    private var editingExisting = false
    /**
     * True only while renderValueInput writes text into etNumberValue or etTextValue. Without it,
     * each programmatic setText would fire afterTextChanged and call setValue again, which
     * produces another emission and another render.
     */
    private var suppressFormEvents = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutomationActionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must be read before setupViews, because the title chosen there depends on it.
        editingExisting = intent.getBooleanExtra(EXTRA_EDITING, false)
        setupViews()
        // The observer is attached before load is called, so every state that load produces goes
        // through the same rendering path.
        bindState()
        // The typed getSerializableExtra overload exists only from API 33. On older versions the
        // untyped call plus a safe cast turns a missing or wrongly typed extra into null, and load
        // then starts with no initial action.
        val existingAction = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(EXTRA_ACTION, AutomationAction::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(EXTRA_ACTION) as? AutomationAction
        }
        viewModel.load(
            initial = existingAction,
            allowAdvancedActionTypes = intent.getBooleanExtra(EXTRA_ALLOW_ADVANCED_ACTION_TYPES, false) && !editingExisting,
            useGenericTslForActionProperties = intent.getBooleanExtra(EXTRA_USE_GENERIC_TSL_PROPERTIES, false),
        )
    }

    private fun setupViews() {
        binding.tvTitle.text = getString(
            if (editingExisting) R.string.automation_ui_edit_action_title
            else R.string.automation_ui_action_title,
        )

        binding.btnBack.setOnClickListener { finish() }
        binding.btnConfirm.setOnClickListener {
            // The result is whatever buildResult returns at tap time. The button is only enabled
            // when the last state had confirmEnabled set.
            setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, viewModel.buildResult()))
            finish()
        }

        binding.optionDeviceProperty.setOnClickListener { viewModel.selectType(ActionType.DEVICE_PROPERTY) }
        binding.optionScene.setOnClickListener { viewModel.selectType(ActionType.SCENE) }
        binding.optionDelay.setOnClickListener { viewModel.selectType(ActionType.DELAY) }
        binding.rowScene.setOnClickListener { showScenePicker() }
        binding.rowPropertyDevice.setOnClickListener { showDevicePicker() }
        binding.rowProperty.setOnClickListener { showPropertyPicker() }
        // The two boolean buttons set the value directly instead of going through
        // AutomationPropertyParser, unlike the text and picker inputs.
        binding.optionBoolOn.setOnClickListener { viewModel.setValue(BoolValue(true)) }
        binding.optionBoolOff.setOnClickListener { viewModel.setValue(BoolValue(false)) }
        binding.rowEnumValue.setOnClickListener { showValuePicker() }
        binding.rowDelayDuration.setOnClickListener { showDelayDurationPicker() }

        // Each edit is parsed against the property currently in the draft through
        // AutomationPropertyParser.createValue. If no property is selected the text is ignored.
        // The number and text watchers behave the same; which field is visible depends on the
        // property's valueType.
        binding.etNumberValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                if (!suppressFormEvents) {
                    val property = viewModel.uiState.value?.draft?.devicePropertyAction?.property ?: return
                    viewModel.setValue(AutomationPropertyParser.createValue(property, s?.toString().orEmpty()))
                }
            }
        })
        binding.etTextValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                if (!suppressFormEvents) {
                    val property = viewModel.uiState.value?.draft?.devicePropertyAction?.property ?: return
                    viewModel.setValue(AutomationPropertyParser.createValue(property, s?.toString().orEmpty()))
                }
            }
        })
    }

    private fun bindState() {
        // Every emission resets all visibility, labels and the value input from scratch, so no
        // view keeps state from the previous draft type.
        viewModel.uiState.observe(this) { state ->
            binding.tvStatus.text = state.status
            // Status text is hidden while loading, when the progress bar shows instead, and also
            // when it is blank.
            binding.tvStatus.visibility = if (!state.loading && state.status.isNullOrBlank().not()) View.VISIBLE else View.GONE
            binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
            binding.btnConfirm.isEnabled = state.confirmEnabled
            binding.tvSummary.text = state.summary

            val draft = state.draft
            // DEVICE_SWITCH is rendered exactly like DEVICE_PROPERTY. GROUP_PROPERTY shares the
            // same device and property rows through isDeviceProperty.
            val isDeviceSwitch = draft.type == ActionType.DEVICE_SWITCH || draft.type == ActionType.DEVICE_PROPERTY
            val isGroupProperty = draft.type == ActionType.GROUP_PROPERTY
            val isDeviceProperty = isDeviceSwitch || isGroupProperty
            val isScene = draft.type == ActionType.SCENE
            val isDelay = draft.type == ActionType.DELAY

            binding.layoutActionTypeOptions.visibility = if (state.allowAdvancedActionTypes) View.VISIBLE else View.GONE
            binding.tvActionCardTitle.setText(actionCardTitleRes(draft.type))
            renderActionTypeOptions(draft.type)
            binding.rowScene.visibility = if (isScene) View.VISIBLE else View.GONE
            binding.layoutDelayValue.visibility = if (isDelay) View.VISIBLE else View.GONE
            binding.rowPropertyDevice.visibility = if (isDeviceProperty) View.VISIBLE else View.GONE
            binding.rowProperty.visibility = if (isDeviceProperty) View.VISIBLE else View.GONE
            binding.tvPropertyHint.visibility = if (isDeviceProperty) View.VISIBLE else View.GONE

            // Blank or missing scene, device and property names fall back to prompt strings. With
            // no delay action, the duration shows as zero hours, zero minutes and zero seconds.
            binding.tvSceneValue.text = draft.sceneAction?.sceneName.orEmpty().ifBlank { getString(R.string.automation_ui_choose_scene) }
            binding.tvDelayDurationValue.text = formatDuration(draft.delayAction?.delaySeconds ?: 0)
            binding.tvPropertyDeviceValue.text = draft.devicePropertyAction?.targetDevice?.deviceName.orEmpty().ifBlank { getString(R.string.automation_ui_choose_device) }
            binding.tvPropertyValue.text = draft.devicePropertyAction?.property?.name.orEmpty().ifBlank { getString(R.string.automation_ui_pick_property) }
            binding.tvPropertyHint.text = buildPropertyHint(draft.devicePropertyAction?.property)

            // For scene and delay drafts, passing a null property makes renderValueInput hide
            // every value input.
            renderValueInput(
                property = if (isDeviceProperty) draft.devicePropertyAction?.property else null,
                value = if (isDeviceProperty) draft.devicePropertyAction?.targetValue else null,
                options = if (isDeviceProperty) state.targetValueOptions else emptyList(),
            )
        }
    }

    /**
     * Hides all four value layouts, then shows at most one. Any slider or enum options take
     * priority over valueType; otherwise BOOL shows on/off buttons, INT and FLOAT a number field,
     * STRING a text field, and any other type shows nothing.
     */
    private fun renderValueInput(
        property: DevicePropertyMeta?,
        value: PropertyValue?,
        options: List<AutomationValueOption>,
    ) {
        binding.layoutBoolValue.visibility = View.GONE
        binding.rowEnumValue.visibility = View.GONE
        binding.layoutNumberValue.visibility = View.GONE
        binding.layoutTextValue.visibility = View.GONE
        if (property == null) return

        // Raised before any setText below and lowered at the end, so edits made here never reach
        // the watchers as user input.
        suppressFormEvents = true
        val sliderOptions = property.percentageSliderOptions(options)
        if (sliderOptions.isNotEmpty() || options.isNotEmpty()) {
            binding.rowEnumValue.visibility = View.VISIBLE
            // Slider options win over plain options. A set value is shown through
            // AutomationSummaryFormatter; with no value, the first option's label is shown, or the
            // enum prompt if that label is blank.
            val displayOptions = sliderOptions.ifEmpty { options }
            binding.tvEnumValue.text = if (value != null) {
                AutomationSummaryFormatter.propertyValue(value, property)
            } else {
                displayOptions.firstOrNull()?.label.orEmpty().ifBlank { getString(R.string.automation_ui_choose_enum) }
            }
        } else {
            when (property.valueType) {
                PropertyValueType.BOOL -> {
                    binding.layoutBoolValue.visibility = View.VISIBLE
                    binding.optionBoolOn.text = property.boolMapping?.trueLabel ?: getString(R.string.automation_ui_open)
                    binding.optionBoolOff.text = property.boolMapping?.falseLabel ?: getString(R.string.automation_ui_close)
                    // A null value or a value that is not a BoolValue leaves both buttons
                    // unselected.
                    val boolValue = (value as? BoolValue)?.value
                    renderOption(binding.optionBoolOn, boolValue == true)
                    renderOption(binding.optionBoolOff, boolValue == false)
                }

                PropertyValueType.INT, PropertyValueType.FLOAT -> {
                    binding.layoutNumberValue.visibility = View.VISIBLE
                    val textValue = value?.asRawValue().orEmpty()
                    // setText is skipped when the text already matches, so the field is not
                    // rewritten on every render while the user types.
                    if (binding.etNumberValue.text?.toString() != textValue) binding.etNumberValue.setText(textValue)
                    binding.etNumberValue.hint = property.unit?.takeIf { it.isNotBlank() }
                        ?.let { getString(R.string.automation_number_hint_with_unit, it) }
                        ?: getString(R.string.automation_ui_enter_number)
                }

                PropertyValueType.STRING -> {
                    binding.layoutTextValue.visibility = View.VISIBLE
                    val textValue = value?.asRawValue().orEmpty()
                    if (binding.etTextValue.text?.toString() != textValue) binding.etTextValue.setText(textValue)
                }

                else -> Unit
            }
        }
        suppressFormEvents = false
    }

    private fun showScenePicker() {
        // The lambda indexes the same scenes list that was captured when the dialog opened, so the
        // chosen index maps to the scene that was shown even if state changes meanwhile.
        val scenes = viewModel.uiState.value?.scenes.orEmpty()
        if (scenes.isEmpty()) {
            Toast.makeText(this, getString(R.string.automation_ui_no_scene), Toast.LENGTH_SHORT).show()
            return
        }
        val selectedSceneId = viewModel.uiState.value?.draft?.sceneAction?.sceneId
        showAutomationChoiceDialog(
            title = getString(R.string.automation_ui_choose_scene),
            options = scenes.map { scene ->
                AutomationChoiceItem(
                    title = scene.displayName(),
                    selected = scene.sceneId == selectedSceneId,
                )
            },
            onSelected = { index -> viewModel.selectScene(scenes[index]) },
        )
    }

    private fun showDevicePicker() {
        val devices = viewModel.uiState.value?.devices.orEmpty()
        // Unlike the scene and property pickers, an empty device list returns without any message.
        if (devices.isEmpty()) return
        val selectedDevice = viewModel.uiState.value?.draft?.devicePropertyAction?.targetDevice
        showAutomationChoiceDialog(
            title = getString(R.string.automation_select_device),
            options = devices.map { device ->
                AutomationChoiceItem(
                    title = device.deviceName,
                    selected = device.productKey == selectedDevice?.productKey &&
                        device.deviceKey == selectedDevice?.deviceKey,
                )
            },
            onSelected = { index -> viewModel.selectDevice(devices[index]) },
        )
    }

    private fun showPropertyPicker() {
        val properties = viewModel.uiState.value?.properties.orEmpty()
        if (properties.isEmpty()) {
            // The reasons are checked in order: no device chosen first, then loading, and only
            // then "no writable property".
            val message = when {
                viewModel.uiState.value?.draft?.devicePropertyAction?.targetDevice == null -> {
                    getString(R.string.automation_ui_choose_device)
                }

                viewModel.uiState.value?.loading == true -> {
                    getString(R.string.automation_action_loading_properties)
                }

                else -> getString(R.string.automation_action_no_writable_property)
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return
        }
        // The current property is matched by code, not by name.
        val selectedCode = viewModel.uiState.value?.draft?.devicePropertyAction?.property?.code
        showAutomationChoiceDialog(
            title = getString(R.string.automation_ui_pick_property),
            options = properties.map { option -> AutomationChoiceItem(option.name, option.code == selectedCode) },
            onSelected = { index -> viewModel.selectProperty(properties[index]) },
        )
    }

    /**
     * Returns silently when there is no state, no selected property or no options. Without slider
     * options it opens a plain choice dialog; otherwise it opens the percentage slider dialog.
     * Either path turns the chosen rawValue back into a value with createValue.
     */
    private fun showValuePicker() {
        val state = viewModel.uiState.value ?: return
        val property = state.draft.devicePropertyAction?.property ?: return
        val sliderOptions = property.percentageSliderOptions(state.targetValueOptions)
        if (sliderOptions.isEmpty()) {
            val options = state.targetValueOptions
            if (options.isEmpty()) return
            // The draft value is converted with toSdkValue so it can be compared with
            // option.rawValue when marking the selected entry.
            val currentRaw = state.draft.devicePropertyAction?.targetValue
                ?.let { AutomationPropertyParser.toSdkValue(it, property) }
            showAutomationChoiceDialog(
                title = property.name,
                options = options.map { option ->
                    AutomationChoiceItem(option.label, option.rawValue == currentRaw)
                },
                onSelected = { index ->
                    val option = options[index]
                    viewModel.setValue(AutomationPropertyParser.createValue(property, option.rawValue))
                },
            )
            return
        }
        val currentRaw = state.draft.devicePropertyAction?.targetValue
            ?.let { AutomationPropertyParser.toSdkValue(it, property) }
        showAutomationPercentageSliderDialog(
            title = property.name,
            options = sliderOptions,
            currentRaw = currentRaw,
            onConfirm = { option ->
                viewModel.setValue(AutomationPropertyParser.createValue(property, option.rawValue))
            },
        )
    }

    /**
     * Shows a range when both minValue and maxValue exist, adding a unit suffix only when the unit
     * is not blank. Shows a unit-only hint when there is just a unit. Otherwise returns an empty
     * string, and the hint view stays visible but empty.
     */
    private fun buildPropertyHint(property: DevicePropertyMeta?): String {
        if (property == null) return ""
        return if (property.minValue != null && property.maxValue != null) {
            val unitSuffix = property.unit?.takeIf { it.isNotBlank() }?.let {
                getString(R.string.automation_property_unit_suffix, it)
            }.orEmpty()
            getString(R.string.automation_property_range_hint, property.minValue, property.maxValue, unitSuffix)
        } else if (!property.unit.isNullOrBlank()) {
            getString(R.string.automation_property_unit_hint, property.unit)
        } else {
            ""
        }
    }

    /**
     * DEVICE_SWITCH highlights the device property option. GROUP_PROPERTY has no option of its own
     * here, so none of the three is highlighted for it.
     */
    private fun renderActionTypeOptions(actionType: ActionType) {
        renderInlineChoice(
            target = binding.optionDeviceProperty,
            label = actionTypeLabel(ActionType.DEVICE_PROPERTY),
            selected = actionType == ActionType.DEVICE_PROPERTY || actionType == ActionType.DEVICE_SWITCH,
        )
        renderInlineChoice(
            target = binding.optionScene,
            label = actionTypeLabel(ActionType.SCENE),
            selected = actionType == ActionType.SCENE,
        )
        renderInlineChoice(
            target = binding.optionDelay,
            label = actionTypeLabel(ActionType.DELAY),
            selected = actionType == ActionType.DELAY,
        )
    }

    private fun renderInlineChoice(target: TextView, label: String, selected: Boolean) {
        target.text = label
        target.typeface = Typeface.DEFAULT_BOLD
        renderOption(target, selected)
    }

    private fun showDelayDurationPicker() {
        // Defaults to 5 seconds when there is no delay action and is clamped to at least 1. For
        // example, 3725 seconds opens the wheels at 1 h, 2 min and 5 s.
        val currentSeconds = (viewModel.uiState.value?.draft?.delayAction?.delaySeconds ?: 5)
            .coerceAtLeast(1)

        // This local binding shadows the activity's binding. Every binding reference below,
        // including those in the nested functions and listeners, refers to the dialog layout.
        val binding = DialogAutomationDurationPickerBinding.inflate(layoutInflater)
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            window?.attributes = window?.attributes?.apply {
                dimAmount = 0.42f
            }
        }

        // The hour wheel stops at 23, so coerceIn clamps longer delays. For example, 90000 seconds
        // gives 25 hours, clamped to 23, with 0 minutes and 0 seconds, and the preview shows 82800
        // seconds.
        val initialHours = currentSeconds / SECONDS_PER_HOUR
        val initialMinutes = currentSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
        val initialSeconds = currentSeconds % SECONDS_PER_MINUTE

        // Recomputes the preview from the three wheels' current values each time it is called.
        fun updatePreview() {
            val seconds = durationSeconds(
                hours = binding.pickerHour.value,
                minutes = binding.pickerMinute.value,
                seconds = binding.pickerSecond.value,
            )
            binding.tvPreviewDuration.text = formatDuration(seconds)
        }

        fun configureWheelPicker(picker: NumberPicker, minValue: Int, maxValue: Int, value: Int) {
            picker.minValue = minValue
            picker.maxValue = maxValue
            picker.value = value.coerceIn(minValue, maxValue)
            picker.wrapSelectorWheel = true
            // Blocking descendant focus keeps the picker's inner EditText from taking focus or
            // opening a keyboard, so values change only by scrolling.
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            picker.setFormatter { option ->
                getString(R.string.automation_time_picker_number_format, option)
            }
            refreshWheelPickerStyle(picker)
            // Each value change updates the preview and restyles the wheel, because the picker
            // redraws its own text while it moves.
            picker.setOnValueChangedListener { _, _, _ ->
                updatePreview()
                restyleWheelPickerAfterScroll(picker)
            }
            // While a scroll is running the wheel is styled once per state change. When it becomes
            // idle, the repeated restyle pass runs.
            picker.setOnScrollListener { view, scrollState ->
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    restyleWheelPickerAfterScroll(view)
                } else {
                    styleWheelPicker(view)
                }
            }
            styleWheelPicker(picker)
        }

        configureWheelPicker(binding.pickerHour, 0, 23, initialHours)
        configureWheelPicker(binding.pickerMinute, 0, 59, initialMinutes)
        configureWheelPicker(binding.pickerSecond, 0, 59, initialSeconds)
        updatePreview()

        binding.btnCancel.setOnClickListener { dialog.dismiss() }
        binding.btnConfirm.setOnClickListener {
            val seconds = durationSeconds(
                hours = binding.pickerHour.value,
                minutes = binding.pickerMinute.value,
                seconds = binding.pickerSecond.value,
            )
            // A total of zero, with all wheels at 0, is rejected with a toast and the dialog stays
            // open. Only a positive value reaches setDelaySeconds.
            if (seconds <= 0) {
                Toast.makeText(
                    this,
                    R.string.automation_validator_action_delay_invalid,
                    Toast.LENGTH_SHORT,
                ).show()
                return@setOnClickListener
            }
            viewModel.setDelaySeconds(seconds)
            dialog.dismiss()
        }
        dialog.show()
        // Posted after show, so the divider clearing and styling run on a later main-thread pass,
        // once the dialog's views are attached.
        binding.pickerHour.post {
            listOf(binding.pickerHour, binding.pickerMinute, binding.pickerSecond).forEach(::refreshWheelPickerStyle)
        }
    }

    /**
     * Clears the selection divider and then applies the text styling. It is used at setup and
     * after the dialog is shown.
     */
    private fun refreshWheelPickerStyle(picker: NumberPicker) {
        clearWheelPickerDivider(picker)
        styleWheelPicker(picker)
    }

    /**
     * Styles the wheel immediately, again on the next main-thread pass, and once more after
     * WHEEL_RESTYLE_DELAY_MS, so redraws the picker performs after a scroll still show the custom
     * styling.
     */
    private fun restyleWheelPickerAfterScroll(picker: NumberPicker) {
        styleWheelPicker(picker)
        picker.post { styleWheelPicker(picker) }
        picker.postDelayed({ styleWheelPicker(picker) }, WHEEL_RESTYLE_DELAY_MS)
    }

    /**
     * Styles the unselected numbers through NumberPicker's private mSelectorWheelPaint field:
     * 22sp, regular weight, tertiary color. Styles the child EditText holding the selected number:
     * 28sp, bold, primary color. If the reflective lookup fails, runCatching drops the error and
     * only the EditText styling applies.
     */
    private fun styleWheelPicker(picker: NumberPicker) {
        val inactiveTextSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            22f,
            resources.displayMetrics,
        )
        runCatching {
            val wheelPaintField = NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint")
            wheelPaintField.isAccessible = true
            (wheelPaintField.get(picker) as? Paint)?.apply {
                textSize = inactiveTextSize
                typeface = Typeface.DEFAULT
                color = ContextCompat.getColor(this@AutomationActionActivity, R.color.colorTextTertiary)
            }
        }
        // The child EditText is made non-focusable, with no cursor and no soft input, which
        // matches the blocked descendant focus set in configureWheelPicker.
        for (index in 0 until picker.childCount) {
            (picker.getChildAt(index) as? EditText)?.apply {
                setTextColor(ContextCompat.getColor(this@AutomationActionActivity, R.color.colorTextPrimary))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                includeFontPadding = false
                isCursorVisible = false
                isFocusable = false
                isFocusableInTouchMode = false
                setShowSoftInputOnFocus(false)
                visibility = View.VISIBLE
                setPadding(0, 0, 0, 0)
            }
        }
        picker.invalidate()
    }

    /**
     * Replaces the private selection divider with a transparent drawable and sets its height to 0.
     * Any reflection failure is swallowed. If the first field lookup throws, the height field is
     * left untouched.
     */
    private fun clearWheelPickerDivider(picker: NumberPicker) {
        runCatching {
            val dividerField = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            dividerField.isAccessible = true
            dividerField.set(picker, ColorDrawable(Color.TRANSPARENT))

            val dividerHeightField = NumberPicker::class.java.getDeclaredField("mSelectionDividerHeight")
            dividerHeightField.isAccessible = true
            dividerHeightField.setInt(picker, 0)
            picker.invalidate()
        }
    }

    /**
     * Performs no clamping. For example, 1, 2 and 5 give 3600 + 120 + 5 = 3725.
     */
    private fun durationSeconds(hours: Int, minutes: Int, seconds: Int): Int {
        return hours * SECONDS_PER_HOUR + minutes * SECONDS_PER_MINUTE + seconds
    }

    private fun formatDuration(seconds: Int): String {
        // Negative input is shown as zero. Each part is followed by its localized unit string, for
        // example 3725 gives 1, 2 and 5 with the hour, minute and second units.
        val safeSeconds = seconds.coerceAtLeast(0)
        val hours = safeSeconds / SECONDS_PER_HOUR
        val minutes = safeSeconds % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
        val remainingSeconds = safeSeconds % SECONDS_PER_MINUTE
        return "$hours${getString(R.string.automation_ui_hour_unit)} " +
            "$minutes${getString(R.string.automation_ui_minute_unit)} " +
            "$remainingSeconds${getString(R.string.automation_ui_second_unit)}"
    }

    /**
     * The when covers every ActionType with no else branch, so adding an enum constant stops
     * compilation until it is mapped here. All three device-style types share one card title.
     */
    private fun actionCardTitleRes(type: ActionType): Int {
        return when (type) {
            ActionType.SCENE -> R.string.automation_ui_scene_action
            ActionType.DELAY -> R.string.automation_ui_delay_action
            ActionType.DEVICE_PROPERTY,
            ActionType.GROUP_PROPERTY,
            ActionType.DEVICE_SWITCH,
            -> R.string.automation_ui_set_device_property
        }
    }

    private fun actionTypeLabel(type: ActionType): String {
        return getString(
            when (type) {
                ActionType.SCENE -> R.string.automation_ui_action_type_scene
                ActionType.DELAY -> R.string.automation_ui_action_type_delay
                ActionType.DEVICE_PROPERTY,
                ActionType.DEVICE_SWITCH,
                -> R.string.automation_ui_action_type_device_property
                // GROUP_PROPERTY has its own label, although renderActionTypeOptions only ever
                // asks for the DEVICE_PROPERTY, SCENE and DELAY labels.
                ActionType.GROUP_PROPERTY -> R.string.automation_ui_action_type_group_property
            },
        )
    }

    /**
     * Scenes with a blank name are listed under the generic scene card title.
     */
    private fun AutomationScene.displayName(): String {
        return name.ifBlank { getString(R.string.automation_ui_scene_card_title) }
    }

    /**
     * Selection changes both the background drawable and the text color. This is shared by the
     * boolean buttons and the action type options.
     */
    private fun renderOption(view: TextView, selected: Boolean) {
        view.setBackgroundResource(if (selected) R.drawable.bg_automation_option_selected else R.drawable.bg_automation_option_unselected)
        view.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.auth_button_soft_text else R.color.login_text_primary,
            ),
        )
    }

    companion object {
        /**
         * Callers must use these keys. EXTRA_ACTION carries a Serializable AutomationAction, and
         * EXTRA_RESULT carries the value returned by buildResult.
         */
        const val EXTRA_ACTION = "extra_action"
        const val EXTRA_ALLOW_ADVANCED_ACTION_TYPES = "extra_allow_advanced_action_types"
        const val EXTRA_EDITING = "extra_editing"
        const val EXTRA_RESULT = "extra_action_result"
        const val EXTRA_USE_GENERIC_TSL_PROPERTIES = "extra_use_generic_tsl_properties"
        private const val SECONDS_PER_HOUR = 60 * 60
        private const val SECONDS_PER_MINUTE = 60
        /**
         * The delay for the last restyle pass after a wheel value change or scroll stop.
         */
        private const val WHEEL_RESTYLE_DELAY_MS = 80L
    }
}
