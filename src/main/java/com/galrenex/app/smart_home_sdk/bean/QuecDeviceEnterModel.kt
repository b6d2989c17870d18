/*
 * Holds a dk and pk pair, both nullable and defaulting to null.
 */
package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecDeviceEnterModel(
    var dk: String?=null,
    var pk: String?=null,
) : QuecBaseModel
