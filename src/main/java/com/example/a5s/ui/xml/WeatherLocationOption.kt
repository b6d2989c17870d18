/*
 * Pairs a display name with the latitude and longitude of a place.
 */
package com.example.a5s.ui.xml

data class WeatherLocationOption(
    val name: String,
    val latitude: Double,
    val longitude: Double,
)
