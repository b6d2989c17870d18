/*
 * Serializable condition: a device property compared against an expected value. It can nest
 * further conditions of the same type in extraConditions, and every field has a default.
 */
package com.example.a5s.automation

import java.io.Serializable

data class DeviceStatusCondition(
    val device: DeviceInfo? = null,
    val property: DevicePropertyMeta? = null,
    val operator: ComparisonOperator? = null,
    val expectedValue: PropertyValue? = null,
    val extraConditions: List<DeviceStatusCondition> = emptyList()
) : Serializable
