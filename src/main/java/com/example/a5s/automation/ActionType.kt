package com.example.a5s.automation

import java.io.Serializable

/**
 * 动作类型枚举
 */
enum class ActionType : Serializable {
    /**
     * Enum serialization stores constant names, so renaming one breaks previously serialized
     * actions.
     */
    DEVICE_SWITCH,      // 设备开关
    DEVICE_PROPERTY,    // 设备属性
    GROUP_PROPERTY,     // 组属性
    SCENE,              // 场景
    DELAY               // 延时
}
