package com.example.a5s.iot.model

/**
 * Device status update.
 */
data class DeviceStatusUpdate(
    val deviceId: String,
    val online: Boolean? = null,
    val params: Map<String, Any>? = null,
)
