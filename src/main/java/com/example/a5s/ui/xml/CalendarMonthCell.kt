/*
 * Holds one calendar grid day: its time, its day number, and whether it is in the shown month.
 */
package com.example.a5s.ui.xml

private data class CalendarMonthCell(
    val millis: Long,
    val dayOfMonth: Int,
    val inDisplayedMonth: Boolean
)
