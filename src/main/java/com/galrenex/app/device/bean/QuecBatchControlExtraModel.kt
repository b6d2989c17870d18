/*
 * Carries five integer settings for a batch control request, each defaulting to zero.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecBatchControlExtraModel(var cacheTime: Int = 0, var dataFormat: Int = 0, var isCache: Int = 0, var isCover: Int = 0, var qos: Int = 0) : QuecBaseModel
