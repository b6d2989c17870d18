/*
 * Sends one data string to a batch of devices in a single POST. A map body holds the data, device
 * list and type, plus optional extra settings. The parsed QuecBatchControlModel is returned
 * through the callback.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.QuecBatchControlDeviceModel
import com.galrenex.app.device.bean.QuecBatchControlExtraModel
import com.galrenex.app.device.bean.QuecBatchControlModel
import com.galrenex.app.device.constant.HttpUrl
import com.galrenex.app.quecnetwork.http.RequestMethod
import com.galrenex.app.quecnetwork.v2.QuecHttp
import com.galrenex.basic.common.entity.QuecCallback

object QuecDeviceControlService : IQuecDeviceControlService {

    override fun sendDataToDevicesByHttp(
        data: String,
        deviceList: List<QuecBatchControlDeviceModel>,
        type: Int,
        extraData: QuecBatchControlExtraModel?,
        callback: QuecCallback<QuecBatchControlModel>
    ) {
        val map = hashMapOf<String, Any>()
        map["data"] = data
        map["deviceList"] = deviceList
        map["type"] = type
        // Optional fields are only sent when set to a positive value
        extraData?.apply {
            // For example, cacheTime 0 is left out and cacheTime 60 is sent; a null extraData
            // sends only data, deviceList and type.
            if (dataFormat > 0) {
                map["dataFormat"] = dataFormat
            }
            if (cacheTime > 0) {
                map["cacheTime"] = cacheTime
            }
            if (isCache > 0) {
                map["isCache"] = isCache
            }
            if (isCover > 0) {
                map["isCover"] = isCover
            }
        }

        // The map itself is the request body, with no extra request option.
        QuecHttp.request(
            HttpUrl.getBatchControlDevice(),
            RequestMethod.POST,
            QuecBatchControlModel::class.java,
            map,
            null,
            callback
        )
    }

}
