package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @title: 属性历史日志
 */
data class QuecPropertyDataListModel(
    var createTime: String? = null,
    var deviceKey: String? = null,
    var productKey: String? = null,
    var propertyCode: String? = null,
    var propertyValue: String? = null,
    var tsCreateTime: Long = 0
) : QuecBaseModel
