/*
 * Serializable record of one automation run, with its result, time and per-action details, which
 * default to empty.
 */
package com.example.a5s.automation

import java.io.Serializable

data class AutomationLogEntry(
    val automationId: Long,
    val logId: Long,
    val name: String,
    val result: Int,
    val time: Long,
    val details: List<AutomationLogDetail> = emptyList()
) : Serializable
