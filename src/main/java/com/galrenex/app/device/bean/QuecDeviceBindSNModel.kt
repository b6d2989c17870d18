/*
 * Holds optional auth key, dk, pk and module type strings, each defaulting to null.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecDeviceBindSNModel(
    var authKey:String? = null,
    var dk:String? = null,
    var pk:String? = null,
    var moduleType:String? = null
):QuecBaseModel
