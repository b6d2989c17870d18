package com.example.a5s.automation

import java.io.Serializable

/**
 * 轻量级设备信息。
 */
data class DeviceInfo(
    val productKey: String,
    val deviceKey: String,
    val deviceName: String,
    val roomName: String? = null,
    val iconUrl: String? = null,
    val online: Boolean = false,
    val timeZoneId: String? = null
) : Serializable
