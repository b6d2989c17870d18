/*
 * Groups batch unbind results into success and fail lists of per-device entries.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecBatchUnbindModel(var successList: List<QuecBatchUnbindDeviceModel>? = null, var failList: List<QuecBatchUnbindDeviceModel>? = null) : QuecBaseModel {

    /**
     * bindingSum has no default, so every construction must pass it; code defaults to zero.
     */
    data class QuecBatchUnbindDeviceModel(var pk: String? = null, var dk: String? = null, var gdid: String? = null, var shareCode: String? = null, var bindingSum: Int, var code: Int = 0, var msg: String? = null) :
        QuecBaseModel
}
