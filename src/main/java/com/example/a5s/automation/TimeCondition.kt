/*
 * Serializable time trigger holding the execution time, repeat rule, optional weekdays and time
 * zone id and offset.
 */
package com.example.a5s.automation

import java.io.Serializable

data class TimeCondition(
    val executeAt: String,
    val repeatRule: RepeatRule,
    val customWeekdays: Set<Int> = emptySet(),
    val timeZoneId: String,
    val timeZoneOffset: String,
    val useLocalTime: Boolean = true
) : Serializable
