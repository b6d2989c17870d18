package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @title: 设备分享二维码实体
 */
data class QuecShareGroupInfoModel(var shareCode: String? = null) : QuecBaseModel
