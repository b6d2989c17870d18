/*
 * Holds the product and device keys of one device and of its gateway; every field is nullable and
 * starts as null.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecBatchControlDeviceModel(var productKey: String? = null, var deviceKey: String? = null, var gatewayDeviceKey: String? = null, var gatewayProductKey: String? = null) :
    QuecBaseModel
