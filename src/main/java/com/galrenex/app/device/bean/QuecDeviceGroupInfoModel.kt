/*
 * Holds device group details as nullable strings, plus a Long addTimeTs and an Int deviceGroupType
 * that both default to zero.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Every parameter has a default, so an instance can be built with no arguments.
 */
data class QuecDeviceGroupInfoModel(
    var name: String? = null,
    var address: String? = null,
    var contactPhoneList: String? = null,
    var coordinate: String? = null,
    var coordinateSystem: String? = null,
    var description: String? = null,
    var manager: String? = null,
    var managerType: String? = null,
    var parentId: String? = null,
    var extend: String? = null,
    var dgid: String? = null,
    var owner: String? = null,
    var addTime: String? = null,
    var addTimeTs: Long = 0,
    var deviceGroupType: Int = 0,
    var shareCode: String? = null
) : QuecBaseModel
