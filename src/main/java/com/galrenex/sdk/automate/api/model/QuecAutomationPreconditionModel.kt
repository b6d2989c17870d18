package com.galrenex.sdk.automate.api.model

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * 自动化生效条件
 *
 * @property effectTimeType 生效时段类型
 * @property startTime 开始时间 HH:mm
 * @property endTime 结束时间 HH:mm
 * @property effectDateType 生效日期类型
 * @property effectDate 生效日期
 * @property regionName 地区名称
 * @property location 位置
 * @property timeZone 时区偏移，如 +08:00
 */
data class QuecAutomationPreconditionModel(
    var effectTimeType: Int = 0,
    var startTime: String? = null,
    var endTime: String? = null,
    var effectDateType: Int = 0,
    var effectDate: String? = null,
    var regionName: String? = null,
    var location: String? = null,
    var timeZone: String? = null,
) : Serializable, QuecBaseModel
