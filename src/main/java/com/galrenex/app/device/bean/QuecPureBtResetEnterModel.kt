package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @title: 蓝牙纯设备清除凭证入参
 */

data class QuecPureBtResetEnterModel(var pk: String, var dk: String) :
    QuecBaseModel
