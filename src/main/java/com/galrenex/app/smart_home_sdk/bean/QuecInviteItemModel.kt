package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Family invitation
 */
data class QuecInviteItemModel(

    /**
     * Family ID
     */
    val fid: String,

    /**
     * Family Name
     */
    var familyName: String? = null,

    /**
     * Family location
     */
    var familyLocation: String? = null,

    /**
     * Family coordinates
     */
    var familyCoordinates: String? = null,

    /**
     * Invitation time
     */
    var addTime: String? = null,
    var addTimeTs: Long = 0,

    /**
     * Invitation expiration time
     */
    var invalidTime: String? = null
) : QuecBaseModel
