/*
 * Chooses the model used for a recovery reconnect.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import com.galrenex.basic.common.entity.QuecDeviceModel

// 有最新设备时优先转成 SDK 模型；没有或转换不出时复制失败时的模型快照。
internal suspend fun DeviceListActivity.resolveRefreshedModel(
    latestDevice: Device?,
    failedModel: QuecDeviceModel,
): QuecDeviceModel? {
    return latestDevice?.let { toChannelDeviceModel(it) }
        ?: runCatching {
            // The JSON round trip produces a separate copy rather than the failed instance itself,
            // and if it throws, the result is null.
            gson.fromJson(gson.toJson(failedModel), QuecDeviceModel::class.java)
        }.getOrNull()
}
