/*
 * Holds a result code plus success and fail counts; the failed-action list defaults to empty, not
 * null.
 */
package com.galrenex.sdk.automate.api.model

import java.io.Serializable

data class QuecAutomationResultModel(
    val result: Int,
    val successCount: Int,
    val failCount: Int,
    val failActionList: List<QuecAutomationResultItemModel> = emptyList(),
) : Serializable
