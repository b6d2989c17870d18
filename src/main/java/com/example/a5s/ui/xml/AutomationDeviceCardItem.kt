/*
 * Serializable value that pairs a device with the display name, online and shared flags and room
 * label shown for it.
 */
package com.example.a5s.ui.xml

import com.example.a5s.automation.DeviceInfo

import java.io.Serializable

data class AutomationDeviceCardItem(
    val device: DeviceInfo,
    val displayName: String,
    val online: Boolean,
    val shared: Boolean,
    val roomLabel: String,
) : Serializable
