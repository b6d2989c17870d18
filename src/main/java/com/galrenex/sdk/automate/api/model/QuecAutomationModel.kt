package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * Every field is a var, so a model can be edited in place. Precondition and status may stay null,
 * while conditions and actions default to empty lists rather than null.
 */
data class QuecAutomationModel(
    var fid: String?,
    var automationId: Long,
    var conditionType: Int,
    var icon: String?,
    var name: String?,
    var nameType: Int = 1,
    var precondition: QuecAutomationPreconditionModel? = null,
    var conditions: List<QuecAutomationConditionModel> = emptyList(),
    var actions: List<QuecAutomationActionModel> = emptyList(),
    var status: Boolean? = null,
) : Serializable, QuecBaseModel
