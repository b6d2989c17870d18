/*
 * Keeps push-token state in one private SharedPreferences file: the latest token seen, the token
 * last marked registered, and a one-time flag for the notification-permission prompt.
 */
package com.example.a5s.push

import android.content.Context
import android.content.SharedPreferences

object PushTokenStore {
    private const val PREFS_NAME = "push_token_store"
    private const val KEY_CACHED_TOKEN = "cached_fcm_token"
    private const val KEY_REGISTERED_TOKEN = "registered_push_token"
    private const val KEY_NOTIFICATION_PERMISSION_PROMPTED = "notification_permission_prompted"

    /**
     * The application context is used, so every caller reaches the same file whatever Context it
     * passes.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveToken(context: Context, token: String) {
        prefs(context).edit()
            .putString(KEY_CACHED_TOKEN, token)
            .apply()
    }

    fun cachedToken(context: Context): String {
        // Returns an empty string, never null, when nothing is saved.
        return prefs(context).getString(KEY_CACHED_TOKEN, "").orEmpty()
    }

    fun markRegistered(context: Context, token: String) {
        prefs(context).edit()
            .putString(KEY_REGISTERED_TOKEN, token)
            .apply()
    }

    fun registeredToken(context: Context): String {
        return prefs(context).getString(KEY_REGISTERED_TOKEN, "").orEmpty()
    }

    /**
     * Removes only the registered token, so cachedToken still returns the saved value.
     */
    fun clearRegistrationState(context: Context) {
        prefs(context).edit()
            .remove(KEY_REGISTERED_TOKEN)
            .apply()
    }

    fun shouldPromptNotificationPermission(context: Context): Boolean {
        // This is true until markNotificationPermissionPrompted runs, and nothing here resets it.
        return !prefs(context).getBoolean(KEY_NOTIFICATION_PERMISSION_PROMPTED, false)
    }

    fun markNotificationPermissionPrompted(context: Context) {
        prefs(context).edit()
            .putBoolean(KEY_NOTIFICATION_PERMISSION_PROMPTED, true)
            .apply()
    }
}
