/*
 * Stores and reads two refresh interval choices, one for the home cards and one for the device
 * detail screen, as enum names in the shared settings_prefs file. Each read passes the stored
 * string through normalizeStoredOptionName and rewrites the preference when the result differs, so
 * older saved values migrate on first read. The interval helpers map the same Option to
 * milliseconds differently for each screen.
 */
package com.example.a5s.ui.base

import android.content.Context

import com.example.a5s.R

/**
 * Stored refresh interval choices for the home cards and the device detail screen.
 */
object DeviceRefreshSettings {
    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_HOME_CARD_REFRESH = "home_card_refresh"
    private const val KEY_DEVICE_DETAIL_REFRESH = "device_detail_refresh"
    private const val LEGACY_THREE_SECONDS = "THREE_SECONDS"
    private const val LEGACY_FIVE_SECONDS = "FIVE_SECONDS"

    /**
     * Persisted by name, so renaming a constant would make saved values fall back to DEFAULT.
     */
    enum class Option(val labelResId: Int) {
        DEFAULT(R.string.settings_refresh_interval_default),
        TEN_SECONDS(R.string.settings_refresh_interval_10s),
        TWENTY_SECONDS(R.string.settings_refresh_interval_20s)
    }

    fun options(): List<Option> = Option.values().toList()

    fun homeCardOption(context: Context): Option = readOption(context, KEY_HOME_CARD_REFRESH)

    fun deviceDetailOption(context: Context): Option = readOption(context, KEY_DEVICE_DETAIL_REFRESH)

    fun setHomeCardOption(context: Context, option: Option) {
        writeOption(context, KEY_HOME_CARD_REFRESH, option)
    }

    fun setDeviceDetailOption(context: Context, option: Option) {
        writeOption(context, KEY_DEVICE_DETAIL_REFRESH, option)
    }

    fun label(context: Context, option: Option): String = context.getString(option.labelResId)

    fun homeCardLabel(context: Context): String = label(context, homeCardOption(context))

    fun deviceDetailLabel(context: Context): String = label(context, deviceDetailOption(context))

    /**
     * DEFAULT has no interval here and yields null; ten and twenty seconds map to 10_000 and
     * 20_000 ms.
     */
    fun homeCardForceRefreshIntervalMs(context: Context): Long? {
        return when (homeCardOption(context)) {
            Option.DEFAULT -> null
            Option.TEN_SECONDS -> 10_000L
            Option.TWENTY_SECONDS -> 20_000L
        }
    }

    fun deviceDetailKeepAliveIntervalMs(context: Context): Long {
        return when (deviceDetailOption(context)) {
            // Unlike the home cards, DEFAULT here is a concrete 30 s, so this never returns null.
            Option.DEFAULT -> 30_000L
            Option.TEN_SECONDS -> 10_000L
            Option.TWENTY_SECONDS -> 20_000L
        }
    }

    private fun readOption(context: Context, key: String): Option {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as DEFAULT's own name, which matches after normalizing and causes no
        // write.
        val stored = prefs.getString(key, Option.DEFAULT.name)
        val option = normalizeStoredOptionName(stored)
        // Example: a stored THREE_SECONDS becomes TEN_SECONDS and is written back as TEN_SECONDS;
        // an unknown string is rewritten as DEFAULT.
        if (stored != option.name) {
            prefs.edit().putString(key, option.name).apply()
        }
        return option
    }

    private fun writeOption(context: Context, key: String, option: Option) {
        context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(key, option.name)
            .apply()
    }

    /**
     * Matching is exact, so null, unknown text and case variants all map to DEFAULT; both legacy
     * short intervals become TEN_SECONDS.
     */
    internal fun normalizeStoredOptionName(stored: String?): Option {
        return when (stored) {
            Option.DEFAULT.name -> Option.DEFAULT
            LEGACY_THREE_SECONDS -> Option.TEN_SECONDS
            LEGACY_FIVE_SECONDS -> Option.TEN_SECONDS
            Option.TEN_SECONDS.name -> Option.TEN_SECONDS
            Option.TWENTY_SECONDS.name -> Option.TWENTY_SECONDS
            else -> Option.DEFAULT
        }
    }
}
