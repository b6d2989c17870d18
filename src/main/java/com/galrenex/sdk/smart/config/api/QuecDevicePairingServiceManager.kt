/*
 * Forwards every IQuecDevicePairingService call unchanged to the QuecDevicePairingService object,
 * returning its Boolean results and letting its exceptions pass through. The object keeps no
 * pairing state of its own beyond the delegate reference. Listeners, scan state and durations
 * therefore all live in the delegate, so calls through this object and calls made directly on the
 * delegate act on the same state.
 */
package com.galrenex.sdk.smart.config.api

import android.content.Context
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.smart.config.api.api.IQuecDevicePairingService
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener
import com.galrenex.sdk.smart.config.manager.QuecDevicePairingService

@Deprecated(message = "use QuecDevicePairingService")
object QuecDevicePairingServiceManager : IQuecDevicePairingService {

    private const val TAG = "QuecSmartConfigServiceManager"

    /**
     * Declared var but assigned only here, so every forwarded call reaches the same singleton.
     */
    private var service: QuecDevicePairingService = QuecDevicePairingService

    /**
     * 开启设备扫描
     */
    override fun scan(name: String?, mac: String?) {
        service.scan(name, mac)
    }

    /**
     * 停止设备扫描
     */
    override fun stopScan() {
        service.stopScan()
    }

    override fun startPairingWithDevices(
        devices: List<QuecPairDeviceBean>?,
        ssid: String?,
        pw: String?
    ) {
        service.startPairingWithDevices(devices, ssid, pw)
    }

    override fun cancelAllDevicePairing() {
        service.cancelAllDevicePairing()
    }

    override fun onBleClose() {
        service.onBleClose()
    }

    /**
     * The Boolean comes straight from the delegate; no range check or clamping happens at this
     * layer.
     */
    override fun setWiFiPairingDuration(duration: Int): Boolean {
        return service.setWiFiPairingDuration(duration)
    }

    override fun setBlePairingDuration(duration: Int): Boolean {
        return service.setBlePairingDuration(duration)
    }

    /**
     * 设置添加代理
     */
    override fun addPairingListener(listener: QuecPairingListener?) {
        service.addPairingListener(listener)
    }

    override fun removePairingListener(listener: QuecPairingListener?) {
        service.removePairingListener(listener)
    }

    /**
     * 设置需要配网的ssid信息
     * 部分蓝牙设备在开启添加模式后需要配网
     */
    override fun setSsidInfo(ssid: String, pwd: String) {
        service.setSsidInfo(ssid, pwd)
    }

    @Throws(QuecError::class)
    override fun getWifiList(
        deviceBean: QuecPairDeviceBean,
        callback: QuecCallback<List<WifiInfoBean>>
    ) {
        service.getWifiList(deviceBean, callback)
    }

    /**
     * No Context handling happens here; the delegate alone decides what to keep from it.
     */
    override fun init(context: Context) {
        service.init(context)
    }

    private fun showNotService() {
        QLog.e(TAG, "service is null!")
    }

}
