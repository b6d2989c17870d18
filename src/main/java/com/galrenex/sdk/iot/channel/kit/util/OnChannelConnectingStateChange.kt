package com.galrenex.sdk.iot.channel.kit.util

/**
 * 设备连接状态改变接口
 */

interface OnChannelConnectingStateChange {
    /**
     * 连接状态改变
     */
    fun onConnectingStateChange(state: QuecIotChannelConnetingState)
}
