/*
 * Stores the temperature unit choice in private shared preferences and reports it as a flag or a
 * localized label. Every value read or written passes through normalizedValue, so the stored
 * string is either "celsius" or "fahrenheit", and blank or unknown input means Celsius.
 */
package com.example.a5s.ui.base

import android.content.Context
import com.example.a5s.R
import java.util.Locale

object TemperatureUnitSettings {
    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_TEMP_UNIT = "temp_unit"
    private const val VALUE_CELSIUS = "celsius"
    private const val VALUE_FAHRENHEIT = "fahrenheit"

    fun label(context: Context): String {
        return if (usesFahrenheit(context)) {
            context.getString(R.string.temp_fahrenheit)
        } else {
            context.getString(R.string.temp_celsius)
        }
    }

    fun usesFahrenheit(context: Context): Boolean {
        // The application context is used so every caller reaches the same preferences file.
        val stored = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_TEMP_UNIT, null)
        return normalizedValue(stored) == VALUE_FAHRENHEIT
    }

    fun saveLabel(context: Context, value: String) {
        context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TEMP_UNIT, normalizedValue(value))
            .apply()
    }

    private fun normalizedValue(raw: String?): String {
        // Trim strips only the ends and replace removes inner ASCII spaces before uppercasing,
        // e.g. " ° f " becomes "°F" and maps to Fahrenheit.
        val normalized = raw.orEmpty().trim().replace(" ", "").uppercase(Locale.US)
        return when {
            normalized.isBlank() -> VALUE_CELSIUS
            normalized == VALUE_FAHRENHEIT.uppercase(Locale.US) -> VALUE_FAHRENHEIT
            normalized == "F" || normalized == "°F" || normalized == "℉" -> VALUE_FAHRENHEIT
            normalized.contains("FAHRENHEIT") -> VALUE_FAHRENHEIT
            else -> VALUE_CELSIUS
        }
    }
}
