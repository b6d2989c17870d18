package com.example.a5s.quec

import com.galrenex.app.usersdk.bean.QuecPushSettingModel

/**
 * Converts SDK push settings into domain settings, copying the three notify flags and mapping each
 * category's channels.
 */
private fun QuecPushSettingModel.toDomain(): MessagePushSettings {
    return MessagePushSettings(
        deviceNotify = deviceNotify,
        smartNotify = smartNotify,
        systemNotify = systemNotify,
        device = device.toDomain(),
        smart = smart.toDomain(),
        system = system.toDomain()
    )
}

private fun QuecPushSettingModel.PushSettingItemModel.toDomain(): MessagePushChannels {
    return MessagePushChannels(
        app = app,
        sms = sms,
        voice = voice
    )
}

/**
 * Inverse of the SDK-to-domain mapping; each field maps back unchanged, so the round trip keeps
 * every value.
 */
private fun MessagePushSettings.toSdkModel(): QuecPushSettingModel {
    return QuecPushSettingModel(
        deviceNotify = deviceNotify,
        smartNotify = smartNotify,
        systemNotify = systemNotify,
        device = device.toSdkModel(),
        smart = smart.toSdkModel(),
        system = system.toSdkModel()
    )
}

/**
 * Channel flags app, sms and voice are copied one to one into the SDK item model.
 */
private fun MessagePushChannels.toSdkModel(): QuecPushSettingModel.PushSettingItemModel {
    return QuecPushSettingModel.PushSettingItemModel(
        app = app,
        sms = sms,
        voice = voice
    )
}
