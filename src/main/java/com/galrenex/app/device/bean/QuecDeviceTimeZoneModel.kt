/*
 * Pairs a time zone value with its identifier, both nullable and unset by default.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecDeviceTimeZoneModel(
    var timeZone: String? = null,
    var timeZoneId: String? = null
) : QuecBaseModel
