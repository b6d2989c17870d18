/*
 * Carries product name, optional logo, integer binding mode and a non-null auth key.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecDeviceBindNearModel(
    var productName: String,
    var productLogo: String?,
    var bindingMode: Int,
    var authKey:String):QuecBaseModel
