/*
 * Holds, as one immutable value, what the main dashboard shows: title, update and connection text,
 * Wi-Fi and BLE status flags, battery figures, power text and flags for DC and AC inputs and
 * outputs, LED settings, optional totals and a list of rows. Every property has a default, so a
 * bare constructor call yields a full state, and changes are made by copying.
 */
package com.example.a5s.ui.main

/**
 * As a data class of vals, two states with equal fields compare equal, and copy() returns a new
 * state while the old one stays unchanged.
 */
data class DashboardUiState(
    val title: String = "F5000LFP",
    val lastUpdateText: String = MAIN_UI_PLACEHOLDER,
    val connectionText: String = "Offline",
    val isOnline: Boolean = false,
    val showWifiStatus: Boolean = false,
    val wifiConnected: Boolean = false,
    val showBleStatus: Boolean = false,
    val bleConnected: Boolean = false,
    val batteryPercent: Int = 78,
    val batteryAvailable: Boolean = true,
    val remainTimeText: String = "5h10min",
    val pvDcText: String = MAIN_UI_PLACEHOLDER,
    val acInText: String = "1600w",
    val dcOutText: String = MAIN_UI_PLACEHOLDER,
    val acOutText: String = "1600w",
    val dcInputActive: Boolean = false,
    val acInputActive: Boolean = false,
    val dcOutputActive: Boolean = true,
    val acOutputActive: Boolean = false,
    val dcOutputEnabled: Boolean = true,
    val acOutputEnabled: Boolean = false,
    val dcOutputStateConfirmed: Boolean = true,
    val acOutputStateConfirmed: Boolean = true,
    val ledEnabled: Boolean = true,
    val ledMode: DashboardLedMode = DashboardLedMode.Fifty,
    val ledControlAvailable: Boolean = true,
    val ledModeAvailable: Boolean = true,
    val pvDcAvailable: Boolean = true,
    val acInputAvailable: Boolean = true,
    val dcOutputAvailable: Boolean = true,
    val acOutputAvailable: Boolean = true,
    val showTotalPower: Boolean = false,
    val totalInputText: String = MAIN_UI_PLACEHOLDER,
    val totalOutputText: String = MAIN_UI_PLACEHOLDER,
    val rows: List<DashboardRowItem> = emptyList()
)
