/*
 * Shows a bottom dialog for setting device-status conditions on the properties of one device.
 * Existing conditions seed a map of per-property drafts keyed by property code. The property list
 * opens a per-property sheet, and that sheet's confirm or clear edits the map and refreshes the
 * list. Property metadata loads off the main thread in a coroutine scope that is cancelled when
 * the dialog is dismissed. Confirm turns the drafts into numbered conditions and hands them to the
 * caller.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.a5s.R
import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.ComparisonOperator
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DeviceStatusCondition
import com.example.a5s.automation.localized
import com.example.a5s.databinding.SheetAutomationDeviceConditionBinding
import com.example.a5s.quec.QuecAutomationRepository
import com.example.a5s.ui.base.BaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun BaseActivity.showAutomationDeviceConditionSheet(
    device: DeviceInfo,
    initialConditions: List<AutomationCondition>,
    onConfirm: (List<AutomationCondition>) -> Unit,
) {
    val dialog = createConditionSheetDialog(this)
    val binding = SheetAutomationDeviceConditionBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(binding.root)
    binding.tvSheetTitle.setText(R.string.automation_sheet_set_device_condition_title)
    binding.tvSheetEmpty.setText(R.string.automation_sheet_no_readable_property)
    // A blank or empty name falls back to the device key, and the same text is passed as both name
    // arguments to the image mapper.
    val displayName = device.deviceName.ifBlank { device.deviceKey }
    binding.tvSheetDeviceName.text = displayName
    binding.ivSheetDevice.setImageResource(
        DeviceProductImageMapper.imageRes(device.productKey, displayName, displayName),
    )

    // Insertion order is kept, so confirmed conditions follow the order in which properties were
    // first selected. Two initial conditions on the same property code leave only the later draft,
    // in the earlier slot.
    val selections = linkedMapOf<String, PropertyConditionDraft>()
    initialConditions.forEach { condition ->
        val deviceCondition = condition.deviceStatusCondition ?: return@forEach
        val property = deviceCondition.property ?: return@forEach
        selections[property.code] = PropertyConditionDraft(
            operator = deviceCondition.operator,
            value = deviceCondition.expectedValue,
        )
    }
    // Lets confirm resolve a property from an existing condition when that property is absent from
    // the loaded list, for example before loading finishes or after it is filtered out.
    val initialProperties = initialConditions
        .mapNotNull { it.deviceStatusCondition?.property }
        .associateBy { it.code }

    // Tapping a property opens its sheet with the current draft, or else the property's default
    // operator and no value. Confirm stores the draft under the property code, clear removes it,
    // and either one refreshes the whole list.
    val adapter = ConditionPropertyAdapter(
        drafts = selections,
    ) { property, current ->
        showAutomationPropertyConditionSheet(
            activity = this,
            property = property,
            initial = current ?: PropertyConditionDraft(
                operator = property.defaultConditionOperator(),
                value = null,
            ),
            onConfirm = { draft ->
                selections[property.code] = draft
                binding.rvSheetProperties.adapter?.notifyDataSetChanged()
            },
            onClear = {
                selections.remove(property.code)
                binding.rvSheetProperties.adapter?.notifyDataSetChanged()
            },
        )
    }
    binding.rvSheetProperties.layoutManager = LinearLayoutManager(this)
    binding.rvSheetProperties.adapter = adapter
    // With no item animator, full refreshes redraw rows without change animations.
    binding.rvSheetProperties.itemAnimator = null

    // The scope has its own Job and is not tied to the activity; the dismiss listener cancels it,
    // which stops the load and the view updates that follow it.
    val scope = CoroutineScope(Dispatchers.Main + Job())
    val repository = QuecAutomationRepository()
    scope.launch {
        val properties = withContext(Dispatchers.IO) {
            // A failed fetch becomes an empty list through getOrNull().orEmpty(), so the
            // empty-state text appears instead of an error.
            repository.getPropertyMetas(device.productKey, AutomationPropertyUsage.CONDITION)
        }.getOrNull().orEmpty()
            .map { it.localized(this@showAutomationDeviceConditionSheet) }
            .filter { it.readable && it.backendSupported }
            .sortedBy { it.name }
        adapter.submit(properties)
        // Exactly one of the empty text and the list is visible.
        binding.tvSheetEmpty.visibility = if (properties.isEmpty()) View.VISIBLE else View.GONE
        binding.rvSheetProperties.visibility = if (properties.isEmpty()) View.GONE else View.VISIBLE
    }
    dialog.setOnDismissListener { scope.cancel() }

    binding.btnSheetCancel.setOnClickListener { dialog.dismiss() }
    binding.btnSheetConfirm.setOnClickListener {
        // Each selected property becomes one condition. Entries are skipped when the property
        // is neither in the loaded list nor in the initial conditions, no operator can be
        // resolved, or no value was set. Because
        // index comes from the position among selections, skipped entries leave gaps; three
        // selections with the second skipped give indexes 1 and 3.
        val conditions = selections.entries.mapIndexedNotNull { index, (propertyCode, draft) ->
            val property = adapter.propertyForCode(propertyCode)
                ?: initialProperties[propertyCode]
                ?: return@mapIndexedNotNull null
            val operator = draft.operator ?: property.defaultConditionOperator() ?: return@mapIndexedNotNull null
            val value = draft.value ?: return@mapIndexedNotNull null
            // Every id from one tap shares the timestamp and differs by index. The first entry
            // gets id "trigger_<millis>_0" and sort 1.
            AutomationCondition(
                id = "trigger_${System.currentTimeMillis()}_$index",
                sort = index + 1,
                type = ConditionType.DEVICE_STATUS,
                deviceStatusCondition = DeviceStatusCondition(
                    device = device,
                    property = property,
                    operator = operator,
                    expectedValue = value,
                ),
            )
        }
        // With nothing selected, an empty list is passed; the dismiss that follows also cancels
        // the loading scope.
        onConfirm(conditions)
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * Builds a full-width, content-high window pinned to the bottom with a transparent background and
 * a dimmed backdrop. Touching outside dismisses it. The keyboard does not resize the window.
 */
private fun createConditionSheetDialog(activity: BaseActivity): Dialog {
    return Dialog(activity, R.style.Theme_5S_BottomSheet).apply {
        // The title feature must be requested before the caller sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // The attributes are read, changed and assigned back so that the window applies the 0.42
        // dim amount.
        window?.getAttributes()?.let { params ->
            params.dimAmount = 0.42f
            window?.attributes = params
        }
        setCanceledOnTouchOutside(true)
    }
}

/**
 * EQ, GT and LT labels come from string resources, and the other operators use fixed symbols.
 * Because the when is returned, it must cover every operator, so a new one needs a branch here.
 */
internal fun operatorLabelFor(context: Context, operator: ComparisonOperator): String {
    return when (operator) {
        ComparisonOperator.EQ -> context.getString(R.string.automation_sheet_op_eq)
        ComparisonOperator.NEQ -> "≠"
        ComparisonOperator.GT -> context.getString(R.string.automation_sheet_op_gt)
        ComparisonOperator.GTE -> "≥"
        ComparisonOperator.LT -> context.getString(R.string.automation_sheet_op_lt)
        ComparisonOperator.LTE -> "≤"
        ComparisonOperator.BETWEEN -> "~"
        ComparisonOperator.CONTAINS -> "∋"
    }
}
