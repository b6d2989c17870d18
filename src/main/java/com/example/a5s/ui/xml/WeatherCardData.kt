/*
 * Snapshot that a weather card renders; each reading may be null, and isLoading flags data not yet
 * fetched.
 */
package com.example.a5s.ui.xml

data class WeatherCardData(
    val locationName: String,
    val weatherCode: Int? = null,
    val temperatureC: Int? = null,
    val pm25: Double? = null,
    val airQualityIndex: Double? = null,
    val humidity: Double? = null,
    val uvIndex: Int? = null,
    val windLevel: Int? = null,
    val isLoading: Boolean = false,
)
