/*
 * A serializable data holder for one automation: fid, automationId, condition type, icon, name, an
 * optional precondition, and condition and action lists.
 */
package com.galrenex.sdk.automate.http

import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.sdk.automate.api.model.QuecAutomationActionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationConditionModel
import com.galrenex.sdk.automate.api.model.QuecAutomationPreconditionModel

import java.io.Serializable

/**
 * Only conditionType has no default; nameType falls back to 1, precondition to null, and
 * conditions and actions to empty lists.
 */
data class SaveAutoModel(
    val fid: String?,
    val automationId: Long?,
    val conditionType: Int,
    val icon: String?,
    val name: String?,
    val nameType: Int = 1,
    val precondition: QuecAutomationPreconditionModel? = null,
    val conditions: List<QuecAutomationConditionModel> = listOf(),
    val actions: List<QuecAutomationActionModel> = listOf()
) : Serializable, QuecBaseModel
