/*
 * A deprecated wrapper whose every method forwards straight to the QuecDevicePairingService object
 * and keeps no state of its own. Results and listeners pass through unchanged, so call order and
 * threading follow that service. Two methods accept an fid argument that is never forwarded.
 */
package com.galrenex.sdk.smart.config.service

import android.content.Context

import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener
import com.galrenex.sdk.smart.config.manager.QuecDevicePairingService

@Deprecated("use QuecDevicePairingService")
class QuecDevicePairingServiceImp {
    fun init(context: Context) {
        QuecDevicePairingService.init(context)
    }

    fun scan(fid: String?, name: String?, mac: String?) {
        // The fid argument is dropped; only name and mac reach the scan.
        QuecDevicePairingService.scan(name, mac)
    }

    fun stopScan() {
        QuecDevicePairingService.stopScan()
    }

    fun startPairingByDevices(devices: List<QuecPairDeviceBean>?, fid: String?, ssid: String?, pw: String?) {
        // As with scan, fid is ignored; devices, ssid and pw go to startPairingWithDevices.
        QuecDevicePairingService.startPairingWithDevices(devices, ssid, pw)
    }

    fun cancelAllDevicePairing() {
        QuecDevicePairingService.cancelAllDevicePairing()
    }

    fun onBleClose() {
        QuecDevicePairingService.onBleClose()
    }

    /**
     * 设置WIFI配网总体时间
     */
    fun setWiFiPairingDuration(duration: Int): Boolean {
        // The service's Boolean result is returned as is.
        return QuecDevicePairingService.setWiFiPairingDuration(duration)
    }

    /**
     * 设置BLE配网总体时间
     */
    fun setBlePairingDuration(duration: Int): Boolean {
        return QuecDevicePairingService.setBlePairingDuration(duration)
    }

    fun addPairingListener(listener: QuecPairingListener?) {
        QuecDevicePairingService.addPairingListener(listener)
    }

    fun removePairingListener(listener: QuecPairingListener?) {
        QuecDevicePairingService.removePairingListener(listener)
    }

}
