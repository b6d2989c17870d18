/*
 * Groups batch control results into success and fail lists.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecBatchControlModel(var successList: List<QuecBatchControlResultModel>? = null, var failList: List<QuecBatchControlResultModel>? = null) : QuecBaseModel {

    /**
     * Pairs one device's keys with an optional ticket and message.
     */
    data class QuecBatchControlResultModel(var data: QuecBatchControlDeviceModel? = null, var ticket: String? = null, var msg: String? = null) : QuecBaseModel
}
