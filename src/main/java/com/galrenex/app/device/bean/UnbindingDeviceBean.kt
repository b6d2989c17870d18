/*
 * Mutable, serializable holder of optional strings and an isInit flag; every field starts null or
 * false until assigned.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

class UnbindingDeviceBean : QuecBaseModel, Serializable {
    var pk: String? = null
    var dk: String? = null
    var shareCode: String? = null
    var gdid: String? = null
    var isInit= false
    var random: String? = null
    var pureBtResetCredentials: String? = null
}
