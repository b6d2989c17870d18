package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * time定时时间
 *
 * @property type 1表示定时 2表示倒计时
 * @property time 时间:时分秒 00:00:00
 * @property dayOfWeek 重复 周日到周一带号码
 */
data class QuecAutomationTimeModel(
    val type: Int,
    val time: String?,
    val dayOfWeek: String?,
    var timeZone: String,
) : Serializable, QuecBaseModel
