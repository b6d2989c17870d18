/*
 * Four battery states; their declaration order sets each value's ordinal.
 */
package com.example.a5s.ui.main

enum class ECharger1200BatteryStatus {
    Charging,
    Discharging,
    Protection,
    Idle,
}
