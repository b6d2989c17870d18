/*
 * Immutable data class holding the dashboard's display values: title, Wi-Fi and BLE status,
 * battery level and remaining time, and the text and active flag of the PV and USB inputs and the
 * DC and USB outputs. Changes are made by building a new instance, for example with copy().
 */
package com.example.a5s.ui.main

/**
 * Every field has a default, so Fd300LfpDashboardUiState() is a complete starting state. Text
 * fields start at MAIN_UI_PLACEHOLDER, flags at false and the battery at 0, but both output
 * StateConfirmed flags start at true.
 */
data class Fd300LfpDashboardUiState(
    val title: String = "FD300LFP",
    val showWifiStatus: Boolean = false,
    val wifiConnected: Boolean = false,
    val showBleStatus: Boolean = false,
    val bleConnected: Boolean = false,
    val batteryPercent: Int = 0,
    val batteryAvailable: Boolean = false,
    val remainTimeText: String = MAIN_UI_PLACEHOLDER,
    val ringCharging: Boolean = false,
    val showChargingIcon: Boolean = false,
    val pvInputText: String = MAIN_UI_PLACEHOLDER,
    val pvInputActive: Boolean = false,
    val usbInputText: String = MAIN_UI_PLACEHOLDER,
    val usbInputActive: Boolean = false,
    val dcOutputText: String = MAIN_UI_PLACEHOLDER,
    val dcOutputActive: Boolean = false,
    val usbOutputText: String = MAIN_UI_PLACEHOLDER,
    val usbOutputActive: Boolean = false,
    val dcOutputEnabled: Boolean = false,
    val dcOutputStateConfirmed: Boolean = true,
    val usbOutputEnabled: Boolean = false,
    val usbOutputStateConfirmed: Boolean = true
)
