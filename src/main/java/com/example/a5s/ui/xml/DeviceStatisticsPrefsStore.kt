/*
 * Keeps a statistics screen's choices in one private SharedPreferences file: the selected device
 * id, the selected range key, the selected energy range key, and one energy anchor timestamp for
 * each range. Reads run on the caller's thread. They trim stored strings and return null for blank
 * ones. Saves trim first and then run apply() inside a coroutine on a shared IO scope, so a read
 * made right after a save can still return the old value.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object DeviceStatisticsPrefsStore {
    private const val PREFS = "device_statistics_prefs"
    private const val KEY_SELECTED_DEVICE_ID = "selected_device_id"
    private const val KEY_SELECTED_RANGE_KEY = "selected_range_key"
    private const val KEY_SELECTED_ENERGY_RANGE_KEY = "selected_energy_range_key"
    private const val KEY_SELECTED_ENERGY_ANCHOR_PREFIX = "selected_energy_anchor_"
    /**
     * SupervisorJob means one failed write does not cancel the scope, so later saves still run.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun selectedDeviceId(context: Context): String? {
        return prefs(context)
            .getString(KEY_SELECTED_DEVICE_ID, null)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    fun selectedRangeKey(context: Context): String? {
        return prefs(context)
            .getString(KEY_SELECTED_RANGE_KEY, null)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    fun selectedEnergyRangeKey(context: Context): String? {
        return prefs(context)
            .getString(KEY_SELECTED_ENERGY_RANGE_KEY, null)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    // Long.MIN_VALUE marks a missing anchor for the given range.
    fun selectedEnergyAnchorMillis(context: Context, rangeKey: String): Long? {
        // The range key is trimmed the same way saveSelectedEnergyAnchorMillis trims it, so "day "
        // and "day" read the same entry.
        val value = prefs(context).getLong(
            KEY_SELECTED_ENERGY_ANCHOR_PREFIX + rangeKey.trim(),
            Long.MIN_VALUE
        )
        // A stored anchor that is exactly Long.MIN_VALUE also comes back as null.
        return value.takeIf { it != Long.MIN_VALUE }
    }

    fun saveSelectedDeviceId(context: Context, deviceId: String?) {
        // A null id removes the key, because putString with null removes it. A blank id is stored
        // as it is, but the getter reads it back as null.
        val normalized = deviceId?.trim()
        ioScope.launch {
            prefs(context).edit().putString(KEY_SELECTED_DEVICE_ID, normalized).apply()
        }
    }

    fun saveSelectedRangeKey(context: Context, rangeKey: String?) {
        val normalized = rangeKey?.trim()
        ioScope.launch {
            prefs(context).edit().putString(KEY_SELECTED_RANGE_KEY, normalized).apply()
        }
    }

    fun saveSelectedEnergyRangeKey(context: Context, rangeKey: String?) {
        val normalized = rangeKey?.trim()
        ioScope.launch {
            prefs(context).edit().putString(KEY_SELECTED_ENERGY_RANGE_KEY, normalized).apply()
        }
    }

    fun saveSelectedEnergyAnchorMillis(context: Context, rangeKey: String, anchorMillis: Long) {
        val normalizedKey = rangeKey.trim()
        // A blank key returns here with no write, so nothing is ever stored under the bare prefix.
        if (normalizedKey.isBlank()) return
        ioScope.launch {
            prefs(context).edit()
                .putLong(KEY_SELECTED_ENERGY_ANCHOR_PREFIX + normalizedKey, anchorMillis)
                .apply()
        }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
