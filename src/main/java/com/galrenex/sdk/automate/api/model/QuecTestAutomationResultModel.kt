package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel

import java.io.Serializable

/**
 * 此文件专用于自动化模块的信息描述定义
 *
 */
data class QuecTestAutomationResultModel(
    val result: Int,
    val successCount: Int,
    val failCount: Int,
    /**
     * 失败原因提示
     */
    val overallFailMsg: String?,

    val timeoutStatus: Boolean?,

    val failActionList: List<QuecTestActionModel> = emptyList()
) : Serializable, QuecBaseModel
