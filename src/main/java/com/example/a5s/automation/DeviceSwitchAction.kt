/*
 * Serializable action that switches a target device on or off, defaulting to on.
 */
package com.example.a5s.automation

import java.io.Serializable

data class DeviceSwitchAction(
    val targetDevice: DeviceInfo? = null,
    val turnOn: Boolean = true,
    val switchProperty: DevicePropertyMeta? = null
) : Serializable
