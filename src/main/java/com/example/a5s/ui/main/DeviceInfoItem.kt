package com.example.a5s.ui.main

/** One label/value line of the device info screen. */
data class DeviceInfoItem(
    val label: String,
    val value: String
)
