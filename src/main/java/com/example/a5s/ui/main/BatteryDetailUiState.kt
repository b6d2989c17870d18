package com.example.a5s.ui.main

// 电池详情页面使用的数据模型
data class BatteryDetailUiState(
    val screenTitle: String,
    val deviceName: String,
    val chargeTimeLabel: String,
    val chargeTimeText: String,
    val dischargeTimeLabel: String,
    val dischargeTimeText: String,
    val hostBattery: BatteryPackUiState,
    val extraBatteries: List<BatteryPackUiState> = emptyList(),
)
