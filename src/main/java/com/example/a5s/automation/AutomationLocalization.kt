/*
 * Produces localized copies of automation rules, working down from the rule to its conditions and
 * actions and then to their property metadata. Labels come from DeviceLabelStore, looked up by
 * property code and raw value, with the current text as fallback. BOOL and ENUM values are rebuilt
 * against the localized metadata, and rule summaries are reformatted from the localized parts.
 */
package com.example.a5s.automation

import android.content.Context
import com.example.a5s.i18n.DeviceLabelStore

fun DevicePropertyMeta.localized(context: Context): DevicePropertyMeta {
    val localizedName = DeviceLabelStore.propertyLabel(context, code, name)
    // After relabeling, options whose labels match when case and surrounding spaces are ignored
    // are deduplicated, and the first one is kept. For example, the labels "On" and " on " leave
    // only "On", so the later option's raw value drops out of the list.
    val localizedOptions = enumOptions
        .map { option ->
            option.copy(
                displayName = DeviceLabelStore.optionLabel(
                    context = context,
                    propertyCode = code,
                    rawValue = option.value,
                    fallback = option.displayName
                )
            )
        }
        .distinctBy { option -> option.displayName.trim().lowercase() }

    // The bool mapping is relabeled only when it is present; its raw true and false values are
    // untouched.
    return copy(
        name = localizedName,
        enumOptions = localizedOptions,
        boolMapping = boolMapping?.copy(
            trueLabel = DeviceLabelStore.optionLabel(
                context = context,
                propertyCode = code,
                rawValue = boolMapping.trueRaw,
                fallback = boolMapping.trueLabel
            ),
            falseLabel = DeviceLabelStore.optionLabel(
                context = context,
                propertyCode = code,
                rawValue = boolMapping.falseRaw,
                fallback = boolMapping.falseLabel
            )
        )
    )
}

fun DeviceStatusCondition.localized(context: Context): DeviceStatusCondition {
    val localizedProperty = property?.localized(context)
    // If the property is null or the value cannot be rebuilt, the stored expected value is kept.
    // Extra conditions are localized recursively.
    return copy(
        property = localizedProperty,
        expectedValue = localizedProperty?.let { relocalizedValue(it, expectedValue) } ?: expectedValue,
        extraConditions = extraConditions.map { it.localized(context) }
    )
}

fun DeviceSwitchAction.localized(context: Context): DeviceSwitchAction {
    return copy(switchProperty = switchProperty?.localized(context))
}

fun DevicePropertyAction.localized(context: Context): DevicePropertyAction {
    val localizedProperty = property?.localized(context)
    return copy(
        property = localizedProperty,
        targetValue = localizedProperty?.let { relocalizedValue(it, targetValue) } ?: targetValue
    )
}

fun AutomationCondition.localized(context: Context): AutomationCondition {
    return copy(deviceStatusCondition = deviceStatusCondition?.localized(context))
}

fun AutomationAction.localized(context: Context): AutomationAction {
    return copy(
        deviceSwitchAction = deviceSwitchAction?.localized(context),
        devicePropertyAction = devicePropertyAction?.localized(context)
    )
}

fun AutomationRule.localized(context: Context): AutomationRule {
    val localizedConditions = conditions.map { it.localized(context) }
    val localizedActions = actions.map { it.localized(context) }
    // Summaries are regenerated only when there are parts to format; an empty list keeps the
    // existing summary text.
    return copy(
        conditions = localizedConditions,
        actions = localizedActions,
        conditionSummary = if (localizedConditions.isEmpty()) {
            conditionSummary
        } else {
            AutomationSummaryFormatter.conditions(localizedConditions)
        },
        actionSummary = if (localizedActions.isEmpty()) {
            actionSummary
        } else {
            AutomationSummaryFormatter.actions(localizedActions)
        }
    )
}

/**
 * Returns null for a null value and passes non-BOOL, non-ENUM values through unchanged. A BOOL or
 * ENUM value is converted to its raw SDK form and recreated from the localized property. The old
 * value is kept when createValue returns null.
 */
private fun relocalizedValue(
    property: DevicePropertyMeta,
    value: PropertyValue?
): PropertyValue? {
    val oldValue = value ?: return null
    return when (property.valueType) {
        PropertyValueType.BOOL,
        PropertyValueType.ENUM -> {
            val sdkValue = AutomationPropertyParser.toSdkValue(oldValue, property)
            AutomationPropertyParser.createValue(property, sdkValue)
                ?: oldValue
        }

        else -> oldValue
    }
}
