/*
 * Declares the device-pairing service that QuecDevicePairingServiceManager forwards to. init takes
 * a Context, scan and stopScan control discovery, and startPairingWithDevices and
 * cancelAllDevicePairing run and abort pairing. Progress reaches QuecPairingListener instances
 * added through addPairingListener.
 */
package com.galrenex.sdk.smart.config.api.api

import android.content.Context
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener

/**
 * Several parameters are nullable, so implementations must accept null scan filters, device lists,
 * credentials and listeners, while setSsidInfo and getWifiList take only non-null values.
 */
interface IQuecDevicePairingService {

    /**
     * 初始化
     */
    fun init(context: Context)

    /**
     * 开启设备添加
     */
    fun scan(name: String?, mac: String?)

    /**
     * 停止设备添加
     */
    fun stopScan()

    /**
     * 开始配网
     */
    fun startPairingWithDevices(
        devices: List<QuecPairDeviceBean>?,
        ssid: String?,
        pw: String?
    )

    /**
     * 删除所有配网设备
     */
    fun cancelAllDevicePairing()

    /**
     * 蓝牙关闭
     */
    fun onBleClose()

    /**
     * 设置WiFi配网超时时间
     * @param duration 时间

     */
    fun setWiFiPairingDuration(duration: Int): Boolean


    /**
     * 设置蓝牙配网超时时间
     * @param duration 时间

     */
    fun setBlePairingDuration(duration: Int): Boolean

    /**
     * 设置添加代理
     */
    fun addPairingListener(listener: QuecPairingListener?)

    /**
     * Takes a nullable listener, matching addPairingListener.
     */
    fun removePairingListener(listener: QuecPairingListener?)

    /**
     * 设置需要配网的ssid信息
     * 部分蓝牙设备在开启添加模式后需要配网
     */
    fun setSsidInfo(ssid: String, pwd: String)

    /**
     * 获取附近wifi列表
     */
    @Throws(QuecError::class)
    fun getWifiList(deviceBean: QuecPairDeviceBean, callback: QuecCallback<List<WifiInfoBean>>)

}
