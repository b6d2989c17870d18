/*
 * Describes one upgradable component of a BLE device: its name, its current version and its
 * componentType, which is 0 for the module and 1 for the MCU per the companion constants.
 */
package com.galrenex.sdk.iot.channel.kit.model

/**
 * @Description ：BLE 升级的对象
 *
 */
data class QuecBleVersionInfo(
        /**
         * 组件名称
         */
        var componentName: String,
        /**
         * 设备的当前版本
         */
        var version: String,
        /**
         * 0:模组 1: mcu
         */
        var componentType: Int
){
    companion object{
        const val COMPONENT_TYPE_MODULE = 0
        const val COMPONENT_TYPE_MCU = 1
    }
}
