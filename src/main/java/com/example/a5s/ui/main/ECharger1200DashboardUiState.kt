/*
 * Immutable snapshot of everything the E-Charger-1200 dashboard displays. Its defaults describe a
 * screen with no device data yet: "--V" voltage text, null host voltage and tier, idle battery
 * status, no markers and no quick settings. As a data class, it can be changed field by field with
 * copy(), which gives a new state each time.
 */
package com.example.a5s.ui.main

/**
 * batteryProgress defaults to 0f while batteryProgressAvailable is false, so a zero progress alone
 * does not tell an empty battery from missing data.
 */
data class ECharger1200DashboardUiState(
    val title: String = "E-Charger-1200",
    val showWifiStatus: Boolean = false,
    val wifiConnected: Boolean = false,
    val showBleStatus: Boolean = false,
    val bleConnected: Boolean = false,
    val input: ECharger1200MetricUiState = ECharger1200MetricUiState(),
    val output: ECharger1200MetricUiState = ECharger1200MetricUiState(),
    val hostVoltageText: String = "--V",
    val hostVoltage: Double? = null,
    val batteryProgress: Float = 0f,
    val batteryProgressAvailable: Boolean = false,
    val voltageTier: ECharger1200VoltageTier? = null,
    val batteryStatus: ECharger1200BatteryStatus = ECharger1200BatteryStatus.Idle,
    val inputFlowActive: Boolean = false,
    val outputFlowActive: Boolean = false,
    val chargeCutoffMarker: ECharger1200MarkerUiState? = null,
    val dischargeStartMarker: ECharger1200MarkerUiState? = null,
    val dcOutputEnabled: Boolean = false,
    val dcOutputStateConfirmed: Boolean = true,
    val showOutputPowerWarning: Boolean = false,
    val quickSettings: List<SettingsItem> = emptyList()
)
