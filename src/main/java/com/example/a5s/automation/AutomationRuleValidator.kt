/*
 * Checks an automation rule and returns field keys mapped to localized error messages, in
 * insertion order; an empty map means the rule can be saved. validate checks the name, then feeds
 * each condition and action through validateCondition and validateAction and merges their maps.
 * The per-item maps share fixed keys such as "condition_time" or "action_device", so merging keeps
 * only the last message written under each key.
 */
package com.example.a5s.automation

import com.example.a5s.R
import com.example.a5s.i18n.AppText

object AutomationRuleValidator {
    fun validate(rule: AutomationRule): Map<String, String> {
        val errors = linkedMapOf<String, String>()
        // Length is counted after trimming, so surrounding spaces are ignored and a blank name
        // passes this check.
        if (rule.name.trim().length > 30) errors["name"] = AppText.get(R.string.automation_validator_name_too_long)
        if (rule.conditions.isEmpty()) {
            errors["condition"] = AppText.get(R.string.automation_validator_condition_required)
        } else {
            // Two invalid time conditions both write "condition_time", so only the second one's
            // message survives putAll.
            rule.conditions.forEach { errors.putAll(validateCondition(it)) }
        }
        if (rule.actions.isEmpty()) {
            errors["action"] = AppText.get(R.string.automation_validator_action_required)
        } else {
            rule.actions.forEach { errors.putAll(validateAction(it)) }
            // The action with the highest sort value must not be a delay; sortedBy is stable, so
            // on a sort tie the later list entry counts as last. This writes the same
            // "action_delay" key as the per-action delay check and replaces its message.
            if (rule.actions.sortedBy { it.sort }.lastOrNull()?.type == ActionType.DELAY) {
                errors["action_delay"] = AppText.get(R.string.automation_validator_action_delay_last_invalid)
            }
        }
        return errors
    }

    /**
     * Runs the full validation on every call.
     */
    fun canSave(rule: AutomationRule): Boolean = validate(rule).isEmpty()

    fun validateCondition(condition: AutomationCondition): Map<String, String> {
        val errors = linkedMapOf<String, String>()
        when (condition.type) {
            ConditionType.TIME -> {
                val value = condition.timeCondition
                if (value == null) {
                    errors["condition"] = AppText.get(R.string.automation_validator_time_condition_required)
                } else {
                    // Accepts only two-digit 24-hour HH:mm: "09:05" and "23:59" pass, while "9:05"
                    // and "24:00" fail.
                    if (!Regex("""^(?:[01]\d|2[0-3]):[0-5]\d$""").matches(value.executeAt)) {
                        errors["condition_time"] = AppText.get(R.string.automation_validator_execute_time_invalid)
                    }
                    if (value.customWeekdays.any { it !in 1..7 }) {
                        errors["condition_weekdays"] = AppText.get(R.string.automation_validator_weekdays_invalid)
                    }
                    // An empty day list is only an error for CUSTOM repeats. It cannot clash with
                    // the range check above, because an empty list has no out-of-range entry.
                    if (value.repeatRule == RepeatRule.CUSTOM && value.customWeekdays.isEmpty()) {
                        errors["condition_weekdays"] = AppText.get(R.string.automation_validator_weekdays_required)
                    }
                }
            }

            ConditionType.DEVICE_STATUS -> {
                val value = condition.deviceStatusCondition
                val property = value?.property
                // The device and property checks are independent, so a null deviceStatusCondition
                // reports both keys.
                if (value?.device == null) errors["condition_device"] = AppText.get(R.string.automation_ui_choose_device)
                if (property == null) {
                    errors["condition_property"] = AppText.get(R.string.automation_ui_choose_status_property)
                } else {
                    // value is known to be non-null here because property was read from it.
                    val operator = value.operator
                    if (operator == null) {
                        errors["condition_operator"] = AppText.get(R.string.automation_ui_choose_operator)
                    } else if (!property.supports(operator)) {
                        errors["condition_operator"] = AppText.get(R.string.automation_validator_operator_unsupported)
                    }
                    if (value.expectedValue == null) {
                        errors["condition_value"] = AppText.get(R.string.automation_validator_condition_value_required)
                    } else if (!property.supportsConditionValue(value.expectedValue, value.operator)) {
                        errors["condition_value"] = AppText.get(R.string.automation_validator_condition_value_invalid)
                    }
                }
            }
        }
        return errors
    }

    fun validateAction(action: AutomationAction): Map<String, String> {
        val errors = linkedMapOf<String, String>()
        when (action.type) {
            ActionType.DEVICE_SWITCH -> {
                val value = action.deviceSwitchAction
                if (value?.targetDevice == null) errors["action_device"] = AppText.get(R.string.automation_validator_action_device_required)
                // A null deviceSwitchAction fails both checks and yields two errors.
                if (value?.switchProperty == null) errors["action_property"] = AppText.get(R.string.automation_action_no_switch_property)
            }

            ActionType.DEVICE_PROPERTY, ActionType.GROUP_PROPERTY -> {
                val value = action.devicePropertyAction
                if (value?.targetDevice == null) errors["action_device"] = AppText.get(R.string.automation_validator_action_device_required)
                val property = value?.property
                // Property, then value, then validity: only the first failing step is reported
                // under its key.
                if (property == null) {
                    errors["action_property"] = AppText.get(R.string.automation_validator_action_property_required)
                } else if (value.targetValue == null) {
                    errors["action_value"] = AppText.get(R.string.automation_validator_action_value_required)
                } else if (!property.supportsConditionValue(value.targetValue)) {
                    errors["action_value"] = AppText.get(R.string.automation_validator_action_value_invalid)
                }
            }

            ActionType.SCENE -> {
                // A missing sceneAction and a blank sceneId both produce the same error.
                if (action.sceneAction?.sceneId.isNullOrBlank()) {
                    errors["action_scene"] = AppText.get(R.string.automation_validator_action_scene_required)
                }
            }

            ActionType.DELAY -> {
                // A null delay counts as 0, so a missing, zero or negative delay fails and 1
                // second passes.
                if ((action.delayAction?.delaySeconds ?: 0) <= 0) {
                    errors["action_delay"] = AppText.get(R.string.automation_validator_action_delay_invalid)
                }
            }
        }
        return errors
    }
}
