/*
 * Decides whether a home-screen device card connects over BLE, combining the local Device, the
 * cloud QuecDeviceModel and optional pairing data. The checks run in a fixed order: a local-only
 * or BLE-preferred device uses BLE, a device without BLE support does not, a pure-BLE module does.
 * Any other device uses BLE unless the cloud reports it verified and online. The capability
 * bitmask comes from the model when positive, else from pairing data, else 0.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import com.example.a5s.iot.model.PreferredTransport
import com.galrenex.basic.common.entity.QuecDeviceModel

/**
 * 首页设备卡片连接策略。
 */
object DeviceConnectionPolicy {

    /** [QuecDeviceModel.verified] 的未验证值 */
    private const val UNVERIFIED = "0"
    /** [QuecDeviceModel.onlineStatus] 的在线值 */
    private const val CLOUD_ONLINE_STATUS = 1
    private const val BLE_BIND_TYPE = "4"
    private const val BLE_NETWORK_TYPE = "5"
    /**
     * Bit 2, value 4; a bitmask of exactly 4 means BLE is the only capability.
     */
    private const val BLE_CAPABILITY_BIT = 1 shl 2

    /** BLE 通道类型。 */
    const val BLE_CHANNEL_TYPE = 3

    /**
     * 首页是否可走 BLE。
     *
     * @param model 云侧 [QuecDeviceModel]。
     */
    fun shouldUseBleOnHome(
        device: Device,
        model: QuecDeviceModel,
        pairCapabilitiesBitmask: Int? = null,
        pairBleAddress: String? = null
    ): Boolean = when {
        device.isLocalBleOnly ||
            device.preferredTransport == PreferredTransport.BLE -> true
        !supportsBleConnection(device, model, pairCapabilitiesBitmask, pairBleAddress) -> false
        // Else branch example: verified "1" with onlineStatus 1 gives false; verified "0" or
        // onlineStatus 0 gives true; a null verified counts as verified since null differs from
        // "0".
        isPureBle(model, pairCapabilitiesBitmask) -> true
        // 非纯 BLE 模组在云侧已验证且在线时不走 BLE
        else -> !(model.verified?.trim() != UNVERIFIED &&
            model.onlineStatus == CLOUD_ONLINE_STATUS)
    }

    private fun supportsBleConnection(
        device: Device,
        model: QuecDeviceModel,
        pairCapabilitiesBitmask: Int?,
        pairBleAddress: String?
    ): Boolean {
        val bitmask = resolvedCapabilitiesBitmask(model, pairCapabilitiesBitmask)
        if (hasBleCapability(bitmask)) return true
        if (isPureBle(model, pairCapabilitiesBitmask)) return true

        // Otherwise fall back to bind/network type or any known BLE address.
        return model.bindType?.trim() == BLE_BIND_TYPE ||
            model.networkType?.trim() == BLE_NETWORK_TYPE ||
            !device.bleAddress.isNullOrBlank() ||
            !pairBleAddress.isNullOrBlank()
    }

    private fun isPureBle(
        model: QuecDeviceModel,
        pairCapabilitiesBitmask: Int?
    ): Boolean {
        val bitmask = resolvedCapabilitiesBitmask(model, pairCapabilitiesBitmask)
        // If isOnlyBle throws, only an exact bitmask of 4 counts as pure BLE, so 6 does not.
        return runCatching { model.isOnlyBle() }.getOrDefault(bitmask == BLE_CAPABILITY_BIT)
    }

    private fun resolvedCapabilitiesBitmask(
        model: QuecDeviceModel,
        pairCapabilitiesBitmask: Int?
    ): Int =
        model.capabilitiesBitmask.takeIf { it > 0 } ?: pairCapabilitiesBitmask ?: 0

    private fun hasBleCapability(bitmask: Int): Boolean =
        bitmask and BLE_CAPABILITY_BIT != 0
}
