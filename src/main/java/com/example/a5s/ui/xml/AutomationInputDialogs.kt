/*
 * Opens panel input dialogs for automation values, both built on showPanelInputDialog. The number
 * dialog takes its hint from the property unit and its keyboard type from the value type. Its
 * validator lambda returns false with a toast for bad input, or calls onConfirm and returns true.
 * The text dialog hands the raw input straight to onConfirm and always returns true.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.text.InputType
import android.widget.Toast
import com.example.a5s.R
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValueType
import com.example.a5s.ui.base.BaseActivity

/**
 * Automation input dialogs built on [showPanelInputDialog]. The number dialog derives its hint,
 * input type and range check from the property metadata; callers supply the title and receive the
 * trimmed value once it is valid.
 */
fun BaseActivity.showAutomationNumberInputDialog(
    title: CharSequence,
    property: DevicePropertyMeta,
    currentRaw: String?,
    onConfirm: (String) -> Unit
): Dialog {
    // A blank unit counts as no unit, so neither the hint nor the range toast gets a unit suffix.
    val unit = property.unit?.takeIf { it.isNotBlank() }
    // Only FLOAT properties allow a decimal point on the keyboard; every other type gets signed
    // whole numbers.
    return showPanelInputDialog(
        title = title,
        initialValue = currentRaw.orEmpty(),
        hint = if (unit != null) getString(R.string.automation_number_hint_with_unit, unit) else getString(R.string.automation_ui_enter_number),
        inputType = if (property.valueType == PropertyValueType.FLOAT)
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        else InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED,
    ) { raw ->
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) {
            Toast.makeText(this, R.string.automation_ui_enter_number, Toast.LENGTH_SHORT).show()
            return@showPanelInputDialog false
        }
        // The input is parsed as a Double whatever the value type, so integer properties go
        // through the same range check.
        val value = trimmed.toDoubleOrNull()
        if (value == null) {
            Toast.makeText(this, R.string.automation_ui_enter_number, Toast.LENGTH_SHORT).show()
            return@showPanelInputDialog false
        }
        // Both bounds are inclusive, and a null bound leaves that side open: with min 0.0 and max
        // 100.0, 100 passes and 100.5 fails.
        val outOfRange = (property.minValue != null && value < property.minValue) || (property.maxValue != null && value > property.maxValue)
        if (outOfRange) {
            // A missing bound is shown as 0.0 in this message.
            Toast.makeText(
                this,
                getString(
                    R.string.automation_property_range_hint,
                    property.minValue ?: 0.0,
                    property.maxValue ?: 0.0,
                    unit?.let { getString(R.string.automation_property_unit_suffix, it) }.orEmpty()
                ),
                Toast.LENGTH_SHORT
            ).show()
            return@showPanelInputDialog false
        }
        // onConfirm gets the trimmed text rather than the parsed number, so " 42 " arrives as
        // "42".
        onConfirm(trimmed)
        true
    }
}

fun BaseActivity.showAutomationTextInputDialog(
    title: CharSequence,
    initial: String,
    onConfirm: (String) -> Unit
): Dialog {
    // There is no trimming or validation here, so any input, including an empty string, is passed
    // on.
    return showPanelInputDialog(title, initial, inputType = InputType.TYPE_CLASS_TEXT) { raw ->
        onConfirm(raw)
        true
    }
}
