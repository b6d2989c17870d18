/*
 * Pairs an id and a display title with a repository device reference.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.QuecDeviceStatisticsRepository

internal data class DeviceStatisticsDeviceChip(
    val id: String,
    val title: String,
    val source: QuecDeviceStatisticsRepository.DeviceRef
)
