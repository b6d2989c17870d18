/*
 * Describes one automation condition with its type and sort order, plus an optional timer, device
 * keys and property.
 */
package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * Only type is required; sort defaults to 1 and every other field defaults to null.
 */
data class QuecAutomationConditionModel(
    val type: Int,
    val icon: String? = null,
    val name: String? = null,
    val timer: QuecAutomationTimeModel? = null,
    val productKey: String? = null,
    val deviceKey: String? = null,
    val property: QuecAutoProductTSLModel? = null,
    val sort: Int = 1
) : Serializable, QuecBaseModel
