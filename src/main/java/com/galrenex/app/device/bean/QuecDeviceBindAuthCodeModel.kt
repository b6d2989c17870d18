package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**************************************
 * 绑定设备授权码
 **************************************/
data class QuecDeviceBindAuthCodeModel(

    /**
     * 设备授权码
     */
    var authCode : String? = null,

    /**
     * 产品logo
     */
    var productLogo : String? = null,

    /**
     * 产品名称
     */
    var productName : String? = null,

    /**
     * 绑定模式
     */
    var bindingMode : Int = 0
) : QuecBaseModel
