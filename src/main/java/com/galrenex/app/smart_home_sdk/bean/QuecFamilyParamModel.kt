/*
 * Carries one family's ID, name, address, coordinates and room names; every field is mutable,
 * nullable and defaults to null, so any subset may be set.
 */
package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

data class QuecFamilyParamModel(
    /**
     * 家庭的唯一类型标识ID
     */
    var fid: String? = null,
    /**
     * 家庭名称
     */
    var familyName: String? = null,
    /**
     * 家庭地址
     */
    var familyLocation: String? = null,
    /**
     * 家庭坐标地址
     */
    var familyCoordinates: String? = null,
    /**
     * 家庭房间列表
     */
    var familyRoomList: List<String?>? = null
) :QuecBaseModel
