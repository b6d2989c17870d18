/*
 * Groups device info items under one titled section.
 */
package com.example.a5s.ui.main

data class DeviceInfoSection(
    val title: String,
    val items: List<DeviceInfoItem>
)
