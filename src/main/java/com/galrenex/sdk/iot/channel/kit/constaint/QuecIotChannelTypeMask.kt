package com.galrenex.sdk.iot.channel.kit.constaint

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * @Description ：通道类型掩码
 *
 */
object QuecIotChannelTypeMask: QuecBaseModel {
    /**
     * WS 通道
     */
    @JvmStatic
    val channelTypeWs = 1
    /**
     * Wi-Fi 通道
     */
    @JvmStatic
    val channelTypeWifi = 2
    /**
     * BLE 通道
     */
    @JvmStatic
    val channelTypeBle = 4

    /**
     * Matter 通道
     */
    @JvmStatic
    val channelTypeMatter = 8

}
