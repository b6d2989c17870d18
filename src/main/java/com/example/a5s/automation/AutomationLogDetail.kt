/*
 * Serializable record of one action's outcome within an automation log entry.
 */
package com.example.a5s.automation

import java.io.Serializable

data class AutomationLogDetail(
    val actionName: String,
    val type: Int,
    val success: Boolean,
    val executeTime: Long,
    val propertyName: String? = null
) : Serializable
