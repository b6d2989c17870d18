/*
 * Holds one immutable snapshot of what the WB12200 dashboard shows: status visibility and
 * connection flags, battery level, and readings already formatted as text.
 */
package com.example.a5s.ui.main

/**
 * As a data class, an updated state comes from copy(), and a no-argument instance shows the
 * defaults below.
 */
data class Wb12200DashboardUiState(
    val title: String = "WB12200",
    val showWifiStatus: Boolean = false,
    val wifiConnected: Boolean = false,
    val showBleStatus: Boolean = false,
    val bleConnected: Boolean = false,
    val batteryPercent: Int = 78,
    val batteryAvailable: Boolean = true,
    val remainTimeText: String = "5h10min",
    val ringCharging: Boolean = false,
    val showChargingIcon: Boolean = false,
    val animateChargeFlow: Boolean = false,
    val powerLabel: String = MAIN_UI_PLACEHOLDER,
    val powerText: String = "1600w",
    val powerAccent: Wb12200PowerAccent = Wb12200PowerAccent.Discharging,
    val voltageText: String = "13.8V",
    val currentText: String = "-13A",
    val temperatureText: String = "25°C"
)
