/*
 * Waits 220 ms, then asks the activity to preload panel core data for the given active devices.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import kotlinx.coroutines.delay

internal class DeviceBackgroundPrep(
    private val activity: DeviceListActivity,
    private val activeDevices: List<Device>
) {
    suspend fun run() {
        delay(220)
        activity.preloadPanelCoreDataForDevices(activeDevices, false)
    }
}
