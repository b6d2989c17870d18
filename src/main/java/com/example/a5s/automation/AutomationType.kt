/*
 * Each schedule type carries the string used for the API and a label for display.
 */
package com.example.a5s.automation

enum class AutomationType(val apiValue: String, val label: String) {
    ONCE("once", "Run once"),
    DAY_REPEAT("day-repeat", "Every day"),
    CUSTOM_REPEAT("custom-repeat", "Custom repeat"),
    DELAY("delay", "Delay")
}
