/*
 * Two usages, each carrying the fixed Int held in sdkValue.
 */
package com.example.a5s.automation

import java.io.Serializable

enum class AutomationPropertyUsage(val sdkValue: Int) : Serializable {
    CONDITION(1),
    ACTION(2)
}
