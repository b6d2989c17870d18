/*
 * Marks whether the shown power reading is charging or discharging.
 */
package com.example.a5s.ui.main

enum class Wb12200PowerAccent {
    Charging,
    Discharging
}
