/*
 * Turns automation conditions, actions, repeat rules, operators and property values into short
 * localized summary text, with fixed wording drawn from AppText string resources. The list methods
 * sort items by their sort field, format each through the single-item method, drop blank or
 * placeholder results and join the rest with a middle dot. The single-item methods dispatch on the
 * item's type to private formatters, which join the non-blank parts and fall back to the
 * empty-summary placeholder when nothing is left. The object keeps no state beyond two constants,
 * so its methods can be called in any order.
 */
package com.example.a5s.automation

import com.example.a5s.R
import com.example.a5s.i18n.AppText
import java.time.DayOfWeek

object AutomationSummaryFormatter {
    private const val SECONDS_PER_MINUTE = 60
    private const val SECONDS_PER_HOUR = 3_600

    /**
     * A null condition gives the empty-summary text, and a known type whose detail object is null
     * also falls back to it inside the private formatters.
     */
    fun condition(condition: AutomationCondition?): String = when (condition?.type) {
        null -> AppText.get(R.string.automation_condition_empty_summary)
        ConditionType.TIME -> formatTime(condition.timeCondition)
        ConditionType.DEVICE_STATUS -> formatDeviceStatus(condition.deviceStatusCondition)
    }

    /**
     * Placeholders are dropped by comparing against the same localized empty-summary string, so an
     * empty list, or one holding only incomplete conditions, yields an empty string; items with
     * sort 2 and 1 come out in the order 1 then 2.
     */
    fun conditions(conditions: List<AutomationCondition>): String {
        return conditions.sortedBy { it.sort }
            .map(::condition)
            .filter { it.isNotBlank() && it != AppText.get(R.string.automation_condition_empty_summary) }
            .joinToString(" · ")
    }

    fun action(action: AutomationAction?): String = when (action?.type) {
        null -> AppText.get(R.string.automation_action_empty_summary)
        ActionType.DEVICE_SWITCH -> formatSwitchAction(action.deviceSwitchAction)
        ActionType.DEVICE_PROPERTY -> formatPropertyAction(action.devicePropertyAction)
        // Group property actions read devicePropertyAction as well, so they are summarized exactly
        // like device property actions.
        ActionType.GROUP_PROPERTY -> formatPropertyAction(action.devicePropertyAction)
        ActionType.SCENE -> formatSceneAction(action.sceneAction)
        ActionType.DELAY -> formatDelayAction(action.delayAction)
    }

    /**
     * Filters action placeholders the same way as conditions, so an action list with nothing
     * usable also gives an empty string.
     */
    fun actions(actions: List<AutomationAction>): String {
        return actions.sortedBy { it.sort }
            .map(::action)
            .filter { it.isNotBlank() && it != AppText.get(R.string.automation_action_empty_summary) }
            .joinToString(" · ")
    }

    /**
     * weekdays is read only for CUSTOM; the numbers are sorted before labelling, so {3, 1} lists
     * Monday's label before Wednesday's, and an empty set joins to blank and turns into the
     * custom-weekdays text.
     */
    fun repeat(rule: RepeatRule, weekdays: Set<Int>): String = when (rule) {
        RepeatRule.ONCE -> AppText.get(R.string.automation_ui_repeat_once)
        RepeatRule.EVERY_DAY -> AppText.get(R.string.automation_ui_repeat_every_day)
        RepeatRule.WEEKDAY -> AppText.get(R.string.automation_ui_repeat_weekday)
        RepeatRule.WEEKEND -> AppText.get(R.string.automation_ui_repeat_weekend)
        RepeatRule.CUSTOM -> weekdays.sorted()
            .joinToString(", ") { weekdayLabel(it) }
            .ifBlank { AppText.get(R.string.automation_summary_custom_weekdays) }
    }

    /**
     * A null operator gives an empty string, which the blank filters in the callers then skip.
     */
    fun operator(operator: ComparisonOperator?): String = when (operator) {
        null -> ""
        ComparisonOperator.EQ -> AppText.get(R.string.automation_operator_eq)
        ComparisonOperator.NEQ -> AppText.get(R.string.automation_operator_neq)
        ComparisonOperator.GT -> AppText.get(R.string.automation_operator_gt)
        ComparisonOperator.GTE -> AppText.get(R.string.automation_operator_gte)
        ComparisonOperator.LT -> AppText.get(R.string.automation_operator_lt)
        ComparisonOperator.LTE -> AppText.get(R.string.automation_operator_lte)
        ComparisonOperator.CONTAINS -> AppText.get(R.string.automation_operator_contains)
        ComparisonOperator.BETWEEN -> AppText.get(R.string.automation_operator_between)
    }

    /**
     * Booleans use the property's boolMapping labels when present, otherwise the generic open or
     * close text; enums use the display name of the matching option, else the value's own
     * displayName; any other value uses asDisplayText with the property unit, and a null value
     * gives an empty string.
     */
    fun propertyValue(value: PropertyValue?, property: DevicePropertyMeta?): String {
        return when (value) {
            is BoolValue -> property?.boolMapping
                ?.let { if (value.value) it.trueLabel else it.falseLabel }
                ?: AppText.get(if (value.value) R.string.automation_ui_open else R.string.automation_ui_close)
            is EnumValue -> property?.enumOptions
                ?.firstOrNull { it.value == value.value }
                ?.displayName
                ?: value.displayName
            else -> value?.asDisplayText(property?.unit).orEmpty()
        }
    }

    /**
     * Joins the repeat text and executeAt with a space, skipping a blank executeAt, and returns
     * the placeholder only if the whole result is blank.
     */
    private fun formatTime(condition: TimeCondition?): String {
        val fallback = AppText.get(R.string.automation_condition_empty_summary)
        if (condition == null) return fallback
        return listOf(
            repeat(condition.repeatRule, condition.customWeekdays),
            condition.executeAt
        ).filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { fallback }
    }

    /**
     * Blank parts are filtered before joining, so a missing device, property or operator leaves no
     * doubled spaces in the summary.
     */
    private fun formatDeviceStatus(condition: DeviceStatusCondition?): String {
        val fallback = AppText.get(R.string.automation_condition_empty_summary)
        if (condition == null) return fallback
        val deviceName = condition.device?.deviceName.orEmpty()
        val propertyName = condition.property?.name.orEmpty()
        return listOf(
            deviceName,
            propertyName,
            operator(condition.operator),
            propertyValue(condition.expectedValue, condition.property)
        )
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .ifBlank { fallback }
    }

    private fun formatSwitchAction(action: DeviceSwitchAction?): String {
        val fallback = AppText.get(R.string.automation_action_empty_summary)
        if (action == null) return fallback
        val switchText = AppText.get(
            if (action.turnOn) R.string.automation_ui_open else R.string.automation_ui_close
        )
        val deviceName = action.targetDevice?.deviceName.orEmpty()
        return listOf(switchText, deviceName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .trim()
            .ifBlank { fallback }
    }

    private fun formatPropertyAction(action: DevicePropertyAction?): String {
        val fallback = AppText.get(R.string.automation_action_empty_summary)
        if (action == null) return fallback
        val deviceName = action.targetDevice?.deviceName.orEmpty()
        val propertyName = action.property?.name.orEmpty()
        val deviceProperty = listOf(deviceName, propertyName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
            .trim()
        val value = propertyValue(action.targetValue, action.property)
        // With only one side known it returns that side alone; with both it fills the set-property
        // template with the device/property text and the value.
        return when {
            deviceProperty.isBlank() && value.isBlank() -> fallback
            deviceProperty.isBlank() -> value
            value.isBlank() -> deviceProperty
            else -> AppText.get(R.string.automation_summary_set_property, deviceProperty, value)
        }
    }

    private fun formatSceneAction(action: SceneAction?): String {
        // Falls back to the scene id when the scene has no usable name.
        val sceneName = action?.sceneName
            ?.takeIf { it.isNotBlank() }
            ?: action?.sceneId
                ?.takeIf { it.isNotBlank() }
        return if (sceneName == null) {
            AppText.get(R.string.automation_action_empty_summary)
        } else {
            AppText.get(R.string.automation_summary_run_scene, sceneName)
        }
    }

    private fun formatDelayAction(action: DelayAction?): String {
        // A null action or a delay of zero or less counts as no delay and shows the placeholder.
        val seconds = action?.delaySeconds ?: 0
        return if (seconds <= 0) {
            AppText.get(R.string.automation_action_empty_summary)
        } else {
            AppText.get(R.string.automation_summary_delay_duration, duration(seconds))
        }
    }

    /**
     * Negative input is clamped to 0. For 3725: 3725 / 3600 = 1 hour, 3725 % 3600 = 125 and 125 /
     * 60 = 2 minutes, 3725 % 60 = 5 seconds. Zero units are left out, so 3600 shows only the hour
     * part.
     */
    fun duration(seconds: Int): String {
        val normalized = seconds.coerceAtLeast(0)
        val hours = normalized / SECONDS_PER_HOUR
        val minutes = normalized % SECONDS_PER_HOUR / SECONDS_PER_MINUTE
        val remainingSeconds = normalized % SECONDS_PER_MINUTE
        val parts = mutableListOf<String>()
        if (hours > 0) {
            parts += "$hours ${AppText.get(R.string.automation_ui_hour_unit)}"
        }
        if (minutes > 0) {
            parts += "$minutes ${AppText.get(R.string.automation_ui_minute_unit)}"
        }
        // Seconds are also added when no other part was added, so 0 produces a "0" seconds text
        // rather than an empty string.
        if (remainingSeconds > 0 || parts.isEmpty()) {
            parts += "$remainingSeconds ${AppText.get(R.string.automation_ui_second_unit)}"
        }
        return parts.joinToString(" ")
    }

    /**
     * Matches the ISO numbering of java.time.DayOfWeek, Monday 1 through Sunday 7; any other
     * number is shown as its digits.
     */
    private fun weekdayLabel(value: Int): String = when (value) {
        DayOfWeek.MONDAY.value -> AppText.get(R.string.automation_ui_weekday_mon)
        DayOfWeek.TUESDAY.value -> AppText.get(R.string.automation_ui_weekday_tue)
        DayOfWeek.WEDNESDAY.value -> AppText.get(R.string.automation_ui_weekday_wed)
        DayOfWeek.THURSDAY.value -> AppText.get(R.string.automation_ui_weekday_thu)
        DayOfWeek.FRIDAY.value -> AppText.get(R.string.automation_ui_weekday_fri)
        DayOfWeek.SATURDAY.value -> AppText.get(R.string.automation_ui_weekday_sat)
        DayOfWeek.SUNDAY.value -> AppText.get(R.string.automation_ui_weekday_sun)
        else -> value.toString()
    }
}
