/*
 * Describes how a device binds: product display fields, a binding mode, a bit-packed bindingInfo
 * word and the Bluetooth activation binding mode.
 */
package com.galrenex.sdk.smart.config.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * bindingInfo and activateBindingMode have no defaults; for example, bindingInfo 0x205 gives
 * binding mode 5 from bits 0-3, and bit9 set means disconnect Bluetooth after binding.
 */
public data class QuecDeviceBindingInfoModel(
    /**已经激活蓝牙广播*/
    var activeBluetooth: Boolean? = false,
    var productName: String? = null,
    var productLogo: String? = null,
    /**绑定方式*/
    var bindingMode: Int = 0,
    /**
     * bit0-3：表示绑定方式；
     * bit4：表示设备注册后蓝牙是否自动激活；
     * bit5-state：设备绑定成功后，是否需要上报state状态；
     * bit6：表示是否支持远程激活广播。“1：支持”，“0：不支持”；
     * bit7：绑定前是否自动激活：1-自动激活，0-不需要激活
     * bit8：预留
     * bit9：绑定后是否断开蓝牙：1-断开，0-不用断
     */
    var bindingInfo: Int,
    /**蓝牙激活时的绑定方式：0-系统绑定，1-发送绑定密钥绑定，2-不做蓝牙绑定*/
    var activateBindingMode: Int?
) : QuecBaseModel
