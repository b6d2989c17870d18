package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Device sorting parameters
 */
data class QuecSortDeviceEnterModel(
    /**
     * Room ID
     */
    var frid: String? = null,
    /**
     * Device sorting
     */
     var roomSort: Int = 0
): QuecBaseModel
