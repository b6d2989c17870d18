package com.example.a5s.ui.main

// 单个电池包显示用的数据模型
data class BatteryPackUiState(
    val title: String,
    val percent: Int? = null,
    val statusText: String = MAIN_UI_PLACEHOLDER,
    val voltageText: String = MAIN_UI_PLACEHOLDER,
    val currentText: String = MAIN_UI_PLACEHOLDER,
    val temperatureText: String = MAIN_UI_PLACEHOLDER,
    val isCharging: Boolean = false,
)
