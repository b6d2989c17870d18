/*
 * Caches the last weather card in volatile memory fields and in private shared preferences,
 * together with the time it was fetched. save updates memory first and then writes every field to
 * disk. load and fetchedAtMillis read memory first, fall back to disk, and fill memory on the way.
 * A stored schema number guards the disk copy, and a mismatch wipes it. isFresh judges the cache
 * by comparing that fetch time with a maximum age.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences

object WeatherStore {
    private const val PREFS_NAME = "weather_cache"
    private const val KEY_SCHEMA_VERSION = "schema_version"
    private const val KEY_LOCATION = "location"
    private const val KEY_WEATHER_CODE = "weather_code"
    private const val KEY_TEMP = "temp"
    private const val KEY_PM25 = "pm25"
    private const val KEY_AQI = "aqi"
    private const val KEY_HUMIDITY = "humidity"
    private const val KEY_UV = "uv"
    private const val KEY_WIND = "wind"
    private const val KEY_FETCHED_AT = "fetched_at"
    /**
     * Changing this number makes load discard any cache written under another number.
     */
    private const val CACHE_SCHEMA_VERSION = 2

    /**
     * This memory copy is shared across threads, and load returns it without touching disk
     * whenever it is set.
     */
    @Volatile
    var latest: WeatherCardData? = null
    @Volatile
    private var latestFetchedAt: Long? = null

    fun load(context: Context): WeatherCardData? {
        latest?.let { return it }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing version reads as 0, so an empty store also ends here and returns null without
        // clearing anything.
        val schemaVersion = prefs.getInt(KEY_SCHEMA_VERSION, 0)
        if (schemaVersion != CACHE_SCHEMA_VERSION) {
            if (prefs.all.isNotEmpty()) {
                clear(context)
            }
            return null
        }
        // All eight data keys must exist or nothing loads; the fetch time is optional and is
        // handled below.
        if (
            !prefs.contains(KEY_LOCATION) ||
            !prefs.contains(KEY_WEATHER_CODE) ||
            !prefs.contains(KEY_TEMP) ||
            !prefs.contains(KEY_PM25) ||
            !prefs.contains(KEY_AQI) ||
            !prefs.contains(KEY_HUMIDITY) ||
            !prefs.contains(KEY_UV) ||
            !prefs.contains(KEY_WIND)
        ) {
            return null
        }
        val weatherCode = if (prefs.contains(KEY_WEATHER_CODE)) prefs.getInt(KEY_WEATHER_CODE, -1) else null
        val cached = WeatherCardData(
            locationName = prefs.getString(KEY_LOCATION, "").orEmpty(),
            weatherCode = weatherCode,
            temperatureC = prefs.getInt(KEY_TEMP, 0),
            pm25 = prefs.getDouble(KEY_PM25),
            airQualityIndex = prefs.getDouble(KEY_AQI),
            humidity = prefs.getDouble(KEY_HUMIDITY),
            uvIndex = prefs.getInt(KEY_UV, 0),
            windLevel = prefs.getInt(KEY_WIND, 0),
            isLoading = false,
        )
        latest = cached
        // Zero and a missing value both mean that no fetch time is known.
        latestFetchedAt = prefs.getLong(KEY_FETCHED_AT, 0L).takeIf { it > 0L }
        return cached
    }

    fun save(context: Context, data: WeatherCardData, fetchedAtMillis: Long = System.currentTimeMillis()) {
        latest = data
        latestFetchedAt = fetchedAtMillis
        // Nulls are stored as zeros, so a card read back by load has no null readings. For
        // example, a null temperature comes back as 0.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putInt(KEY_SCHEMA_VERSION, CACHE_SCHEMA_VERSION)
            .putString(KEY_LOCATION, data.locationName)
            .putInt(KEY_WEATHER_CODE, data.weatherCode ?: 0)
            .putInt(KEY_TEMP, data.temperatureC ?: 0)
            .putDouble(KEY_PM25, data.pm25 ?: 0.0)
            .putDouble(KEY_AQI, data.airQualityIndex ?: 0.0)
            .putDouble(KEY_HUMIDITY, data.humidity ?: 0.0)
            .putInt(KEY_UV, data.uvIndex ?: 0)
            .putInt(KEY_WIND, data.windLevel ?: 0)
            .putLong(KEY_FETCHED_AT, fetchedAtMillis)
            .apply()
    }

    fun fetchedAtMillis(context: Context): Long? {
        // Only a positive stored time stays cached, so a null here makes every call reread disk.
        latestFetchedAt?.let { return it }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getLong(KEY_FETCHED_AT, 0L).takeIf { it > 0L }.also {
            latestFetchedAt = it
        }
    }

    fun clear(context: Context) {
        latest = null
        latestFetchedAt = null
        // Deleting the whole file also removes the schema version, so the next load returns null.
        context.deleteSharedPreferences(PREFS_NAME)
    }

    fun isFresh(context: Context, maxAgeMillis: Long, nowMillis: Long = System.currentTimeMillis()): Boolean {
        val fetchedAt = fetchedAtMillis(context) ?: return false
        val ageMillis = nowMillis - fetchedAt
        // A fetch time in the future gives a negative age, which counts as stale. Example: fetched
        // at 1000, checked at 61000, with a maximum of 60000, gives an age of 60000, which is
        // still fresh.
        return ageMillis in 0..maxAgeMillis
    }

    fun placeholder(context: Context, locationName: String): WeatherCardData {
        // Only the name and the loading flag are set; every reading stays null.
        return WeatherCardData(locationName = locationName, isLoading = true)
    }

    // Doubles are stored as their raw long bits.
    private fun SharedPreferences.getDouble(key: String): Double {
        // An absent key decodes from the bits 0, which gives 0.0.
        return Double.fromBits(getLong(key, 0L))
    }

    private fun SharedPreferences.Editor.putDouble(key: String, value: Double): SharedPreferences.Editor {
        return putLong(key, value.toRawBits())
    }
}
