package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel

import java.io.Serializable

/**
 * 此文件专用于自动化模块的信息描述定义
 *
 */
data class QuecTestActionModel(
    val name: String?,
    val icon: String?,
    /**
     * 失败原因提示
     */
    val failMsg: String?,
    var property: QuecAutoProductTSLModel? = null
) : Serializable, QuecBaseModel
