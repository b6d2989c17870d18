package com.example.a5s.ai.model

/** A device offered in the chat's device-choice bubble. */
data class DeviceStatOption(
    val stableId: String,
    val deviceName: String
)
