package com.galrenex.sdk.automate.api.model

import java.io.Serializable

/**
 * 属性或事件
 */
data class QuecAutomationPropertyModel(
    val id: Int,
    val code: String,
    val name: String,
    val compare: String,
    val unit: String,
    val dataType: String,
    val value: String,
) : Serializable
