/*
 * Describes a product; only productKey is required, non-null and has no default.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecProductModel(
  var appPanelPath: String? = null,
  var logoImage: String? = null,
  var name: String? = null,
  var productKey: String
) : QuecBaseModel
