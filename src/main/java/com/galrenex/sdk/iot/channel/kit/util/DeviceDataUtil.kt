/*
 * Merges newer device data into an existing device model and fetches that data from the cloud.
 * updateDeviceInfo overlays only the fields that carry a value in the newer model, so a partial
 * model never blanks out what the target already held. getDeviceInfoByDeviceKey builds a GET
 * request from the product and device keys and hands the outcome to the caller's callback.
 */
package com.galrenex.sdk.iot.channel.kit.util

import android.text.TextUtils
import com.galrenex.app.common.tools.utils.GlobalConfig
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.app.quecnetwork.v2.QuecRequestOption
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel

/**
 * Stateless singleton: both functions take everything they need as arguments and keep nothing
 * between calls.
 */
object DeviceDataUtil {


    /**
     * 更新设备对象的信息。
     * 此方法接收设备对象和新设备对象作为参数，然后用新设备对象的数据更新设备对象的属性。
     * 更新操作是增量的，只会更新新设备对象中非空且必要的字段。
     *
     * @param device 需要更新信息的设备对象，该对象的属性将被新设备对象的数据更新。
     * @param newDevice 包含新信息的设备对象，用于更新当前设备的属性。
     */
    fun updateDeviceInfo(device: QuecDeviceModel, newDevice: QuecDeviceModel) {
        // 检查新设备的产品密钥是否非空，如果非空，则更新当前设备的产品密钥
        if (!newDevice.productKey.isNullOrEmpty()) {
            // Every string field below follows this rule: null and empty strings in the new model
            // are skipped, so this method can never clear a string field on the target. A string
            // of spaces is not empty, so it does overwrite.
            device.productKey = newDevice.productKey
        }
            if (!newDevice.deviceKey.isNullOrEmpty()) {
                device.deviceKey = newDevice.deviceKey
            }

        if (!newDevice.random.isNullOrEmpty()) {
            device.random = newDevice.random
                }
        if (!newDevice.verified.isNullOrEmpty()) {
            device.verified = newDevice.verified
        }
        if (!newDevice.deviceName.isNullOrEmpty()) {
            device.deviceName = newDevice.deviceName
        }
        if (!newDevice.productIcon.isNullOrEmpty()) {
            device.productIcon = newDevice.productIcon
        }
        if (!newDevice.ip.isNullOrEmpty()) {
            device.ip = newDevice.ip
        }
        if (!newDevice.firstItemCode.isNullOrEmpty()) {
            device.firstItemCode = newDevice.firstItemCode
        }
        if (!newDevice.firstItemName.isNullOrEmpty()) {
            device.firstItemName = newDevice.firstItemName
        }
        if (!newDevice.secondItemName.isNullOrEmpty()) {
            device.secondItemName = newDevice.secondItemName
        }
        if (!newDevice.secondItemCode.isNullOrEmpty()) {
            device.secondItemCode = newDevice.secondItemCode
        }
        if (!newDevice.lowPowerCache.isNullOrEmpty()) {
            device.lowPowerCache = newDevice.lowPowerCache
        }
        if (!newDevice.accessType.isNullOrEmpty()) {
            device.accessType = newDevice.accessType
        }
        if (!newDevice.activeTime.isNullOrEmpty()) {
            device.activeTime = newDevice.activeTime
        }
        if (!newDevice.authCode.isNullOrEmpty()) {
            device.authCode = newDevice.authCode
        }
        if (!newDevice.authKey.isNullOrEmpty()) {
            device.authKey = newDevice.authKey
        }
        if (!newDevice.bindType.isNullOrEmpty()) {
            device.bindType = newDevice.bindType
        }
        if (!newDevice.btPwd.isNullOrEmpty()) {
            device.btPwd = newDevice.btPwd
        }
        if (!newDevice.deviceBindTime.isNullOrEmpty()) {
            device.deviceBindTime = newDevice.deviceBindTime
        }
        if (!newDevice.deviceCreateTime.isNullOrEmpty()) {
            device.deviceCreateTime = newDevice.deviceCreateTime
        }
        if (!newDevice.deviceStatus.isNullOrEmpty()) {
            device.deviceStatus = newDevice.deviceStatus
        }
        if (!newDevice.invaildTime.isNullOrEmpty()) {
            device.invaildTime = newDevice.invaildTime
        }
        if (!newDevice.lastConnTime.isNullOrEmpty()) {
            device.lastConnTime = newDevice.lastConnTime
        }
        if (!newDevice.lastOfflineTime.isNullOrEmpty()) {
            device.lastOfflineTime = newDevice.lastOfflineTime
        }
        if (!newDevice.locateType.isNullOrEmpty()) {
            device.locateType = newDevice.locateType
        }
        if (!newDevice.logoImage.isNullOrEmpty()) {
            device.logoImage = newDevice.logoImage
        }
        if (!newDevice.networkType.isNullOrEmpty()) {
            device.networkType = newDevice.networkType
        }
        if (!newDevice.ownerUid.isNullOrEmpty()) {
            device.ownerUid = newDevice.ownerUid
        }
        if (!newDevice.phone.isNullOrEmpty()) {
            device.phone = newDevice.phone
        }
        if (!newDevice.productName.isNullOrEmpty()) {
            device.productName = newDevice.productName
        }
        if (!newDevice.protocol.isNullOrEmpty()) {
            device.protocol = newDevice.protocol
        }
        if (!newDevice.shareCode.isNullOrEmpty()) {
            device.shareCode = newDevice.shareCode
        }
        if (!newDevice.signalStrength.isNullOrEmpty()) {
            device.signalStrength = newDevice.signalStrength
        }
        if (!newDevice.sn.isNullOrEmpty()) {
            device.sn = newDevice.sn
        }
        if (!newDevice.uid.isNullOrEmpty()){
            device.uid = newDevice.uid
        }
        if (!newDevice.userName.isNullOrEmpty()) {
            device.userName = newDevice.userName
        }
        if (!newDevice.bindingCode.isNullOrEmpty()) {
            device.bindingCode = newDevice.bindingCode
        }
        if (!newDevice.deviceTag.isNullOrEmpty()) {
            device.deviceTag = newDevice.deviceTag
        }
        if (!newDevice.gdid.isNullOrEmpty()) {
            device.gdid = newDevice.gdid
        }
        if (!newDevice.permCode.isNullOrEmpty()) {
            device.permCode = newDevice.permCode
        }
        // Numeric fields are taken only when greater than zero, so 0 and negative values count as
        // not set. For example, a new port of 0 leaves the target's port unchanged, while 8080
        // replaces it.
        if (newDevice.capabilitiesBitmask > 0) {
            device.capabilitiesBitmask = newDevice.capabilitiesBitmask
        }

        if (newDevice.btLastUseTime > 0) {
            device.btLastUseTime = newDevice.btLastUseTime
        }
        if (newDevice.port > 0) {
            device.port = newDevice.port
        }
        if (newDevice.version > 0) {
            device.version = newDevice.version
        }
        if (newDevice.deviceType > 0) {
            device.deviceType = newDevice.deviceType
        }
        // Object-valued fields are assigned whenever the new value is non-null, without looking at
        // what they contain.
        if (newDevice.extras != null){
            device.extras = newDevice.extras
        }
        if (newDevice.matterMeta != null) {
            device.matterMeta = newDevice.matterMeta
        }
        if (newDevice.matterInfo != null) {
            device.matterInfo = newDevice.matterInfo
        }
    }

    /**
     * 根据设备密钥和产品密钥获取设备信息。
     * 此函数构建一个包含设备密钥和产品密钥的请求参数映射，然后发送一个HTTP GET请求到指定的URL以获取设备信息。
     *
     * @param deviceKey 设备的唯一标识符，用于查询设备信息。
     * @param productKey 产品的唯一标识符，用于查询设备信息。
     * @param callback 用于处理请求结果的回调函数，当请求完成后，此回调将被调用。
     */
    fun getDeviceInfoByDeviceKey(
        deviceKey: String, // 设备的唯一标识符，为空时不加入请求参数。
        productKey: String, // 产品的唯一标识符，为空时不加入请求参数。
        callback: QuecCallback<QuecDeviceModel> // 请求结果的回调函数，用于处理请求成功或失败的情况。
    ) {
        // Query parameters are keyed pk and dk. A blank key is left out rather than sent empty, so
        // an empty deviceKey sends only pk, and two empty keys send a request with no parameters.
        val params: MutableMap<String, String> = HashMap()
        if (!TextUtils.isEmpty(productKey)) {
            params["pk"] = productKey
        }
        if (!TextUtils.isEmpty(deviceKey)) {
            params["dk"] = deviceKey
        }

        val option: QuecRequestOption = QuecRequestOption()
        // The keys travel as URL query parameters on the request option; no request body is sent,
        // which is why the body argument below is null.
        option.urlParams = params

        // The endpoint path is appended to the base binding URL from GlobalConfig. The result
        // comes back through the callback, because this function itself returns nothing.
        QuecHttp.request(
            GlobalConfig.getBaseBindingUrl() + "/enduserapi/deviceInfo",
            RequestMethod.GET,
            QuecDeviceModel::class.java,
            null,
            option,
            callback
        )
    }

}
