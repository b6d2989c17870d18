/*
 * Carries the outcome of a test run: a result code, counts of successes and failures, and an
 * optional message.
 */
package com.example.a5s.automation

import java.io.Serializable

data class AutomationTestResult(
    val result: Int,
    val successCount: Int,
    val failCount: Int,
    val message: String? = null
) : Serializable
