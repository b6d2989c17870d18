/*
 * Carries one resource code and value recorded for a device, each field a nullable String.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Every parameter defaults to null, so a no-argument construction works.
 */
data class QuecProductTSLResourceInfoModel (
    var createTime: String?=null,
    var deviceId: String?=null,
    var deviceKey: String?=null,
    var resourceCode: String?=null,
    var resourceValce: String?=null
) : QuecBaseModel
