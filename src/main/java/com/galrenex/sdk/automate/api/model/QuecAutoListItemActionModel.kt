package com.galrenex.sdk.automate.api.model

import java.io.Serializable

/**
 * 触发动作条件
 */
data class QuecAutoListItemActionModel(
        val name: String?,
        val icon: String?,
        val type: Int = -1,
        val sort: Int = -1
) : Serializable
