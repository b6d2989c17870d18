/*
 * Lets the user edit one automation condition, either a time schedule or a device-status
 * comparison, and return it to the screen that launched this one. onCreate reads the condition
 * from the launch intent and passes it to AutomationConditionViewModel. Every click, picker,
 * slider move and text edit becomes a call on the view model, and one observer of its uiState
 * redraws the whole form on each emission. The suppressFormEvents flag is raised while that redraw
 * writes into widgets, so programmatic updates are not sent back as user edits. Confirm commits
 * any pending typed value, then returns the built result only when confirmEnabled is true.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import com.example.a5s.R
import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationSummaryFormatter
import com.example.a5s.automation.AutomationValueOption
import com.example.a5s.automation.BoolValue
import com.example.a5s.automation.ComparisonOperator
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValue
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.automation.RepeatRule
import com.example.a5s.databinding.ActivityAutomationConditionBinding
import com.example.a5s.databinding.DialogAutomationTimePickerBinding
import com.example.a5s.ui.base.BaseActivity

/**
 * Holds no condition data of its own; the draft lives in the view model, and the fields here only
 * cache what the current render needs to read user input back.
 */
class AutomationConditionActivity : BaseActivity() {

    companion object {
        /**
         * Intent key for the condition handed in by the caller, read once in onCreate; a missing
         * or wrong-typed extra reaches load as null.
         */
        val EXTRA_CONDITION = "extra_condition"
        /**
         * Delay for the last of the three styling passes that restyleTimePickerAfterScroll queues
         * after the wheel moves.
         */
        private const val WHEEL_RESTYLE_DELAY_MS = 80L
        /**
         * Intent key under which the confirmed condition is returned with RESULT_OK.
         */
        const val EXTRA_RESULT = "extra_condition_result"
    }

    /**
     * Scoped to this activity through viewModels(), so the draft outlives configuration changes
     * while the views are rebuilt.
     */
    private val viewModel: AutomationConditionViewModel by viewModels()
    private lateinit var binding: ActivityAutomationConditionBinding
    /**
     * Set only by renderPercentageValueInput and cleared at the start of every renderValueInput,
     * so the slider listener never maps progress against a property that is no longer shown.
     */
    private var percentageProperty: DevicePropertyMeta? = null
    /**
     * Index in this list equals slider progress; the slider max is kept at size - 1.
     */
    private var percentageOptions: List<AutomationValueOption> = emptyList()
    /**
     * True only while code is writing into form widgets; the slider, weekday and text-commit
     * handlers return early when it is set.
     */
    private var suppressFormEvents = false
    /**
     * Lazy because binding is assigned only in onCreate; the numbers 1 (Monday) to 7 (Sunday) are
     * the values looked up in customWeekdays and sent to toggleWeekday.
     */
    private val weekdayViews by lazy {
        listOf(
            1 to binding.optionWeekMon,
            2 to binding.optionWeekTue,
            3 to binding.optionWeekWed,
            4 to binding.optionWeekThu,
            5 to binding.optionWeekFri,
            6 to binding.optionWeekSat,
            7 to binding.optionWeekSun
        )
    }

    /**
     * setupViews and bindState run before load, so the listeners and the observer are in place
     * before the view model publishes the loaded state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAutomationConditionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
        bindState()
        // Android 13 and later use the typed getSerializableExtra; older versions use the
        // deprecated form with a safe cast, which gives null on a type mismatch.
        viewModel.load(
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(EXTRA_CONDITION, AutomationCondition::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(EXTRA_CONDITION) as? AutomationCondition
            }
        )
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener { finish() }
        // Confirm commits the focused number or text field first, so a value typed but not yet
        // blurred is handed to the view model before confirmEnabled is read.
        binding.btnConfirm.setOnClickListener {
            commitTextInputValue()
            // Nothing happens when the state is missing or confirmation is disabled; the screen
            // stays open.
            if (viewModel.uiState.value?.confirmEnabled == true) {
                setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT, viewModel.buildResult()))
                finish()
            }
        }
        binding.optionTime.setOnClickListener { viewModel.selectType(ConditionType.TIME) }
        binding.optionDeviceStatus.setOnClickListener { viewModel.selectType(ConditionType.DEVICE_STATUS) }
        binding.rowTime.setOnClickListener { showTimePicker() }
        binding.rowRepeat.setOnClickListener { showRepeatPicker() }
        binding.rowDevice.setOnClickListener { showDevicePicker() }
        binding.rowProperty.setOnClickListener { showPropertyPicker() }
        binding.rowOperator.setOnClickListener { showOperatorPicker() }
        binding.rowEnumValue.setOnClickListener { showValuePicker() }
        // Slider progress is an index into percentageOptions rather than the value itself.
        binding.seekPercentageValue.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is false when renderPercentageValueInput sets progress, so redraws do
                // not write the value back.
                if (!fromUser || suppressFormEvents) return
                val property = percentageProperty ?: return
                val option = percentageOptions.getOrNull(progress) ?: return
                // The label updates at once; the value goes through
                // AutomationPropertyParser.createValue with the option's raw string.
                binding.tvPercentageValue.text = option.label
                viewModel.setValue(AutomationPropertyParser.createValue(property, option.rawValue))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        binding.optionBoolOn.setOnClickListener { viewModel.setValue(BoolValue(true)) }
        binding.optionBoolOff.setOnClickListener { viewModel.setValue(BoolValue(false)) }
        // Typed numbers and text reach the view model only when focus leaves the field or on
        // confirm, not on each keystroke.
        binding.etNumberValue.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) commitTextInputValue()
        }
        binding.etTextValue.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) commitTextInputValue()
        }
        // Each weekday chip reads its current selection from the draft, not from the view, and
        // asks the view model for the opposite state.
        weekdayViews.forEach { (weekday, view) ->
            view.setOnClickListener {
                if (suppressFormEvents) return@setOnClickListener
                val selected = viewModel.uiState.value?.draft?.timeCondition?.customWeekdays
                    ?.contains(weekday) == true
                viewModel.toggleWeekday(weekday, !selected)
            }
        }
    }

    private fun bindState() {
        // The observer rebuilds every visible part of the form from the state on each emission; no
        // part is updated incrementally.
        viewModel.uiState.observe(this) { state ->
            binding.tvStatus.text = state.status
            // The status line is hidden while loading and whenever the message is null or blank.
            binding.tvStatus.visibility =
                if (state.loading || state.status.isNullOrBlank()) View.GONE else View.VISIBLE
            binding.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
            binding.btnConfirm.isEnabled = state.confirmEnabled
            binding.tvSummary.text = state.summary

            renderOption(binding.optionTime, state.draft.type == ConditionType.TIME)
            renderOption(binding.optionDeviceStatus, state.draft.type == ConditionType.DEVICE_STATUS)
            binding.cardTime.visibility =
                if (state.draft.type == ConditionType.TIME) View.VISIBLE else View.GONE
            binding.cardDeviceStatus.visibility =
                if (state.draft.type == ConditionType.DEVICE_STATUS) View.VISIBLE else View.GONE

            val timeCondition = state.draft.timeCondition
            // renderFieldValue shows the placeholder in the tertiary colour when the value is
            // blank.
            renderFieldValue(
                binding.tvTimeValue,
                timeCondition?.executeAt.orEmpty(),
                getString(R.string.automation_ui_choose_time)
            )
            renderFieldValue(
                binding.tvRepeatValue,
                timeCondition?.let { AutomationSummaryFormatter.repeat(it.repeatRule, it.customWeekdays) }.orEmpty(),
                getString(R.string.automation_ui_choose_repeat)
            )
            // The time-zone row has an empty placeholder, so it stays blank when there is no time
            // condition.
            renderFieldValue(
                binding.tvTimezoneValue,
                timeCondition?.let {
                    getString(R.string.automation_time_zone_display, it.timeZoneId, it.timeZoneOffset)
                }.orEmpty(),
                ""
            )
            // Weekday chips appear only for a TIME condition whose repeat rule is CUSTOM.
            binding.weekdayGroup.visibility = if (
                state.draft.type == ConditionType.TIME &&
                timeCondition?.repeatRule == RepeatRule.CUSTOM
            ) View.VISIBLE else View.GONE
            // Guards the weekday chip handlers while their selected look is redrawn from
            // customWeekdays.
            suppressFormEvents = true
            weekdayViews.forEach { (weekday, view) ->
                val selected = timeCondition
                    ?.customWeekdays
                    ?.contains(weekday) == true
                renderOption(view, selected)
            }
            suppressFormEvents = false

            val status = state.draft.deviceStatusCondition
            renderFieldValue(
                binding.tvDeviceValue,
                status?.device?.deviceName.orEmpty(),
                getString(R.string.automation_ui_choose_device)
            )
            renderFieldValue(
                binding.tvPropertyValue,
                status?.property?.name.orEmpty(),
                getString(R.string.automation_ui_choose_status_property)
            )
            // The operator text row is filled here, but it is hidden on the next line; operators
            // are chosen through the inline buttons built by renderOperatorOptions.
            renderFieldValue(
                binding.tvOperatorValue,
                AutomationSummaryFormatter.operator(status?.operator),
                getString(R.string.automation_ui_choose_operator)
            )
            binding.rowOperator.visibility = View.GONE
            renderOperatorOptions(status?.property, status?.operator)
            binding.tvPropertyHint.text = buildPropertyHint(status?.property)
            // Runs last, so the value widget matches the property and operator set above.
            renderValueInput(status?.property, status?.expectedValue, status?.operator)
        }
    }

    /**
     * Hides all five value widgets, then shows one chosen from property.valueType; for example an
     * INT property with percentage options shows the slider under GT but the number field under
     * BETWEEN.
     */
    private fun renderValueInput(
        property: DevicePropertyMeta?,
        value: PropertyValue?,
        operator: ComparisonOperator?
    ) {
        binding.layoutBoolValue.visibility = View.GONE
        binding.rowEnumValue.visibility = View.GONE
        binding.layoutNumberValue.visibility = View.GONE
        binding.layoutPercentageValue.visibility = View.GONE
        binding.layoutTextValue.visibility = View.GONE
        percentageProperty = null
        percentageOptions = emptyList()
        // With no property chosen all value widgets stay hidden and suppressFormEvents is left
        // unchanged.
        property ?: return
        // Held until the end of the method so focus changes or slider updates caused by the writes
        // below are ignored.
        suppressFormEvents = true
        val percentageOptions = property.percentageSliderOptions()
        when (property.valueType) {
            PropertyValueType.BOOL -> {
                binding.layoutBoolValue.visibility = View.VISIBLE
                // Labels come from the property's boolMapping when present, otherwise from the
                // default open and close strings.
                binding.optionBoolOn.text = property.boolMapping?.trueLabel ?: getString(R.string.automation_ui_open)
                binding.optionBoolOff.text = property.boolMapping?.falseLabel ?: getString(R.string.automation_ui_close)
                // When the value is not a BoolValue, neither option is drawn as selected.
                renderOption(binding.optionBoolOn, (value as? BoolValue)?.value == true)
                renderOption(binding.optionBoolOff, (value as? BoolValue)?.value == false)
            }
            PropertyValueType.ENUM -> {
                binding.rowEnumValue.visibility = View.VISIBLE
                renderFieldValue(
                    binding.tvEnumValue,
                    value?.asDisplayText(property.unit).orEmpty(),
                    getString(R.string.automation_ui_choose_enum)
                )
            }
            PropertyValueType.INT, PropertyValueType.FLOAT -> {
                // The slider is used only when percentage options exist and the operator is not
                // BETWEEN.
                if (percentageOptions.isNotEmpty() && operator != ComparisonOperator.BETWEEN) {
                    renderPercentageValueInput(property, value, percentageOptions)
                } else {
                    binding.layoutNumberValue.visibility = View.VISIBLE
                    syncEditTextValue(binding.etNumberValue, value?.asRawValue().orEmpty())
                    // The hint includes the unit only when it is non-blank.
                    binding.etNumberValue.hint = property.unit?.takeIf { it.isNotBlank() }
                        ?.let { getString(R.string.automation_number_hint_with_unit, it) }
                        ?: getString(R.string.automation_ui_enter_number)
                }
            }
            PropertyValueType.STRING -> {
                binding.layoutTextValue.visibility = View.VISIBLE
                syncEditTextValue(binding.etTextValue, value?.asRawValue().orEmpty())
            }
        }
        suppressFormEvents = false
    }

    /**
     * Points the slider at the option matching the current value; for raw options "0", "50", "100"
     * and value raw "50.0", matchesRaw matches index 1, max becomes 2 and progress 1.
     */
    private fun renderPercentageValueInput(
        property: DevicePropertyMeta,
        value: PropertyValue?,
        options: List<AutomationValueOption>
    ) {
        binding.layoutPercentageValue.visibility = View.VISIBLE
        percentageProperty = property
        percentageOptions = options
        val rawValue = value?.asRawValue()
        // No match, including a null or blank value, falls back to the first option.
        val selectedIndex = options.indexOfFirst { option ->
            option.matchesRaw(rawValue)
        }.takeIf { it >= 0 } ?: 0
        // coerceAtLeast keeps max at 0 for an empty list instead of -1.
        binding.seekPercentageValue.max = (options.size - 1).coerceAtLeast(0)
        binding.seekPercentageValue.progress = selectedIndex.coerceIn(0, binding.seekPercentageValue.max)
        binding.tvPercentageValue.text = options.getOrNull(selectedIndex)?.label.orEmpty()
        // The end labels show the first and last option labels.
        binding.tvPercentageMin.text = options.firstOrNull()?.label.orEmpty()
        binding.tvPercentageMax.text = options.lastOrNull()?.label.orEmpty()
    }

    /**
     * Reads whichever text input is visible and sends its parsed value to the view model. It
     * returns without a call while widgets are being redrawn, when no property is chosen, or when
     * the bool, enum or slider input is showing instead.
     */
    private fun commitTextInputValue() {
        if (suppressFormEvents) return
        val property = viewModel.uiState.value?.draft?.deviceStatusCondition?.property ?: return
        val rawValue = when {
            binding.layoutNumberValue.visibility == View.VISIBLE -> binding.etNumberValue.text?.toString().orEmpty()
            binding.layoutTextValue.visibility == View.VISIBLE -> binding.etTextValue.text?.toString().orEmpty()
            else -> return
        }
        viewModel.setValue(AutomationPropertyParser.createValue(property, rawValue))
    }

    /**
     * Leaves a focused field alone so a state emission cannot overwrite what the user is typing.
     */
    private fun syncEditTextValue(editText: EditText, value: String) {
        if (editText.hasFocus()) return
        // Text is replaced only when it differs, and the cursor is then moved to the end.
        if ((editText.text?.toString().orEmpty()) != value) {
            editText.setText(value)
            editText.setSelection(editText.text?.length ?: 0)
        }
    }

    /**
     * Matches by exact string, or numerically within 0.0001 when both sides parse as doubles, so
     * "50" matches "50.0"; a null or blank raw value never matches.
     */
    private fun AutomationValueOption.matchesRaw(raw: String?): Boolean {
        if (raw.isNullOrBlank()) return false
        if (rawValue == raw) return true
        val leftNumber = rawValue.toDoubleOrNull()
        val rightNumber = raw.toDoubleOrNull()
        return leftNumber != null && rightNumber != null && kotlin.math.abs(leftNumber - rightNumber) < 0.0001
    }

    /**
     * Opens a dialog of two number wheels seeded from executeAt; a missing or blank time uses the
     * default time string.
     */
    private fun showTimePicker() {
        val current = viewModel.uiState.value?.draft?.timeCondition?.executeAt
            ?.ifBlank { getString(R.string.automation_default_time) }
            ?: getString(R.string.automation_default_time)
        // Parsing splits on the first colon, so "07:30" gives hour 7 and minute 30; an unparsable
        // part falls back to 8 or 0.
        val currentHour = current.substringBefore(':').toIntOrNull() ?: 8
        val currentMinute = current.substringAfter(':').toIntOrNull() ?: 0
        val dialogBinding = DialogAutomationTimePickerBinding.inflate(layoutInflater)
        // Untitled dialog with a transparent window background, full width, wrap-content height
        // and the background dimmed to 0.42.
        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(dialogBinding.root)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawable(android.graphics.Color.TRANSPARENT.toDrawable())
            window?.setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window?.attributes = window?.attributes?.apply {
                dimAmount = 0.42f
            }
        }
        // Shows the time the two wheels currently select, in the same format that confirm stores.
        fun refreshPreview() {
            dialogBinding.tvPreviewTime.text = formatTimeValue(
                hour = dialogBinding.pickerHour.value,
                minute = dialogBinding.pickerMinute.value
            )
        }
        // Hours run 0 to 23 and minutes 0 to 59; the starting values are clamped into these
        // ranges.
        configureTimePicker(dialogBinding.pickerHour, 0, 23, currentHour) { refreshPreview() }
        configureTimePicker(dialogBinding.pickerMinute, 0, 59, currentMinute) { refreshPreview() }
        refreshPreview()
        dialogBinding.btnCancel.setOnClickListener { dialog.dismiss() }
        // Only confirm changes the draft; cancel or a touch outside discards the wheel positions.
        dialogBinding.btnConfirm.setOnClickListener {
            viewModel.selectTime(
                formatTimeValue(
                    hour = dialogBinding.pickerHour.value,
                    minute = dialogBinding.pickerMinute.value
                )
            )
            dialog.dismiss()
        }
        dialog.show()
        // Queued after show() so both wheels are restyled once the dialog's views are attached.
        dialogBinding.pickerHour.post {
            refreshTimePickerStyle(dialogBinding.pickerHour)
            refreshTimePickerStyle(dialogBinding.pickerMinute)
        }
    }

    /**
     * Sets range, clamped start value and wrapping, then attaches listeners that refresh the
     * preview and restyle the wheel whenever it moves.
     */
    private fun configureTimePicker(
        picker: NumberPicker,
        minValue: Int,
        maxValue: Int,
        currentValue: Int,
        onValueChanged: () -> Unit
    ) {
        picker.minValue = minValue
        picker.maxValue = maxValue
        picker.value = currentValue.coerceIn(minValue, maxValue)
        picker.wrapSelectorWheel = true
        // Blocking descendant focus keeps the picker's inner EditText from taking focus and
        // opening the keyboard.
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        picker.setFormatter { value -> getString(R.string.automation_time_picker_number_format, value) }
        refreshTimePickerStyle(picker)
        picker.setOnValueChangedListener { _, _, _ ->
            onValueChanged()
            restyleTimePickerAfterScroll(picker)
        }
        // While the wheel is scrolling each state change restyles once; on reaching idle the
        // delayed restyle passes are queued.
        picker.setOnScrollListener { _, scrollState ->
            if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                restyleTimePickerAfterScroll(picker)
            } else {
                styleTimePicker(picker)
            }
        }
        styleTimePicker(picker)
    }

    private fun refreshTimePickerStyle(picker: NumberPicker) {
        clearPickerDivider(picker)
        styleTimePicker(picker)
    }

    /**
     * Styles now, on the next message-loop pass, and again after WHEEL_RESTYLE_DELAY_MS, so each
     * redraw the picker queues after a value change is followed by another styling pass.
     */
    private fun restyleTimePickerAfterScroll(picker: NumberPicker) {
        styleTimePicker(picker)
        picker.post { styleTimePicker(picker) }
        picker.postDelayed({ styleTimePicker(picker) }, WHEEL_RESTYLE_DELAY_MS)
    }

    /**
     * Sets the wheel's off-centre numbers to 22sp in the tertiary colour and the centred EditText
     * to 30sp bold in the dialog title colour.
     */
    private fun styleTimePicker(picker: NumberPicker) {
        val textSizePx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            22f,
            resources.displayMetrics
        )

        // Reads the picker's private paint field by reflection; runCatching drops any failure,
        // leaving the wheel numbers in their default style.
        runCatching {
            val paintField = NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint")
            paintField.isAccessible = true
            (paintField.get(picker) as? Paint)?.apply {
                this.textSize = textSizePx
                typeface = Typeface.DEFAULT
                color = ContextCompat.getColor(this@AutomationConditionActivity, R.color.colorTextTertiary)
            }
        }

        // Only EditText children are restyled; they are made non-focusable with no cursor and no
        // soft keyboard, so the value can only change by scrolling.
        for (index in 0 until picker.childCount) {
            val child = picker.getChildAt(index)
            if (child is EditText) {
                child.setTextColor(ContextCompat.getColor(this, R.color.colorDialogTitleText))
                child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
                child.typeface = Typeface.DEFAULT_BOLD
                child.gravity = Gravity.CENTER
                child.includeFontPadding = false
                child.isCursorVisible = false
                child.isFocusable = false
                child.isFocusableInTouchMode = false
                child.showSoftInputOnFocus = false
                child.visibility = View.VISIBLE
                child.setPadding(0, 0, 0, 0)
            }
        }

        picker.invalidate()
    }

    /**
     * Replaces the private selection divider with a transparent drawable and sets its height to 0
     * by reflection; any failure is ignored and the default divider stays.
     */
    private fun clearPickerDivider(picker: NumberPicker) {
        runCatching {
            val dividerField = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            dividerField.isAccessible = true
            dividerField.set(picker, android.graphics.Color.TRANSPARENT.toDrawable())

            val dividerHeightField = NumberPicker::class.java.getDeclaredField("mSelectionDividerHeight")
            dividerHeightField.isAccessible = true
            dividerHeightField.set(picker, 0)
            picker.invalidate()
        }
    }

    /**
     * The list order fixes both the dialog order and the index that onSelected maps back to a
     * RepeatRule.
     */
    private fun showRepeatPicker() {
        val options = listOf(
            RepeatRule.ONCE to getString(R.string.automation_ui_repeat_once),
            RepeatRule.EVERY_DAY to getString(R.string.automation_ui_repeat_every_day),
            RepeatRule.WEEKDAY to getString(R.string.automation_ui_repeat_weekday),
            RepeatRule.WEEKEND to getString(R.string.automation_ui_repeat_weekend),
            RepeatRule.CUSTOM to getString(R.string.automation_ui_repeat_custom)
        )
        val selected = viewModel.uiState.value?.draft?.timeCondition?.repeatRule
        showAutomationChoiceDialog(
            title = getString(R.string.automation_ui_repeat_rule),
            options = options.map { option -> AutomationChoiceItem(option.second, option.first == selected) },
            onSelected = { index -> viewModel.selectRepeatRule(options[index].first) }
        )
    }

    /**
     * Does nothing when no devices are loaded; the current device is marked by matching both
     * productKey and deviceKey.
     */
    private fun showDevicePicker() {
        val devices = viewModel.uiState.value?.devices.orEmpty()
        if (devices.isEmpty()) return
        val selected = viewModel.uiState.value?.draft?.deviceStatusCondition?.device
        showAutomationChoiceDialog(
            title = getString(R.string.automation_select_device),
            options = devices.map { device ->
                AutomationChoiceItem(
                    title = device.deviceName,
                    selected = device.productKey == selected?.productKey && device.deviceKey == selected?.deviceKey
                )
            },
            onSelected = { index -> viewModel.selectDevice(devices[index]) }
        )
    }

    /**
     * Does nothing when there are no properties; the current one is marked by matching its code.
     */
    private fun showPropertyPicker() {
        val properties = viewModel.uiState.value?.properties.orEmpty()
        if (properties.isEmpty()) return
        val selectedCode = viewModel.uiState.value?.draft?.deviceStatusCondition?.property?.code
        showAutomationChoiceDialog(
            title = getString(R.string.automation_ui_pick_status_property),
            options = properties.map { property ->
                AutomationChoiceItem(property.name, property.code == selectedCode)
            },
            onSelected = { index -> viewModel.selectProperty(properties[index]) }
        )
    }

    /**
     * Needs a chosen property with at least one supported operator; otherwise no dialog opens.
     */
    private fun showOperatorPicker() {
        val property = viewModel.uiState.value?.draft?.deviceStatusCondition?.property ?: return
        val operators = property.orderedSupportedOperators()
        if (operators.isEmpty()) return
        val selected = viewModel.uiState.value?.draft?.deviceStatusCondition?.operator
        showAutomationChoiceDialog(
            title = getString(R.string.automation_ui_pick_operator),
            options = operators.map { operator ->
                AutomationChoiceItem(AutomationSummaryFormatter.operator(operator), operator == selected)
            },
            onSelected = { index -> viewModel.selectOperator(operators[index]) }
        )
    }

    /**
     * Rebuilt from scratch on every state emission: removes old views, hides the container when
     * there are no operators, and otherwise adds one row of equal-width buttons.
     */
    private fun renderOperatorOptions(
        property: DevicePropertyMeta?,
        selected: ComparisonOperator?
    ) {
        binding.layoutOperatorOptions.removeAllViews()
        val operators = property?.orderedSupportedOperators().orEmpty()
        binding.layoutOperatorOptions.visibility = if (operators.isEmpty()) View.GONE else View.VISIBLE
        if (operators.isEmpty()) return

        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        operators.forEachIndexed { index, operator ->
            val isSelected = operator == selected
            row.addView(
                TextView(this).apply {
                    text = operatorSymbol(operator)
                    gravity = Gravity.CENTER
                    includeFontPadding = false
                    maxLines = 1
                    setBackgroundResource(
                        if (isSelected) R.drawable.bg_panel_dialog_option_selected
                        else R.drawable.bg_panel_dialog_option
                    )
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            if (isSelected) R.color.colorOnPrimary else R.color.colorTextPrimary
                        )
                    )
                    textSize = 16f
                    typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    setOnClickListener { viewModel.selectOperator(operator) }
                    // Width 0 with weight 1 shares the row evenly; every button but the first gets
                    // a 6dp start margin, and each is 40dp tall.
                    layoutParams = LinearLayout.LayoutParams(0, dp(40), 1f).apply {
                        if (index > 0) {
                            marginStart = dp(6)
                        }
                    }
                }
            )
        }

        binding.layoutOperatorOptions.addView(row)
    }

    /**
     * The when covers every ComparisonOperator as an expression, so a new enum entry will not
     * compile until it is given a symbol here.
     */
    private fun operatorSymbol(operator: ComparisonOperator): String {
        return when (operator) {
            ComparisonOperator.EQ -> "="
            ComparisonOperator.NEQ -> "\u2260"
            ComparisonOperator.GTE -> "\u2265"
            ComparisonOperator.LTE -> "\u2264"
            ComparisonOperator.GT -> ">"
            ComparisonOperator.LT -> "<"
            ComparisonOperator.BETWEEN -> betweenOperatorSymbol()
            ComparisonOperator.CONTAINS -> "\u220b"
        }
    }

    /**
     * Returns one of two fixed prefixes when the localized between label starts with it, otherwise
     * "~".
     */
    private fun betweenOperatorSymbol(): String {
        val label = getString(R.string.automation_operator_between)
        return when {
            label.startsWith("\u533a\u95f4") -> "\u533a\u95f4"
            label.startsWith("\u5340\u9593") -> "\u5340\u9593"
            else -> "~"
        }
    }

    /**
     * Percentage options take priority and open the slider dialog; otherwise enum options open a
     * choice list; a property with neither opens nothing.
     */
    private fun showValuePicker() {
        val property = viewModel.uiState.value?.draft?.deviceStatusCondition?.property ?: return
        val selected = viewModel.uiState.value?.draft?.deviceStatusCondition?.expectedValue
        val selectedRaw = selected?.asRawValue()
        val percentageOptions = property.percentageSliderOptions()
        if (percentageOptions.isNotEmpty()) {
            showAutomationPercentageSliderDialog(
                title = property.name,
                options = percentageOptions,
                currentRaw = selectedRaw
            ) { option ->
                viewModel.setValue(AutomationPropertyParser.createValue(property, option.rawValue))
            }
            return
        }
        if (property.enumOptions.isNotEmpty()) {
            showAutomationChoiceDialog(
                title = property.name,
                options = property.enumOptions.map { item ->
                    AutomationChoiceItem(item.displayName, item.value == selectedRaw)
                },
                onSelected = { index -> viewModel.setValue(property.enumOptions[index]) }
            )
        }
    }

    /**
     * Gives a range hint with an optional unit suffix when both limits are set, a unit-only hint
     * when only a unit is set, and an empty string otherwise or when no property is chosen.
     */
    private fun buildPropertyHint(property: DevicePropertyMeta?): String {
        property ?: return ""
        val unitSuffix = property.unit?.takeIf { it.isNotBlank() }?.let { unit ->
            getString(R.string.automation_property_unit_suffix, unit)
        }.orEmpty()
        return when {
            property.minValue != null && property.maxValue != null -> {
                getString(R.string.automation_property_range_hint, property.minValue, property.maxValue, unitSuffix)
            }
            !property.unit.isNullOrBlank() -> {
                getString(R.string.automation_property_unit_hint, property.unit)
            }
            else -> ""
        }
    }

    /**
     * Blank values show the placeholder in the tertiary colour; real values use the primary
     * colour.
     */
    private fun renderFieldValue(view: TextView, value: String, placeholder: String) {
        val hasValue = value.isNotBlank()
        view.text = if (hasValue) value else placeholder
        view.setTextColor(
            ContextCompat.getColor(
                this,
                if (hasValue) R.color.colorTextPrimary else R.color.colorTextTertiary
            )
        )
    }

    /**
     * Shared selected or unselected look for type options, weekday chips and the boolean choices.
     */
    private fun renderOption(view: TextView, selected: Boolean) {
        view.setBackgroundResource(
            if (selected) R.drawable.bg_automation_option_selected
            else R.drawable.bg_automation_option_unselected
        )
        view.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) R.color.auth_button_soft_text else R.color.login_text_primary
            )
        )
    }

    /**
     * The same resource format produces the dialog preview and the value stored in the draft.
     */
    private fun formatTimeValue(hour: Int, minute: Int): String {
        return getString(R.string.automation_time_picker_value_format, hour, minute)
    }

    /**
     * Converts to pixels and truncates; at density 2.75, dp(6) gives 16 and dp(40) gives 110.
     */
    private fun dp(value: Int): Int {
        return (value * resources.displayMetrics.density).toInt()
    }
}
