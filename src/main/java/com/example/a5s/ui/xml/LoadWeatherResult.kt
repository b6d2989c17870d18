/*
 * Loads weather card data for one fixed location by delegating to the activity's weather
 * repository and returning its Result directly.
 */
package com.example.a5s.ui.xml

/** 从天气仓库载入天气卡片数据。 */
internal class LoadWeatherResult(
    private val activity: DeviceListActivity,
    private val latitude: Double,
    private val longitude: Double,
    private val locationName: String
) {
    suspend operator fun invoke(): Result<WeatherCardData> =
        activity.weatherRepository.loadWeather(activity, latitude, longitude, locationName)
}
