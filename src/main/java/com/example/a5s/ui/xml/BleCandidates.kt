/*
 * Selects from a snapshot of channel-to-device entries the devices whose channel model has the BLE
 * channel type, and pairs each model with its channel id.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import com.galrenex.basic.common.entity.QuecDeviceModel

internal class BleCandidates(
    private val entriesSnapshot: List<Map.Entry<String, Device>>,
    private val activity: DeviceListActivity
) {
    fun collect(): List<Pair<String, QuecDeviceModel>> =
        entriesSnapshot.mapNotNull { (channelId, device) ->
            if (channelId.isBlank()) return@mapNotNull null
            val model = activity.toChannelDeviceModel(device) ?: return@mapNotNull null
            if (model.channelType != DeviceConnectionPolicy.BLE_CHANNEL_TYPE) {
                return@mapNotNull null
            }
            channelId to model
        }
}
