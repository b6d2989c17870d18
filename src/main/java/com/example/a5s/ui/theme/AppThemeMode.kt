/*
 * Lists the three theme choices, each pairing the string saved in preferences with its label
 * resource.
 */
package com.example.a5s.ui.theme

import androidx.annotation.StringRes
import com.example.a5s.R

enum class AppThemeMode(
    val storageValue: String,
    @StringRes val labelResId: Int,
) {
    Light("light", R.string.settings_light_mode),
    Dark("dark", R.string.settings_dark_mode),
    FollowSystem("system", R.string.settings_follow_system);
}
