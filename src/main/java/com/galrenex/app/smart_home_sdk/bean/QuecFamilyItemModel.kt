package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

/**
 * 家庭item
 */
data class QuecFamilyItemModel(
    var fid: String? = null,
    var familyName: String? = null,
    var familyLocation: String? = null,
    var familyCoordinates: String? = null,
    var addTime: String? = null,
    var addTimeTs: Long = 0,
    // 是否是当前用户家, 0,是当前用户家
    var memberRole: Int = 0,
    // 是否是未接受邀请家
    var waitingJoin: Boolean
) : QuecBaseModel, Serializable
