/*
 * Captures one device with its source tag and force flag, so that its manual panel preload can run
 * later as a suspend call.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device

/** 单设备手动面板预热。 */
internal class ManualPanelPreloadTask(
    private val activity: DeviceListActivity,
    private val device: Device,
    private val source: String,
    private val force: Boolean
) {
    suspend operator fun invoke(): DeviceListActivity.ManualRefreshPreloadResult =
        activity.requestManualPanelCoreData(device, source, force)
}
