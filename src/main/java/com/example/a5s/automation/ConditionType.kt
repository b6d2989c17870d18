/*
 * Kinds of condition: a time check or a device status check.
 */
package com.example.a5s.automation

import java.io.Serializable

enum class ConditionType : Serializable {
    TIME,
    DEVICE_STATUS
}
