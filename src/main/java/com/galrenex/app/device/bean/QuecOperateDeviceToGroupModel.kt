/*
 * Holds the result of a device-to-group operation: a success list of pk/dk pairs and a fail list,
 * each failure pairing its pk/dk with a message; all fields may be null.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecOperateDeviceToGroupModel(
  var successList: MutableList<QuecOperateDeviceToGroupRstModel>? = null,
  var failList: MutableList<QuecOperateDeviceToGroupFailRstModel>? = null
) : QuecBaseModel {
  data class QuecOperateDeviceToGroupFailRstModel(
    var data: QuecOperateDeviceToGroupRstModel? = null,
    var msg: String? = null
  ) : QuecBaseModel

  data class QuecOperateDeviceToGroupRstModel(
    var pk: String? = null,
    var dk: String? = null
  ) : QuecBaseModel
}
