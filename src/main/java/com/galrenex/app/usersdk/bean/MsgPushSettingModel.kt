/*
 * Carries a user's push setting as a raw JSON string and turns it on demand into the deprecated
 * PushSettingModel through Gson.
 */
package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel
import com.galrenex.basic.common.utils.QuecGsonUtil

data class MsgPushSettingModel(
    val msgUserTypeDataId: String,
    val uid: String,
    val recvMsgPushType: String,
    var msgPushSetting: String?): QuecBaseModel {
    /**
     * msgPushSetting 为空时返回 null
     */
    fun getPushSettingModel(): PushSettingModel? {
        // Parsing runs again on every call, so the result always follows the current
        // msgPushSetting string.
        return if (msgPushSetting.isNullOrEmpty()) null else QuecGsonUtil.gsonToBean(msgPushSetting, PushSettingModel::class.java)
    }
}
