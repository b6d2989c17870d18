/*
 * Persists a single on/off flag for home panel mode in the settings_prefs file shared with the
 * other settings objects, under its own key.
 */
package com.example.a5s.ui.base

import android.content.Context

object HomePanelModeSettings {
    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_HOME_PANEL_MODE = "home_panel_mode"

    /**
     * Reads as off until setEnabled(true) has been stored.
     */
    fun isEnabled(context: Context): Boolean =
        context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_HOME_PANEL_MODE, false)

    fun setEnabled(context: Context, enabled: Boolean) {
        context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_HOME_PANEL_MODE, enabled)
            .apply()
    }
}
