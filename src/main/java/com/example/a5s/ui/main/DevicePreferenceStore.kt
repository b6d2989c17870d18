/*
 * Stores per-device settings in one private SharedPreferences file, naming each entry by product
 * key, device key and a setting suffix so devices keep separate values. Every getter, setter and
 * flow builds its entry name through storageKey and reaches the file through prefs. Writes are
 * queued with apply. showTotalPowerFlow emits the stored boolean on collection and again each time
 * that entry changes.
 */
package com.example.a5s.ui.main

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object DevicePreferenceStore {
    private const val PREFS_NAME = "quec_device_settings"
    const val KEY_SUFFIX_SHOW_TOTAL_POWER = "showTotalPower"
    private const val KEY_SUFFIX_AC_OUTPUT_VOLTAGE = "acOutputVoltage"

    fun showTotalPower(
        context: Context,
        productKey: String,
        deviceKey: String,
        defaultValue: Boolean = false
    ): Boolean {
        return prefs(context).getBoolean(storageKey(productKey, deviceKey, KEY_SUFFIX_SHOW_TOTAL_POWER), defaultValue)
    }

    fun setShowTotalPower(
        context: Context,
        productKey: String,
        deviceKey: String,
        value: Boolean
    ) {
        prefs(context).edit().putBoolean(
            storageKey(productKey, deviceKey, KEY_SUFFIX_SHOW_TOTAL_POWER),
            value
        ).apply()
    }

    fun acOutputVoltageRaw(
        context: Context,
        productKey: String,
        deviceKey: String
    ): String? {
        // Returns null when the entry was never written, so callers can tell an unset voltage from
        // a stored one.
        return prefs(context).getString(storageKey(productKey, deviceKey, KEY_SUFFIX_AC_OUTPUT_VOLTAGE), null)
    }

    fun setAcOutputVoltageRaw(
        context: Context,
        productKey: String,
        deviceKey: String,
        value: String
    ) {
        prefs(context).edit().putString(
            storageKey(productKey, deviceKey, KEY_SUFFIX_AC_OUTPUT_VOLTAGE),
            value
        ).apply()
    }

    fun showTotalPowerFlow(
        context: Context,
        productKey: String,
        deviceKey: String,
        defaultValue: Boolean = false
    ): Flow<Boolean> = booleanFlow(
        context = context,
        key = storageKey(productKey, deviceKey, KEY_SUFFIX_SHOW_TOTAL_POWER),
        defaultValue = defaultValue
    )

    private fun booleanFlow(context: Context, key: String, defaultValue: Boolean): Flow<Boolean> {
        return callbackFlow {
            val preferences = prefs(context)
            // Emits the current value first, so collectors need not wait for a change.
            trySend(preferences.getBoolean(key, defaultValue))
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { changedPrefs, changedKey ->
                if (changedKey == key) {
                    trySend(changedPrefs.getBoolean(key, defaultValue))
                }
            }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            // Suspends until the collector cancels, then unregisters the listener.
            awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }

    // Falls back to "default" only when both keys are blank.
    private fun storageKey(productKey: String, deviceKey: String, suffix: String): String {
        val scope = if (productKey.isBlank() && deviceKey.isBlank()) "default" else "${productKey}_$deviceKey"
        // For productKey "p1" and deviceKey "d9" this gives "p1_d9.showTotalPower"; with
        // productKey blank it gives "_d9.showTotalPower".
        return "$scope.$suffix"
    }

    private fun prefs(context: Context): SharedPreferences {
        // Callers get the same file whichever context they pass, since it is always opened from
        // the application context.
        return context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
