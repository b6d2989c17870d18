/*
 * Turns a property's metadata into the values an action may target, picks a default among them,
 * and snaps an edited value onto that list. Options come from enum entries or the bool mapping
 * first, otherwise from the parsed raw definition. Normalization converts a value to its SDK form
 * and looks for an option with that raw value.
 */
package com.example.a5s.automation

fun DevicePropertyMeta.targetValueOptions(): List<AutomationValueOption> {
    val enumLikeOptions = when (valueType) {
        PropertyValueType.ENUM -> enumOptions.map {
            AutomationValueOption(
                label = it.displayName,
                rawValue = it.value
            )
        }

        PropertyValueType.BOOL -> boolMapping?.let { mapping ->
            listOf(
                AutomationValueOption(label = mapping.falseLabel, rawValue = mapping.falseRaw),
                AutomationValueOption(label = mapping.trueLabel, rawValue = mapping.trueRaw)
            )
        }.orEmpty()

        else -> emptyList()
    }

    val specOptions = parseValueOptions(rawValueDefinition)
    // Options from the metadata win, and spec options are used only when those are empty. For
    // example, an INT property always yields no enum-like options, so its presets can come only
    // from rawValueDefinition.
    return when {
        enumLikeOptions.isNotEmpty() -> enumLikeOptions
        specOptions.isNotEmpty() -> specOptions
        else -> enumLikeOptions
    }
}

fun DevicePropertyMeta.defaultTargetValue(): PropertyValue? {
    val firstOption = targetValueOptions().firstOrNull()
    // When options exist, the first one becomes the default: ENUM keeps its label, and other types
    // are parsed from the raw value.
    if (firstOption != null) {
        return when (valueType) {
            PropertyValueType.ENUM -> EnumValue(firstOption.rawValue, firstOption.label)
            else -> AutomationPropertyParser.createValue(this, firstOption.rawValue)
        }
    }

    return when (valueType) {
        PropertyValueType.ENUM -> enumOptions.firstOrNull()?.let { EnumValue(it.value, it.displayName) }
        PropertyValueType.BOOL -> boolMapping?.let {
            AutomationPropertyParser.createValue(this, it.falseRaw)
        } ?: BoolValue(false)
        // INT truncates minValue with toInt, so 1.9 gives 1, and a missing minValue gives no
        // default.
        PropertyValueType.INT -> minValue?.let { IntValue(it.toInt()) }
        PropertyValueType.FLOAT -> minValue?.let { FloatValue(it) }
        PropertyValueType.STRING -> null
    }
}

fun DevicePropertyMeta.normalizeTargetValue(value: PropertyValue?): PropertyValue? {
    val options = targetValueOptions()
    // A null value is replaced by the default rather than kept as null.
    if (value == null) {
        return defaultTargetValue()
    }

    val rawValue = AutomationPropertyParser.toSdkValue(value, this)
    // With presets, a value whose raw form matches none of them is reset to the default, such as
    // an enum code that is no longer listed.
    if (options.isNotEmpty()) {
        val matched = options.firstOrNull { it.rawValue == rawValue }
            ?: return defaultTargetValue()
        return when (valueType) {
            PropertyValueType.ENUM -> EnumValue(matched.rawValue, matched.label)
            else -> AutomationPropertyParser.createValue(this, matched.rawValue) ?: defaultTargetValue()
        }
    }

    // Free-form values are parsed again from their raw form, and the original value is kept when
    // parsing yields null.
    return AutomationPropertyParser.createValue(this, rawValue) ?: value
}
