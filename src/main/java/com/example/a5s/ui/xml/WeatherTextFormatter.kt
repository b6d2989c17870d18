/*
 * Turns a WeatherCardData snapshot into display strings for a weather card and its detail view,
 * reading all text from the supplied Context's string resources. Each public formatter checks the
 * loading flag or a nullable field and falls back to a placeholder string, while private helpers
 * map numeric codes and readings to labels. Location names are compared with the current-location
 * label in the active locale and in each listed language, so a stored label from another language
 * still shows as the local one.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import com.example.a5s.R
import java.util.Locale

internal object WeatherTextFormatter {
    fun summary(context: Context, data: WeatherCardData): String {
        // Loading wins over any weather code already present in the data.
        if (data.isLoading) {
            return context.getString(R.string.activity_weather_detail_text_03_loading_weather)
        }
        val weatherCode = data.weatherCode
        if (weatherCode != null) {
            return weatherCodeToText(context, weatherCode)
        }
        // A null code falls back to the generic weather title, the same text that unknown codes
        // get.
        return context.getString(R.string.weather_title)
    }

    fun location(context: Context, data: WeatherCardData): String {
        return normalizeLocationName(context, data.locationName)
    }

    fun detailTemperature(context: Context, data: WeatherCardData): String {
        // Loading or a missing temperature both show the detail placeholder instead of a formatted
        // number.
        return if (data.isLoading || data.temperatureC == null) {
            context.getString(R.string.activity_weather_detail_text_04_temperature)
        } else {
            context.getString(R.string.weather_detail_temperature_format, data.temperatureC)
        }
    }

    fun cardTemperature(context: Context, data: WeatherCardData): String {
        // The card uses a double dash as its placeholder, unlike the detail view.
        return if (data.isLoading || data.temperatureC == null) {
            context.getString(R.string.common_double_dash)
        } else {
            context.getString(R.string.weather_temperature_c, data.temperatureC)
        }
    }

    fun pm25(context: Context, data: WeatherCardData): String {
        // A null reading gives the double dash; otherwise the value is banded into an air-quality
        // label.
        return data.pm25?.let { pm25ToText(context, it) }
            ?: context.getString(R.string.common_double_dash)
    }

    fun airQuality(context: Context, data: WeatherCardData): String {
        return data.airQualityIndex?.let { aqiToText(context, it) }
            ?: context.getString(R.string.common_double_dash)
    }

    fun humidity(context: Context, data: WeatherCardData): String {
        return data.humidity?.let { context.getString(R.string.weather_humidity_format, it) }
            ?: context.getString(R.string.common_double_dash)
    }

    fun uvIndex(context: Context, data: WeatherCardData): String {
        return data.uvIndex?.toString() ?: context.getString(R.string.common_double_dash)
    }

    fun windLevel(context: Context, data: WeatherCardData): String {
        return data.windLevel?.toString() ?: context.getString(R.string.common_double_dash)
    }

    private fun normalizeLocationName(context: Context, locationName: String): String {
        val normalized = locationName.trim()
        // Blank or whitespace-only names map to the current-location label.
        if (normalized.isBlank()) return context.getString(R.string.weather_location_current)
        return if (normalized in currentLocationAliases(context)) {
            context.getString(R.string.weather_location_current)
        } else {
            normalized
        }
    }

    /**
     * Rebuilt on every call: two strings from the active locale plus two per listed language, each
     * resolved through a new configuration context; the set drops duplicate translations.
     */
    private fun currentLocationAliases(context: Context): Set<String> {
        val aliases = mutableSetOf<String>()
        aliases += context.getString(R.string.weather_location_current).trim()
        aliases += context.getString(R.string.weather_current_location_default).trim()
        supportedLanguageCodes.forEach { languageCode ->
            aliases += localizedString(context, languageCode, R.string.weather_location_current).trim()
            aliases += localizedString(context, languageCode, R.string.weather_current_location_default).trim()
        }
        return aliases
    }

    private fun localizedString(context: Context, languageCode: String, resId: Int): String {
        val locale = Locale.forLanguageTag(languageCode)
        // Works on a copy so the context's own configuration is not altered; only the locale is
        // swapped before the string is resolved.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        return context.createConfigurationContext(configuration).getString(resId)
    }

    private fun weatherCodeToText(context: Context, code: Int): String {
        // Codes are grouped into condition labels; for example 2 gives cloudy, and an unlisted
        // code such as 4 falls to the generic weather title.
        return when (code) {
            0 -> context.getString(R.string.weather_condition_clear)
            1, 2, 3 -> context.getString(R.string.weather_condition_cloudy)
            45, 48 -> context.getString(R.string.weather_condition_fog)
            51, 53, 55, 56, 57 -> context.getString(R.string.weather_condition_drizzle)
            61, 63, 65, 66, 67 -> context.getString(R.string.weather_condition_rain)
            71, 73, 75, 77 -> context.getString(R.string.weather_condition_snow)
            80, 81, 82 -> context.getString(R.string.weather_condition_shower)
            85, 86 -> context.getString(R.string.weather_condition_snow_shower)
            95, 96, 99 -> context.getString(R.string.weather_condition_thunderstorm)
            else -> context.getString(R.string.weather_title)
        }
    }

    private fun pm25ToText(context: Context, pm25: Double): String {
        return when {
            // Upper bounds are inclusive: 35.0 is excellent, 35.1 is good, and anything above
            // 250.0 is severe.
            pm25 <= 35.0 -> context.getString(R.string.air_quality_excellent)
            pm25 <= 75.0 -> context.getString(R.string.air_quality_good)
            pm25 <= 115.0 -> context.getString(R.string.air_quality_light)
            pm25 <= 150.0 -> context.getString(R.string.air_quality_moderate)
            pm25 <= 250.0 -> context.getString(R.string.air_quality_heavy)
            else -> context.getString(R.string.air_quality_severe)
        }
    }

    private fun aqiToText(context: Context, aqi: Double): String {
        return when {
            // Same labels as the PM2.5 scale but different bands, so 150.0 here is light while as
            // PM2.5 it would be moderate.
            aqi <= 50.0 -> context.getString(R.string.air_quality_excellent)
            aqi <= 100.0 -> context.getString(R.string.air_quality_good)
            aqi <= 150.0 -> context.getString(R.string.air_quality_light)
            aqi <= 200.0 -> context.getString(R.string.air_quality_moderate)
            aqi <= 300.0 -> context.getString(R.string.air_quality_heavy)
            else -> context.getString(R.string.air_quality_severe)
        }
    }

    /**
     * Languages whose translations of the two current-location strings are accepted as aliases.
     */
    private val supportedLanguageCodes = listOf(
        "zh-CN",
        "en",
        "ja",
        "fr",
        "de",
        "ko",
        "zh-TW",
        "es",
        "tr",
        "ru",
        "nl",
        "nb"
    )
}
