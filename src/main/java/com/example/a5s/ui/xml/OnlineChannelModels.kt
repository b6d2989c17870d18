/*
 * Converts a device snapshot into channel device models in order, dropping each device whose
 * conversion returns null.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import com.galrenex.basic.common.entity.QuecDeviceModel

internal suspend fun onlineChannelModels(
    activity: DeviceListActivity,
    devicesSnapshot: List<Device>
): List<QuecDeviceModel> = devicesSnapshot.mapNotNull { activity.toChannelDeviceModel(it) }
