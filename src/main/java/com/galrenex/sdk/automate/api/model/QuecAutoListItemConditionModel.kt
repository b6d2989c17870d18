package com.galrenex.sdk.automate.api.model

import java.io.Serializable

/**
 * 具体触发单个动作
 */
data class QuecAutoListItemConditionModel(
        val name: String?,
        val icon: String?,
        val type: Int = -1,
        val sort: Int = -1
) : Serializable
