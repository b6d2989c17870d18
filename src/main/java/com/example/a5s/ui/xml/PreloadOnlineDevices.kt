/*
 * Forwards online devices to the activity's batched panel core-data preload, always allowing the
 * Wi-Fi online control probe and passing source and refreshed states unchanged.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device

internal suspend fun preloadOnlineDevices(
    activity: DeviceListActivity,
    onlineDevices: List<Device>,
    source: String,
    refreshedStates: Map<String, Int>
) {
    activity.preloadPanelCoreDataForDevicesBatched(
        devices = onlineDevices,
        source = source,
        allowWifiOnlineControlProbe = true,
        refreshedStates = refreshedStates
    )
}
