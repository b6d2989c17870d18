/*
 * Describes one automation action with its type and sort order, plus optional device keys, scene,
 * delay and property.
 */
package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * Only type and sort are required; every other field defaults to null.
 */
data class QuecAutomationActionModel(
    val type: Int,
    val icon: String? = null,
    val name: String? = null,
    val productKey: String? = null,
    val deviceKey: String? = null,
    val sceneId: String? = null,
    val delayTime: Int? = null,
    val sort: Int,
    val property: QuecAutoProductTSLModel? = null

) : Serializable, QuecBaseModel
