package com.galrenex.app.smart_home_sdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel

/**
 * Family member invitation parameters
 */
data class QuecInviteFamilyMemberParamModel(
    /* Family ID */
    var fid: String? = null,
    /* Family role */
    var memberRole: String? = null,
    /* Invite nickname */
    var memberName: String? = null,
    /* Invalid time */
    var invalidTime: Long? = null,
    /* Invite mobile phone number */
    var phone: String? = null,
    /* Invite email */
    var email: String? = null,
    /* Family member UID */
    var memberUid: String? = null
) : QuecBaseModel
