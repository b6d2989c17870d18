package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Description: 设备保存到家庭入参
 */
data class QuecAddDeviceEnterModel(
    var pk: String,
    var dk: String,
    var oldFrid: String?,
    var newFrid: String
) : QuecBaseModel
