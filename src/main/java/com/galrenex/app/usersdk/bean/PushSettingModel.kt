/*
 * Describes push notification preferences for three categories, device, smart and system, each
 * with an on/off flag and its own set of channel choices.
 */
package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

@Deprecated(message = "已废弃，请使用QuecPushSettingModel", replaceWith = ReplaceWith("QuecPushSettingModel"))
data class PushSettingModel(
    var deviceNotify: Boolean = false,
    var smartNotify: Boolean = false,
    var systemNotify: Boolean = false,
    var device: PushSettingItemModel = PushSettingItemModel(),
    var smart: PushSettingItemModel = PushSettingItemModel(),
    var system: PushSettingItemModel = PushSettingItemModel()
) : QuecBaseModel {
    /**
     * Channel flags for one category; by default only app delivery is on, while SMS and voice are
     * off.
     */
    data class PushSettingItemModel(
        var app: Boolean = true,
        var sms: Boolean = false,
        var voice: Boolean = false
    ) : QuecBaseModel, Serializable
}
