/*
 * Holds one immutable snapshot of what the V3000 dashboard shows, with defaults for a device that
 * has reported nothing yet; as a data class, it compares by value and is changed by making copies.
 */
package com.example.a5s.ui.main

/**
 * Some readings come with a placeholder or flag beside them, so an unset reading differs from a
 * real zero: the voltage is null while its text reads "--V", and progress is 0f with
 * batteryProgressAvailable false.
 */
data class V3000DashboardUiState(
    val title: String = "V3000",
    val showWifiStatus: Boolean = false,
    val wifiConnected: Boolean = false,
    val showBleStatus: Boolean = false,
    val bleConnected: Boolean = false,
    val dcInput: V3000MetricUiState = V3000MetricUiState(),
    val acInput: V3000MetricUiState = V3000MetricUiState(),
    val acOutput: V3000MetricUiState = V3000MetricUiState(),
    val hostVoltageText: String = "--V",
    val hostVoltage: Double? = null,
    val batteryProgress: Float = 0f,
    val batteryProgressAvailable: Boolean = false,
    val voltageTier: ECharger1200VoltageTier? = null,
    val batteryStatus: ECharger1200BatteryStatus = ECharger1200BatteryStatus.Idle,
    val dcInputFlowActive: Boolean = false,
    val acInputFlowActive: Boolean = false,
    val acOutputFlowActive: Boolean = false,
    val chargeCutoffMarker: ECharger1200MarkerUiState? = null,
    val dischargeLimitMarker: ECharger1200MarkerUiState? = null,
    val acOutputEnabled: Boolean = false,
    val acOutputStateConfirmed: Boolean = true,
    val quickSettings: List<SettingsItem> = emptyList()
)
