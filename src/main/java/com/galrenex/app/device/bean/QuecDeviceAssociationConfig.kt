/*
 * Describes a master and slave device association for a product, naming the item code on each
 * side.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * slaveDeviceLimit defaults to 0 and slaveProductKey to null.
 */
data class QuecDeviceAssociationConfig(
    var productKey: String? = null,
    var masterItemCode: String? = null,
    var slaveItemCode: String? = null,
    var slaveDeviceLimit: Int = 0,
    var slaveProductKey: List<String>? = null
) : QuecBaseModel
