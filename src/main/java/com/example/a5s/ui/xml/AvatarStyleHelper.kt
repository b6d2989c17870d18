/*
 * Maps an avatar style number to its background drawable.
 */
package com.example.a5s.ui.xml

import com.example.a5s.R

internal object AvatarStyleHelper {

    /**
     * Lists every style with a distinct drawable; 0 and any other unlisted value get the default
     * background.
     */
    fun supportedStyles(): List<Int> = listOf(0, 1, 2, 3, 4, 5)

    fun drawableRes(style: Int): Int {
        return when (style) {
            1 -> R.drawable.bg_profile_avatar_green
            2 -> R.drawable.bg_profile_avatar_orange
            3 -> R.drawable.bg_profile_avatar_purple
            4 -> R.drawable.bg_profile_avatar_teal
            5 -> R.drawable.bg_profile_avatar_red
            else -> R.drawable.bg_profile_avatar
        }
    }
}
