package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * * Input parameters to set device information
 */
data class QuecSetDeviceInfoModel(
    /* Family ID */
    var fid: String? = null,
    /* Sub-device information */
    var dk: String? = null,
    var pk: String? = null,
    /* Device name */
    var deviceName: String? = null,
    /* Whether to use common devices */
    var isCommonUsed: Boolean = false,
    /* Device Type */
    var type: Int = 0,
    /* old room ID*/
    var oldFrid: String? = null,
    /* new room ID*/
    var newFrid: String? = null,
    /* shareCode */
    var shareCode:String? = null
) : QuecBaseModel
