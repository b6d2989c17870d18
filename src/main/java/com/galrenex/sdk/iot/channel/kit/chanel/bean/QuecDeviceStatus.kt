/*
 * Holds one device's channel state as bitmasks. Each Type maps to one bit from
 * QuecIotChannelTypeMask: WS 1, WIFI 2, BLE 4, MATTER 8. onlineMask and connectingMask record
 * which transports are up or being established, and isSupport tests the same bit against the
 * device model's capability bitmask. Setters OR a bit in or AND it out, so an update for one type
 * leaves the others untouched.
 */
package com.galrenex.sdk.iot.channel.kit.chanel.bean

import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelTypeMask

/**
 * @Description ：设备状态存储类
 * 1. 由物模型下发的设备支持列表
 * 2. 设备在线状态：会随着设备 与服务器 或 BLE 之间的连接而变化
 */
class QuecDeviceStatus(
    val channelId: String
) {
    /**
     * 设备信息，包含设备支持的通道能力
     */
    var deviceModel: QuecDeviceModel? =null
    /**
     * 连接状态, 才是具体的连接状态，会随着设备与服务器之间的连接状态变化
     */
    var onlineMask = 0
    /**
     * 连接中状态
     */
    private var connectingMask = 0
    /**
     *  websocket 是否已订阅
     */
    var isWebsocketSubscribe = false

    /**
     * 设置连接状态
     */
    fun setOnlineStatus(type: Type, isOnline: Boolean) {
        // Example: with onlineMask 3 (WS and WIFI), putting BLE online gives 3 or 4 = 7, and then
        // taking WIFI offline gives 7 and inv(2) = 5.
        onlineMask = if (isOnline) {
            onlineMask or type.mask
        } else {
            onlineMask and type.mask.inv()
        }
        log("[online state] setOnlineState: type: $type ,isOnline: $isOnline ,result: $onlineMask ,info: ${getOnlineInfo()}")
    }

    fun getOnlineStatus(type: Type) = (onlineMask and type.mask) != 0

    /**
     * True when any transport bit is set.
     */
    fun isOnline() = onlineMask > 0

    fun setConnectingStatus(type: Type, isConnecting: Boolean) {
        connectingMask = if (isConnecting) {
            connectingMask or type.mask
        } else {
            connectingMask and type.mask.inv()
        }
    }

    fun getConnectingStatus(type: Type) = (connectingMask and type.mask) != 0

    fun isSupport(type: Type): Boolean {
        val deviceModel = deviceModel
        // Support checks fail closed until deviceModel has been assigned.
        if (deviceModel == null) {
            QLog.e("QuecDeviceStatus", "deviceModel is null!")
            return false
        }
        // Example: a capabilitiesBitmask of 6 supports WIFI (2) and BLE (4) but not WS (1).
        val isSupportType = (deviceModel.capabilitiesBitmask and type.mask) != 0
        return when (type) {
            Type.WS -> {
                // ws 还要看 verified 字段是否为 0
                return isSupportType && deviceModel.verified != "0"
            }
            Type.WIFI -> {
                // wifi 还要看是否允许云端控制
                return isSupportType && deviceModel.isAllowCloudControl()
            }
            else -> {
                isSupportType
            }
        }
    }

    /**
     * deviceModel is kept, so support checks still work after a reset.
     */
    fun clear() {
        connectingMask = 0
        isWebsocketSubscribe = false
        onlineMask = 0
    }

    fun isOnlyBle(): Boolean {
        deviceModel?.let {
            return it.isOnlyBle()
        }
        return false
    }

    private fun getOnlineInfo(): String = "ws: ${getOnlineStatus(Type.WS)} ,wifi: ${getOnlineStatus(Type.WIFI)} ,ble: ${getOnlineStatus(Type.BLE)} ,matter: ${getOnlineStatus(Type.MATTER)}"

    private fun log(info: String) {
        QLog.i("QuecDeviceStatus", "[$channelId] $info")
    }


    enum class Type(val value: Int, val mask: Int) {
        WS(1, QuecIotChannelTypeMask.channelTypeWs),
        WIFI(2, QuecIotChannelTypeMask.channelTypeWifi),
        BLE(3, QuecIotChannelTypeMask.channelTypeBle),
        MATTER(4, QuecIotChannelTypeMask.channelTypeMatter)
    }

    companion object {
        /**
         * Maps a single mask bit back to its Type. Any other value, such as 0 or a combined mask
         * like 3, falls back to WS.
         */
        fun stateToType(state: Int): Type {
            return when (state) {
                Type.WS.mask -> Type.WS
                Type.WIFI.mask -> Type.WIFI
                Type.BLE.mask -> Type.BLE
                Type.MATTER.mask -> Type.MATTER
                else -> Type.WS
            }
        }
    }
}
