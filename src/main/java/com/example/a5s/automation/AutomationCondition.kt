package com.example.a5s.automation

import java.io.Serializable

/**
 * 自动化条件
 */
data class AutomationCondition(
    val id: String,
    val sort: Int,
    val type: ConditionType,

    val timeCondition: TimeCondition? = null,
    val deviceStatusCondition: DeviceStatusCondition? = null
) : Serializable
