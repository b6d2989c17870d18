package com.example.a5s.ui.xml

import com.example.a5s.automation.AutomationCondition
import com.example.a5s.automation.ConditionType
import com.example.a5s.automation.RepeatRule
import com.example.a5s.automation.TimeCondition
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

private fun conditionIdPrefix() = "condition_"
private fun timePattern() = "HH:mm"

/**
 * The condition id is "condition_" followed by sort, so sort 3 gives "condition_3".
 */
fun defaultTimeAutomationCondition(sort: Int = 1): AutomationCondition {
    return AutomationCondition(
        conditionId = conditionIdPrefix() + sort,
        sort = sort,
        type = ConditionType.TIME,
        condition = defaultTimeConfig()
    )
}

fun defaultTimeConfig(): TimeCondition {
    // One captured instant feeds both time and offset, so the two always agree even across a
    // minute or offset change.
    val now = ZonedDateTime.now()
    return TimeCondition(
        time = now.toLocalTime().withSecond(0).format(DateTimeFormatter.ofPattern(timePattern())),
        repeatRule = RepeatRule.EVERY_DAY,
        weekdays = emptySet(),
        timezone = ZoneId.systemDefault().id,
        // A zero offset is written as "+00:00" instead of the "Z" id
        offset = if (now.offset.totalSeconds == 0) "+00:00" else now.offset.id,
        useNightTimeExecutionType = true
    )
}
