/*
 * Describes one device's pairing session. Most steps are suspend functions, so they run inside a
 * coroutine, and the two Wi-Fi-sending steps declare QuecPairErrorCode. getWifiList instead
 * declares QuecError and reports through a callback rather than suspending, and stop, setAddMode
 * and getDeviceInfo are plain calls usable outside a coroutine.
 */
package com.galrenex.sdk.smart.config.api.api

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode

interface IQuecDevicePairingClient {

    /**
     * 设置配网模式
     */
    fun setAddMode(addMode: Int)

    /**
     * 绑定
     * 设备需要走鉴权流程情况下，需要自行做鉴权
     */
    suspend fun bindDevice()

    /**
     * 绑定
     * 设备不需要走鉴权的情况下，走到连接后直接绑定。
     */
    @Throws(QuecPairErrorCode::class)
    suspend fun setNetworkAndBindDevice(ssid: String, password: String)

    /**
     * SoftAP，透传模式
     * 设备在连接后直接发送ssid & password.
     */
    @Throws(QuecPairErrorCode::class)
    suspend fun setNetwork(ssid: String, password: String)


    /**
     * 取消配网，必须要取消，用于检测设备是否已经继续被绑定。
     * 如果要主动取消配网流程需要调用
     */
    suspend fun disconnect()

    /**
     * 停止设备连接&轮询
     */
    fun stop()

    /**
     * 获取设备信息
     */
    fun getDeviceInfo(): QuecPairDeviceBean

    /**
     * 获取附近wifi列表
     */
    @Throws(QuecError::class)
    fun getWifiList(callback: QuecCallback<List<WifiInfoBean>>)

    /**
     * Unlike setNetwork and setNetworkAndBindDevice, this suspend step declares no checked
     * exception for Java callers.
     */
    suspend fun connectDevice()

}
