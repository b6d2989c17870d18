/*
 * Builds the bottom sheets that set the operator and value of a property condition, or the target
 * value of an action property. Both sheets get their list from valueChoices: percentage slider
 * stops first, then the property's target options, then On/Off for a plain BOOL. With no choices,
 * the condition sheet falls back to an inline EditText and the action sheet to the number or text
 * input dialogs. Each sheet keeps the picked value in a local variable that row taps overwrite.
 * Only confirm passes that value on, and cancel dismisses without calling back.
 * AutomationPropertyParser turns raw option strings into typed values, and turns the current value
 * back into raw form to preselect a slider stop.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.a5s.R
import com.example.a5s.automation.AutomationPropertyParser
import com.example.a5s.automation.AutomationValueOption
import com.example.a5s.automation.BoolValue
import com.example.a5s.automation.ComparisonOperator
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValue
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.automation.targetValueOptions
import com.example.a5s.databinding.DialogAutomationPropertyConditionBinding
import com.example.a5s.databinding.SheetSceneActionChoiceBinding
import com.example.a5s.databinding.SheetSceneActionSliderBinding
import com.example.a5s.ui.base.BaseActivity

/** Rows of the device action setup page: a device header, then its writable properties. */
sealed class SetupRow {
    data class DeviceHeader(
        val productKey: String,
        val deviceKey: String,
        val deviceName: String,
        val metaText: String,
    ) : SetupRow()

    data class Property(
        val productKey: String,
        val deviceKey: String,
        val property: DevicePropertyMeta,
        val value: PropertyValue?,
    ) : SetupRow()
}

/** Operator and value chosen for one property condition; either may still be unset. */
data class PropertyConditionDraft(
    val operator: ComparisonOperator?,
    val value: PropertyValue?,
)

/**
 * Shared shell for every sheet here: no title bar, and a transparent window so the layout's own
 * background shows. It is pinned to the bottom at full width and content height. A tap outside
 * dismisses it without calling any of the sheet's callbacks.
 */
private fun BaseActivity.automationBottomSheet(): Dialog = Dialog(this, R.style.Theme_5S_BottomSheet).apply {
    /**
     * Android requires window features to be requested before content is set; every caller calls
     * setContentView only after this returns.
     */
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window?.setGravity(Gravity.BOTTOM)
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    setCanceledOnTouchOutside(true)
}

/** Value choices of a property: slider stops or target options, else On/Off for a plain BOOL. */
private fun BaseActivity.valueChoices(property: DevicePropertyMeta): List<Pair<String, PropertyValue?>> {
    // Options come back with a label and a raw string.
    val options = property.targetValueOptions()
    // Slider stops win whenever there are any, and ifEmpty falls back to the full option list. For
    // example, options 0/50/100 that yield no slider stops are shown as three plain choices.
    val picked = property.percentageSliderOptions(options).ifEmpty { options }
    // Each raw value is parsed into a typed value, so callers can preselect a row by comparing it
    // with the current value through equals.
    if (picked.isNotEmpty()) return picked.map { it.label to AutomationPropertyParser.createValue(property, it.rawValue) }
    // Without options, only BOOL gets fixed choices. Any other type returns an empty list, which
    // both sheets treat as "use free input".
    if (property.valueType != PropertyValueType.BOOL) return emptyList()
    return listOf(
        getString(R.string.automation_ui_open) to BoolValue(true),
        getString(R.string.automation_ui_close) to BoolValue(false),
    )
}

/**
 * Sheet that sets the operator and value of one device property condition. Clear drops the
 * condition for this property; confirm hands back the draft.
 */
fun showAutomationPropertyConditionSheet(
    activity: BaseActivity,
    property: DevicePropertyMeta,
    initial: PropertyConditionDraft?,
    onConfirm: (PropertyConditionDraft) -> Unit,
    onClear: () -> Unit,
) {
    // Falls back to the property's default operator when there is no draft; the value stays null
    // until one is picked or typed.
    val dialog = activity.automationBottomSheet()
    val binding = DialogAutomationPropertyConditionBinding.inflate(LayoutInflater.from(activity))
    dialog.setContentView(binding.root)
    binding.tvConditionTitle.text = property.name.ifBlank { property.code }
    var operator = initial?.operator ?: property.defaultConditionOperator()
    var value = initial?.value

    // Rebuilds every chip on each tap, so exactly the chosen operator is drawn selected. Each chip
    // takes an equal share of the row.
    fun renderOperators() {
        binding.layoutOperatorChips.removeAllViews()
        property.orderedSupportedOperators().forEach { op ->
            val selected = op == operator
            binding.layoutOperatorChips.addView(TextView(activity).apply {
                text = operatorLabelFor(activity, op)
                gravity = Gravity.CENTER
                setBackgroundResource(
                    if (selected) R.drawable.bg_panel_dialog_option_selected else R.drawable.bg_panel_dialog_option
                )
                setTextColor(ContextCompat.getColor(activity, if (selected) R.color.colorOnPrimary else R.color.colorTextPrimary))
                // Width 0 with weight 1 splits the row evenly, and 40 dp is converted to pixels:
                // at density 2.75 that is 110 px.
                layoutParams = LinearLayout.LayoutParams(0, (40 * resources.displayMetrics.density).toInt(), 1f)
                // The operator is updated before the re-render so the new selection is drawn.
                setOnClickListener { operator = op; renderOperators() }
            })
        }
    }
    renderOperators()

    val choices = activity.valueChoices(property)
    var input: EditText? = null
    if (choices.isNotEmpty()) {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        binding.valueContainer.addView(list)
        // Rows are created first and their listeners attached afterwards, because each listener
        // needs the whole rows list to reset the other rows. A row starts selected only when its
        // parsed choice equals the current value.
        val rows = choices.map { (label, choice) ->
            LayoutInflater.from(activity).addAutomationSheetChoiceRow(list, label, choice == value) {}
        }
        rows.forEachIndexed { index, row ->
            row.setOnClickListener {
                // The row index maps back into choices, whose order matches rows.
                value = choices[index].second
                rows.forEachIndexed { i, other -> other.applyAutomationSheetChoiceState(i == index) }
            }
        }
    } else {
        // Free input is used when the property has no choices; it is prefilled with the current
        // value's raw form, or left empty.
        input = EditText(activity).apply {
            setText(value?.asRawValue().orEmpty())
            inputType = if (property.isNumeric()) {
                // Numeric properties get a keyboard that allows a sign and a decimal point.
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            } else {
                InputType.TYPE_CLASS_TEXT
            }
            hint = if (property.isNumeric()) activity.getString(R.string.automation_ui_enter_number) else ""
        }
        binding.valueContainer.addView(input)
    }

    binding.btnCancel.setOnClickListener { dialog.dismiss() }
    // Clear calls only onClear, never onConfirm, so the caller removes the condition rather than
    // saving an empty one.
    binding.btnClear.setOnClickListener {
        onClear()
        dialog.dismiss()
    }
    binding.btnConfirm.setOnClickListener {
        // Typed text is parsed only at confirm, after trimming, and replaces any value picked
        // earlier.
        input?.let { value = AutomationPropertyParser.createValue(property, it.text.toString().trim()) }
        onConfirm(PropertyConditionDraft(operator = operator, value = value))
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Sheet that picks the target value of one scene/automation action property. Options show as a
 * list, percentage stops as a slider, other numbers and text through the input dialogs; clear
 * hands back null.
 */
fun showSceneActionValueSheet(
    activity: BaseActivity,
    property: DevicePropertyMeta,
    current: PropertyValue?,
    onResult: (PropertyValue?) -> Unit,
) {
    val options = property.targetValueOptions()
    val slider = property.percentageSliderOptions(options)
    val title = property.name.ifBlank { property.code }
    // The current value in raw form, used to find the matching slider stop and to prefill the
    // input dialogs.
    val currentRaw = current?.let { AutomationPropertyParser.toSdkValue(it, property) }
    when {
        // A slider needs at least two stops. With exactly one, valueChoices still returns that
        // stop, so it shows as a single choice row in the next branch.
        slider.size > 1 -> showSceneActionSliderSheet(activity, title, property, slider, currentRaw, onResult)
        activity.valueChoices(property).isNotEmpty() -> {
            val choices = activity.valueChoices(property)
            val dialog = activity.automationBottomSheet()
            val binding = SheetSceneActionChoiceBinding.inflate(LayoutInflater.from(activity))
            dialog.setContentView(binding.root)
            binding.tvSheetTitle.text = title
            // Starts at the current value, so confirming without a tap hands the current value
            // back unchanged.
            var picked = current
            val rows = choices.map { (label, choice) ->
                LayoutInflater.from(activity).addAutomationSheetChoiceRow(binding.sheetOptionsContainer, label, choice == current) {}
            }
            rows.forEachIndexed { index, row ->
                row.setOnClickListener {
                    picked = choices[index].second
                    rows.forEachIndexed { i, other -> other.applyAutomationSheetChoiceState(i == index) }
                }
            }
            binding.btnSheetCancel.setOnClickListener { dialog.dismiss() }
            binding.btnSheetClear.setOnClickListener { onResult(null); dialog.dismiss() }
            binding.btnSheetConfirm.setOnClickListener { onResult(picked); dialog.dismiss() }
            dialog.show()
        }
        // Numeric properties without choices go to the number dialog, and its raw answer is parsed
        // with createValue.
        property.isNumeric() -> activity.showAutomationNumberInputDialog(title, property, currentRaw) { raw ->
            onResult(AutomationPropertyParser.createValue(property, raw))
        }
        else -> activity.showAutomationTextInputDialog(title, currentRaw.orEmpty()) { raw ->
            onResult(AutomationPropertyParser.createValue(property, raw))
        }
    }
}

/**
 * The SeekBar moves over indices 0..lastIndex of the stops rather than over raw values, so every
 * position is a valid stop.
 */
private fun showSceneActionSliderSheet(
    activity: BaseActivity,
    title: String,
    property: DevicePropertyMeta,
    options: List<AutomationValueOption>,
    currentRaw: String?,
    onResult: (PropertyValue?) -> Unit,
) {
    val dialog = activity.automationBottomSheet()
    val binding = SheetSceneActionSliderBinding.inflate(LayoutInflater.from(activity))
    dialog.setContentView(binding.root)
    binding.tvSheetTitle.text = title
    binding.tvSheetMin.text = options.first().label
    // The middle label sits at index size / 2: with 5 stops that is index 2, and with 4 stops also
    // index 2.
    binding.tvSheetMid.text = options[options.size / 2].label
    binding.tvSheetMax.text = options.last().label
    binding.sheetSeekBar.max = options.lastIndex
    // When currentRaw is null or matches no stop, indexOfFirst gives -1, which is coerced to 0,
    // the first stop.
    binding.sheetSeekBar.progress = options.indexOfFirst { it.rawValue == currentRaw }.coerceAtLeast(0)
    // Set directly because the listener is attached only after progress is set, so it would not
    // label the starting stop.
    binding.tvSheetValue.text = options[binding.sheetSeekBar.progress].label
    binding.sheetSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            binding.tvSheetValue.text = options[progress].label
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
        override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
    })
    binding.btnSheetCancel.setOnClickListener { dialog.dismiss() }
    binding.btnSheetClear.setOnClickListener { onResult(null); dialog.dismiss() }
    binding.btnSheetConfirm.setOnClickListener {
        // The stop under the thumb at confirm time is parsed into the result.
        onResult(AutomationPropertyParser.createValue(property, options[binding.sheetSeekBar.progress].rawValue))
        dialog.dismiss()
    }
    dialog.show()
}
