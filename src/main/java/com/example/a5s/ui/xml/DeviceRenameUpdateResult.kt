/*
 * Carries the resulting device list and whether any device matched the rename.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device

internal data class DeviceRenameUpdateResult(
    val devices: List<Device>,
    val handled: Boolean
)
