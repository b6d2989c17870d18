/*
 * Keeps one saved location in private shared preferences, so get returns what the last save wrote
 * until clear wipes it. Coordinates are stored as the raw bits of each double, so they round-trip
 * exactly, and a manual flag is kept alongside them.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import com.example.a5s.R

object WeatherLocationStore {
    private const val PREFS_NAME = "weather_location_prefs"
    private const val KEY_NAME = "name"
    private const val KEY_LAT = "lat"
    private const val KEY_LON = "lon"
    private const val KEY_MANUAL = "manual"

    data class SavedLocation(
        val name: String,
        val latitude: Double,
        val longitude: Double,
        val manual: Boolean,
    )

    /**
     * Returns null unless both coordinates were saved. A missing name falls back to the default
     * location string resource, and a missing manual flag falls back to false.
     */
    fun get(context: Context): SavedLocation? {
        val prefs = prefs(context)
        if (!prefs.contains(KEY_LAT) || !prefs.contains(KEY_LON)) {
            return null
        }
        return SavedLocation(
            name = prefs.getString(KEY_NAME, context.getString(R.string.weather_current_location_default)).orEmpty(),
            latitude = Double.fromBits(prefs.getLong(KEY_LAT, 0)),
            longitude = Double.fromBits(prefs.getLong(KEY_LON, 0)),
            manual = prefs.getBoolean(KEY_MANUAL, false),
        )
    }

    fun save(context: Context, name: String, latitude: Double, longitude: Double, manual: Boolean) {
        // apply writes to disk asynchronously, but the preferences object already holds the new
        // values for the next get.
        prefs(context).edit()
            .putString(KEY_NAME, name)
            .putLong(KEY_LAT, latitude.toRawBits())
            .putLong(KEY_LON, longitude.toRawBits())
            .putBoolean(KEY_MANUAL, manual)
            .apply()
    }

    fun clear(context: Context) {
        // Removing every key, including both coordinates, makes get return null afterwards.
        prefs(context).edit().clear().apply()
    }

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
