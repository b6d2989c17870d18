/*
 * Lists the two temperature scales, Celsius and Fahrenheit.
 */
package com.example.a5s.ui.main

enum class TemperatureScale {
    Celsius,
    Fahrenheit,
}
