package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @title: 获取属性历史日志统计
 */
data class QuecPropertyStatisticsModel(
    var statValue: Double,
    var timeGranularity: Int
) : QuecBaseModel
