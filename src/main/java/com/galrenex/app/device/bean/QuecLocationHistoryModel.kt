/*
 * Carries one device location record: latitude/longitude pairs under bd, gcj and wgs prefixes,
 * hdop and satellite counts, and the locate time held as both String and Long.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecLocationHistoryModel(
  var bdLat: Double? = null,
  var bdLng: Double? = null,
  var deviceKey: String? = null,
  var gcjLat: Double? = null,
  var gcjLng: Double? = null,
  var hdop: Double? = null,
  var locateId: String? = null,
  var locateType: Int? = null,
  var locationTime: String? = null,
  var productKey: String? = null,
  var satellites: Int? = null,
  var tsLocateTime: Long? = null,
  var wgsLat: Double? = null,
  var wgsLng: Double? = null
) : QuecBaseModel
