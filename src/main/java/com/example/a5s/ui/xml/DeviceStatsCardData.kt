/*
 * Holds a device statistics card's title, summary text and three device counts.
 */
package com.example.a5s.ui.xml

data class DeviceStatsCardData(
    val title: String,
    val summary: String,
    val totalCount: Int,
    val onlineCount: Int,
    val statsCapableCount: Int
)
