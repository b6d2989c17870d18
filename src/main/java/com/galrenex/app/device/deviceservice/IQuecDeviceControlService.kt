/*
 * Public contract for sending one data string to a batch of devices over HTTP. The
 * QuecBatchControlModel outcome comes back through the callback rather than a return value, and
 * extraData may be null.
 */
package com.galrenex.app.device.deviceservice

import com.galrenex.app.device.bean.QuecBatchControlDeviceModel
import com.galrenex.app.device.bean.QuecBatchControlExtraModel
import com.galrenex.app.device.bean.QuecBatchControlModel
import com.galrenex.basic.common.entity.QuecCallback

interface IQuecDeviceControlService {

    fun sendDataToDevicesByHttp(
        data: String,
        deviceList: List<QuecBatchControlDeviceModel>,
        type: Int,
        extraData: QuecBatchControlExtraModel?,
        callback: QuecCallback<QuecBatchControlModel>
    )


}
