/*
 * Shows a bottom-sheet dialog where the user picks writable properties of one device and a target
 * value for each, then hands them back as automation actions. Choices live in two
 * insertion-ordered maps keyed by property code: they are seeded from initialActions, edited
 * through the per-property value sheet and read when Confirm is pressed. Property metadata loads
 * on the IO dispatcher inside a scope that is cancelled on dismiss. For scene sources, the loaded
 * list also prunes seeded drafts that no longer fit before the list is shown.
 */
package com.example.a5s.ui.xml

import android.app.Dialog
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
import com.example.a5s.automation.ActionType
import com.example.a5s.automation.AutomationAction
import com.example.a5s.automation.AutomationPropertyUsage
import com.example.a5s.automation.DeviceInfo
import com.example.a5s.automation.DevicePropertyAction
import com.example.a5s.automation.DevicePropertyMeta
import com.example.a5s.automation.PropertyValue
import com.example.a5s.automation.isNoisyDiagnosticProperty
import com.example.a5s.automation.localized
import com.example.a5s.databinding.SheetAutomationDeviceConditionBinding
import com.example.a5s.quec.QuecAutomationRepository
import com.example.a5s.ui.base.BaseActivity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Codes are trimmed and lowercased with Locale.ROOT before the lookup, so " Battery_Percentage" is
 * excluded too.
 */
private val EXCLUDED_ACTION_CODES = setOf(
    "battery_percentage",
    "high_frequency_reporting",
    "user_operation"
)

fun BaseActivity.showAutomationDeviceActionSheet(
    device: DeviceInfo,
    initialActions: List<AutomationAction>,
    propertySource: DeviceActionPropertySource = DeviceActionPropertySource.AUTOMATION_PUBLISHED_ACTIONS,
    onConfirm: (List<AutomationAction>) -> Unit
) {
    val dialog = Dialog(this, R.style.Theme_5S_BottomSheet).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Writing the attributes back is what applies the changed dim amount to the window.
        window?.let { window ->
            val layoutParams = window.attributes
            layoutParams?.dimAmount = 0.42f
            window.attributes = layoutParams
        }
        setCanceledOnTouchOutside(true)
    }
    val binding = SheetAutomationDeviceConditionBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(binding.root)

    binding.tvSheetTitle.setText(R.string.automation_sheet_set_device_action_title)
    binding.tvSheetEmpty.setText(R.string.automation_sheet_no_writable_property)
    // A null or blank name falls back to the device key, and that same text is passed as both name
    // arguments to the image mapper.
    val deviceName = device.deviceName.orEmpty().ifBlank { device.deviceKey }
    binding.tvSheetDeviceName.text = deviceName
    binding.ivSheetDevice.setImageResource(
        DeviceProductImageMapper.imageRes(device.productKey, deviceName, deviceName)
    )

    // selectedActions holds the chosen value per code, and selectedPropertySources holds the
    // metadata it was chosen against. The pair is updated together so that pruning and Confirm can
    // fall back to that metadata.
    val selectedActions = linkedMapOf<String, PropertyValue>()
    val selectedPropertySources = linkedMapOf<String, DevicePropertyMeta>()
    initialActions.forEach { action ->
        val devicePropertyAction = action.devicePropertyAction ?: return@forEach
        val property = devicePropertyAction.property ?: return@forEach
        val targetValue = devicePropertyAction.targetValue ?: return@forEach
        // Only for scene sources, an initial action whose id matches the generated fallback
        // pattern is skipped, so that property starts unselected.
        val generatedSceneFallback =
            propertySource == DeviceActionPropertySource.SCENE_PRODUCT_TSL &&
                action.hasGeneratedSceneFallbackId(device, property)
        if (generatedSceneFallback) return@forEach
        selectedActions[property.code] = targetValue
        selectedPropertySources[property.code] = property
    }

    // The adapter shares the selectedActions map, so a full refresh after each edit redraws
    // selection state; a null result from the value sheet clears the property.
    val adapter = ActionPropertyAdapter(selectedActions) { property ->
        showSceneActionValueSheet(this, property, selectedActions[property.code]) { value ->
            if (value == null) {
                selectedActions.remove(property.code)
                selectedPropertySources.remove(property.code)
            } else {
                selectedActions[property.code] = value
                selectedPropertySources[property.code] = property
            }
            binding.rvSheetProperties.adapter?.notifyDataSetChanged()
        }
    }
    binding.rvSheetProperties.layoutManager = LinearLayoutManager(this)
    binding.rvSheetProperties.adapter = adapter
    // With no item animator, the full refresh in the value callback runs without change
    // animations.
    binding.rvSheetProperties.itemAnimator = null

    val repository = QuecAutomationRepository()
    // The scope has its own Job, and the dismiss listener cancels it, so a load that finishes late
    // never updates views of a closed sheet.
    val sheetScope = CoroutineScope(Dispatchers.Main + Job())
    sheetScope.launch {
        val result = withContext(Dispatchers.IO) {
            when (propertySource) {
                DeviceActionPropertySource.AUTOMATION_PUBLISHED_ACTIONS ->
                    repository.getPropertyMetas(device.productKey, AutomationPropertyUsage.ACTION)
                DeviceActionPropertySource.SCENE_PRODUCT_TSL ->
                    repository.getWritableActionPropertyMetasFromGenericTsl(device.productKey)
            }
        }
        // A failed load is treated as an empty list, so the empty-state text shows instead of an
        // error.
        val metas = result.getOrDefault(emptyList())
        val writableMetas = metas
            .map { meta -> meta.localized(this@showAutomationDeviceActionSheet) }
            .filter { meta -> meta.writable }
            .filter { meta -> propertySource == DeviceActionPropertySource.SCENE_PRODUCT_TSL || meta.backendSupported }
            .filterNot { meta -> meta.code.trim().lowercase(Locale.ROOT) in EXCLUDED_ACTION_CODES }
            .filterNot { meta -> meta.isNoisyDiagnosticProperty() }
            .sortedBy { meta -> meta.name }
        if (propertySource == DeviceActionPropertySource.SCENE_PRODUCT_TSL) {
            val availableByCode = writableMetas.associateBy { it.code }
            // Drop drafts whose property is no longer offered or whose value no longer fits it.
            selectedActions.entries.removeAll { (code, value) ->
                val sourceProperty = availableByCode[code] ?: return@removeAll true
                !isCompatibleSceneDraftValue(
                    sourceProperty = selectedPropertySources[code],
                    sheetProperty = sourceProperty,
                    value = value
                )
            }
        }
        adapter.submit(writableMetas)
        binding.tvSheetEmpty.visibility =
            if (writableMetas.isEmpty()) View.VISIBLE else View.GONE
        binding.rvSheetProperties.visibility =
            if (writableMetas.isEmpty()) View.GONE else View.VISIBLE
    }
    dialog.setOnDismissListener { sheetScope.cancel() }

    binding.btnSheetCancel.setOnClickListener { dialog.dismiss() }
    binding.btnSheetConfirm.setOnClickListener {
        // Each entry's metadata comes from the loaded list first, then from the stored source.
        // Entries with neither become null and are dropped, but the index still counts them, so
        // with three entries and an unresolved middle one the sorts are 1 and 3.
        val actions = selectedActions.entries.mapIndexed { index, (code, value) ->
            val property = adapter.propertyForCode(code)
                ?: selectedPropertySources[code]
                ?: return@mapIndexed null
            AutomationAction(
                id = "auto_action_${System.currentTimeMillis()}_$index",
                sort = index + 1,
                type = ActionType.DEVICE_PROPERTY,
                devicePropertyAction = DevicePropertyAction(
                    targetDevice = device,
                    property = property,
                    targetValue = value
                )
            )
        }.filterNotNull()
        onConfirm(actions)
        dialog.dismiss()
    }
    dialog.show()
}

/**
 * The value must first fit the sheet's property, and with no recorded source that alone decides.
 * Otherwise the value types must match, and ids are compared only when both are positive: source 0
 * and sheet 7 pass, while 5 and 7 fail.
 */
private fun isCompatibleSceneDraftValue(
    sourceProperty: DevicePropertyMeta?,
    sheetProperty: DevicePropertyMeta,
    value: PropertyValue
): Boolean {
    if (!sheetProperty.supportsConditionValue(value)) return false
    if (sourceProperty == null) return true
    if (sourceProperty.valueType != sheetProperty.valueType) return false
    val sourceId = sourceProperty.id.takeIf { it > 0 }
    val sheetId = sheetProperty.id.takeIf { it > 0 }
    return sourceId == null || sheetId == null || sourceId == sheetId
}

/**
 * Matches ids beginning "scene_action_<deviceKey>_<code>_"; for device key "d1" and code "power",
 * any id starting "scene_action_d1_power_" counts.
 */
private fun AutomationAction.hasGeneratedSceneFallbackId(
    device: DeviceInfo,
    property: DevicePropertyMeta
): Boolean {
    return id.startsWith("scene_action_${device.deviceKey}_${property.code}_")
}
