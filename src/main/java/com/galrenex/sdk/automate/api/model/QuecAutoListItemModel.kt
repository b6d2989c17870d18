/*
 * Serializable summary of one automation list entry: id, condition type defaulting to 1, name,
 * status, and nullable trigger and action lists.
 */
package com.galrenex.sdk.automate.api.model

import java.io.Serializable

data class QuecAutoListItemModel(
        val automationId: Long,
        val conditionType: Int = 1,
        val name: String,
        val nameType: Int,
        val status: Boolean,
        val triggerList: List<QuecAutoListItemConditionModel>?,
        val actionList: List<QuecAutoListItemActionModel>?
) : Serializable
