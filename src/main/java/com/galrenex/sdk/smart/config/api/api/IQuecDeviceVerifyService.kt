/*
 * Declares a device-verification contract: delegates added with addVerifyListener hear when each
 * device starts verifying and then its result, with an ErrorCode explaining a failure.
 */
package com.galrenex.sdk.smart.config.api.api

import com.galrenex.basic.common.entity.QuecDeviceModel

interface IQuecDeviceVerifyService {

    interface QuecVerifyDelegate{

        fun didUpdateVerifyResult(device: QuecDeviceModel, result: Boolean, error: ErrorCode?)

        fun didStartVerifyingDevice(device: QuecDeviceModel)
    }

    /**
     * WIFI_SSID_NOT_SET relates to the ssid and pwd that startVerifyByDevices receives along with
     * the device list.
     */
    enum class ErrorCode {
        COMMON,
        CONNECT_FAIL,
        DEVICE_ALREADY_VERIFIED,
        DEVICE_NOT_FOUND,
        DEVICE_NOT_VERIFY,
        WIFI_SSID_NOT_SET,
    }

    /**
     * 添加事件回调
     */
    fun addVerifyListener(listener: QuecVerifyDelegate)

    /**
     * 删除事件回调
     */
    fun removeVerifyListener(listener: QuecVerifyDelegate)

    /**
     * 添加验证设备
     *
     * @param devices QuecDeviceModel
     */
    fun startVerifyByDevices(devices: List<QuecDeviceModel>, ssid: String, pwd: String)


    /**
     * 删除所有正在校验设备
     */
    fun cancelAllDeviceVerify()

}
