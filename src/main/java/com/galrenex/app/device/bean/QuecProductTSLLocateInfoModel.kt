/*
 * Carries one device location record as a mutable data class whose fields are all nullable Strings
 * defaulting to null, so any subset may be filled.
 */
package com.galrenex.app.device.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * The latitude/longitude pairs are separate independent fields; nothing here converts between them
 * or keeps them consistent.
 */
data class QuecProductTSLLocateInfoModel(
    var createTime: String?=null,
    var deviceKey: String?=null,
    var hdop: String?=null,
    var lat: String?=null,
    var lng: String?=null,
    var latType: String?=null,
    var lngType: String?=null,
    var locateRaw: String?=null,
    var locateStatus: String?=null,
    var locateTime: String?=null,
    var locateType: String?=null,
    var productKey: String?=null,
    var satellites: String?=null,

    var bdLat: String?=null,
    var bdLng: String?=null,
    var gcjLat: String?=null,
    var gcjLng: String?=null,
    var wgsLat: String?=null,
    var wgsLng: String?=null
) : QuecBaseModel
