/*
 * Declares the network-configuration contract. Listeners registered with addListener are told when
 * a device starts configuration, when its result arrives and when it needs Wi-Fi credentials,
 * while startConfig, setSsidInfo and cancelAll drive the work.
 */
package com.galrenex.sdk.smart.config.api.api

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.smart.config.bean.NetConfigError

interface IQuecDeviceNetConfigService {

    interface QuecNetConfigListener {

        fun didUpdateConfigResult(device: QuecDeviceModel, result: Boolean, error: NetConfigError?)

        fun didStartConfigDevice(device: QuecDeviceModel)

        /**
         * Receives that device's BLE client along with the model, so the listener has the
         * connection at hand when credentials are needed.
         */
        fun onNeedSsid(device: QuecDeviceModel, client: QuecBleClientApi)

    }

    /**
     * 添加事件回调
     */
    fun addListener(listener: QuecNetConfigListener)

    /**
     * 删除事件回调
     */
    fun removeListener(listener: QuecNetConfigListener)

    /**
     * 添加配网设备
     */
    fun startConfig(devices: List<QuecDeviceModel>, ssid: String, pwd: String)

    /**
     * 设置需要配网的ssid信息
     * 部分蓝牙设备在开启添加模式后需要配网
     */
    fun setSsidInfo(ssid: String, pwd: String)

    /**
     * 删除普通添加设备
     */
    fun cancelAll()
}
