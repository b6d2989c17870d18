package com.example.a5s.ui.xml

import com.example.a5s.automation.DeviceInfo

/**
 * 设备选择状态对象。
 *
 * 功能：用于设备选择页面的 UI 状态渲染。
 * 输入值：由选择页 ViewModel 输出。
 * 输出值：加载状态、展示列表、已选设备和错误信息。
 */
data class AutomationDeviceSelectionUiState(
    val loading: Boolean = false,
    val items: List<AutomationDeviceCardItem> = emptyList(),
    val selectedDevices: List<DeviceInfo> = emptyList(),
    val errorMessage: String = ""
)
