/*
 * Reads and writes the nickname, avatar letter and avatar style in one private SharedPreferences
 * file. Reads fall back to derived defaults when a key is missing and also when its stored value
 * is blank. saveProfile writes all three together through apply, without waiting for the write.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import com.example.a5s.R
import java.util.Locale

object UserProfileStore {
    private const val PREFS_NAME = "user_profile_prefs"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_AVATAR_LETTER = "avatar_letter"
    private const val KEY_AVATAR_STYLE = "avatar_style"

    /**
     * The default is the text before "@", e.g. "ab@cd" gives "ab". With no "@" the whole account
     * is used, and a blank result uses the string resource.
     */
    fun nickname(context: Context, fallbackAccount: String): String {
        val defaultNick = fallbackAccount.substringBefore("@").ifBlank {
            context.getString(R.string.profile_default_user)
        }
        return prefs(context).getString(KEY_NICKNAME, defaultNick).orEmpty().ifBlank {
            defaultNick
        }
    }

    /**
     * The default is the nickname's first character upper-cased in the root locale, e.g. "sam"
     * gives "S". An empty nickname uses the resource letter.
     */
    fun avatarLetter(context: Context, fallbackNickname: String): String {
        val defaultLetter = fallbackNickname.firstOrNull()?.toString()?.uppercase(Locale.ROOT)
            ?: context.getString(R.string.profile_default_avatar_letter)
        return prefs(context).getString(KEY_AVATAR_LETTER, defaultLetter).orEmpty().ifBlank {
            defaultLetter
        }
    }

    /**
     * Returns style 0 when nothing has been saved.
     */
    fun avatarStyle(context: Context): Int = prefs(context).getInt(KEY_AVATAR_STYLE, 0)

    fun saveProfile(
        context: Context,
        nickname: String,
        avatarLetter: String,
        avatarStyle: Int
    ) {
        prefs(context).edit()
            .putString(KEY_NICKNAME, nickname)
            .putString(KEY_AVATAR_LETTER, avatarLetter)
            .putInt(KEY_AVATAR_STYLE, avatarStyle)
            .apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
