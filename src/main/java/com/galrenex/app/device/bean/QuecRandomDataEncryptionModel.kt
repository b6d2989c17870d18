package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @title: 获取随机加密数据
 */
data class QuecRandomDataEncryptionModel(
    var bindingCodeEncryption: String? = null,
    var dataEncryption: String? = null
) : QuecBaseModel
