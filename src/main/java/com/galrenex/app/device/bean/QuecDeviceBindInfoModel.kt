package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**************************************
 * 产品绑定信息
 **************************************/
data class QuecDeviceBindInfoModel(

    /**
     * 是否活跃蓝牙
     */
    var activeBluetooth : Boolean = false,

    /**
     * 产品名称
     */
    var productName : String? = null,

    /**
     * 产品logo
     */
    var productLogo : String? = null,

    /**
     * 绑定模式
     */
    var bindingMode : Int = 0
) : QuecBaseModel
