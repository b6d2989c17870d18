/*
 * Carries chart data for one property code: x-axis labels, Long x-axis values and untyped y
 * values.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Nothing here checks that the three lists have equal lengths.
 */
data class QuecPropertyChartListModel (
    var propertyCode: String?=null,
    var xaxisData: List<String>?=null,
    var xaxisDataTs: List<Long>?=null,
    var yaxisData: List<Any>?=null
) : QuecBaseModel
