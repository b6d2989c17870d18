/*
 * Statistics screen state: a title, Wi-Fi and BLE status each with a show flag and a connected
 * flag, and ordered sections.
 */
package com.example.a5s.ui.main

data class V3000StatisticsUiState(
    val title: String = "Statistics",
    val showWifiStatus: Boolean = false,
    val wifiConnected: Boolean = false,
    val showBleStatus: Boolean = false,
    val bleConnected: Boolean = false,
    val sections: List<V3000StatsSection> = emptyList()
)
