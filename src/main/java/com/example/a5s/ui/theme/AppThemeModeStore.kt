/*
 * Reads, migrates, saves and applies the user's theme choice, kept as a string under one key in a
 * private preferences file. resolve normalizes whatever is stored and rewrites it when it differs.
 * setAndApply saves the mode and then sets AppCompatDelegate's process-wide default night mode.
 * isDarkTheme reads the context's current configuration, not the stored choice.
 */
package com.example.a5s.ui.theme

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.example.a5s.R

object AppThemeModeStore {
    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_DARK_MODE = "dark_mode"

    fun applyStored(context: Context) {
        // Applies whatever resolve returns, so a stored legacy label is migrated before the mode
        // is set.
        apply(resolve(context))
    }

    fun resolve(context: Context): AppThemeMode {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key or a blank value becomes an empty string, which maps to FollowSystem.
        val stored = prefs.getString(KEY_DARK_MODE, null).orEmpty().trim()
        // Older values were stored as localized labels; map them to the current storage values.
        val resolved = when (stored) {
            AppThemeMode.Light.storageValue -> AppThemeMode.Light
            AppThemeMode.Dark.storageValue -> AppThemeMode.Dark
            AppThemeMode.FollowSystem.storageValue,
            "" -> AppThemeMode.FollowSystem
            context.getString(R.string.settings_off) -> AppThemeMode.Light
            context.getString(R.string.settings_on) -> AppThemeMode.Dark
            context.getString(R.string.settings_follow_system) -> AppThemeMode.FollowSystem
            else -> AppThemeMode.FollowSystem
        }
        // The check uses the trimmed value. A missing key, a legacy label or an unknown string is
        // saved back as its storage value, while " dark " with surrounding spaces is left as
        // stored.
        if (stored != resolved.storageValue) {
            prefs.edit().putString(KEY_DARK_MODE, resolved.storageValue).apply()
        }
        return resolved
    }

    fun persist(context: Context, mode: AppThemeMode) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_DARK_MODE, mode.storageValue)
            .apply()
    }

    fun setAndApply(context: Context, mode: AppThemeMode) {
        persist(context, mode)
        apply(mode)
    }

    /**
     * The default argument calls resolve, so reading a label may write preferences.
     */
    fun label(context: Context, mode: AppThemeMode = resolve(context)): String =
        context.getString(mode.labelResId)

    fun isDarkTheme(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    private fun apply(mode: AppThemeMode) {
        val nightMode = when (mode) {
            AppThemeMode.Light -> AppCompatDelegate.MODE_NIGHT_NO
            AppThemeMode.Dark -> AppCompatDelegate.MODE_NIGHT_YES
            AppThemeMode.FollowSystem -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }
}
