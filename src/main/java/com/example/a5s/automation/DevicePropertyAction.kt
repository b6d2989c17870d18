package com.example.a5s.automation

import java.io.Serializable

/**
 * 设备 + 属性 + 目标值 动作结构。
 */
data class DevicePropertyAction(
    val targetDevice:DeviceInfo? = null,
    val property: DevicePropertyMeta? = null, // 选中的设备属性
    val targetValue: PropertyValue? = null // 目标值
):Serializable
