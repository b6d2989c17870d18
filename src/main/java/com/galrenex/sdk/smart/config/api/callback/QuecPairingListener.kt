/*
 * Callback contract for device pairing (配网): implementers receive scanned devices, progress as a
 * Float, a final result with a success flag and error code, and requests for an SSID.
 */
package com.galrenex.sdk.smart.config.api.callback

import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode

/**
 * Every callback carries the QuecPairDeviceBean it concerns, so one listener can follow several
 * devices.
 */
public interface QuecPairingListener {

    /**
     * 配网-扫描到设备
     */
    public fun onScanDevice(deviceBean: QuecPairDeviceBean)

    /**
     * 配网-更新配网状态
     */
    public fun onUpdatePairingStatus(deviceBean: QuecPairDeviceBean, progress: Float)

    /**
     * 配网-更新配网结果
     */
    public fun onUpdatePairingResult(
        deviceBean: QuecPairDeviceBean, result: Boolean,
        errorCode: QuecPairErrorCode
    )

    /**
     * 配网-需要输入 SSID
     */
    public fun onNeedSsid(deviceBean: QuecPairDeviceBean)
}
