/*
 * Holds push notification settings: three on/off flags, plus one per-channel item each for device,
 * smart and system notices. Every field has a default, so a no-argument instance is valid.
 */
package com.galrenex.app.usersdk.bean

import com.galrenex.basic.common.entity.QuecBaseModel
import java.io.Serializable

data class QuecPushSettingModel(

    var deviceNotify: Boolean = false,

    var smartNotify: Boolean = false,

    var systemNotify: Boolean = false,

    var device: PushSettingItemModel = PushSettingItemModel(),

    var smart: PushSettingItemModel = PushSettingItemModel(),

    var system: PushSettingItemModel = PushSettingItemModel(),

    ) : QuecBaseModel {
    /**
     * Holds the per-channel switches for one notice type. By default only the app channel is on,
     * and sms and voice are off.
     */
    data class PushSettingItemModel(

        var app: Boolean = true,

        var sms: Boolean = false,

        var voice: Boolean = false,

        ) : QuecBaseModel, Serializable

}
