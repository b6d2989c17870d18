package com.galrenex.sdk.iot.channel.kit.model

/**
 * @Description ：BLE 升级的对象
 *
 */
data class QuecBleVersion(
        /**
         * 设备的当前版本信息
         */
        var info: List<QuecBleVersionInfo>,
        /**
         * 设备的版本
         */
        var version: String,
        /**
         * 方案支持的发送模式
         */
        var supportSendMode: Int
)
