/*
 * Groups result entries into a success list and a failure list, both nullable and null by default.
 */
package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecFamilyAddDeviceModel(
    var successList: List<QuecFamilyAddDeviceListModel>? = null,
    var failureList: List<QuecFamilyAddDeviceListModel>? = null,
) : QuecBaseModel {
    /**
     * Shared element type of both lists, where every field defaults to null.
     */
    data class QuecFamilyAddDeviceListModel(
        var oldFrid: String? = null,
        var newFrid: String? = null,
        var pk: String? = null,
        var dk: String? = null,
        var code: Int? = null,
        var msg: String? = null,
    ) : QuecBaseModel
}
