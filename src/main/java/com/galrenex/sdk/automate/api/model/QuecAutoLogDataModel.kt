package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * 自动化执行日志
 *
 * @property result 执行结果
 * @property time 执行时间
 * @property logDetails 各动作的执行明细
 */
data class QuecAutoLogDataModel(
    val automationId: Long,
    val logId: Long,
    val name: String?,
    val result: Int,
    val time: Long,
    val logDetails: List<LogDetailModel>?,
) : Serializable, QuecBaseModel {

    /**
     * @property result 0 表示成功
     */
    data class LogDetailModel(
        val actionName: String?,
        val type: Int,
        val result: Int,
        val executeTime: Long,
        val action: LogActionModel?,
    ) : Serializable
}
