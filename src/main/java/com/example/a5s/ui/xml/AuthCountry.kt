/*
 * Holds one selectable country for sign-in: its localized name, a short ISO and dialing-code
 * summary, and rules for checking accounts. Phone cleanup in normalizePhone feeds both
 * normalizeAccount and isValidPhone. The region then picks the rule: CN checks phones against a
 * mobile-number regex, and other regions only require six digits. matchesQuery filters a country
 * list by name, code or initials.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.util.Patterns
import com.example.a5s.iot.Region
import java.util.Locale

data class AuthCountry(
    val iso: String,
    val chineseName: String,
    val englishName: String,
    val dialingCode: String,
    val initials: String,
    val englishInitials: String,
    val region: Region
) {
    /**
     * Chinese locales prefer chineseName, and other locales use an override or englishName; each
     * falls back to the other name when blank.
     */
    fun displayName(context: Context): String {
        val locale = context.resources.configuration.locales[0]
        return if (locale.language.startsWith("zh")) {
            chineseName.ifBlank { englishName }
        } else {
            DISPLAY_NAME_OVERRIDES[englishName] ?: englishName.ifBlank { chineseName }
        }
    }

    fun summaryText(): String = "${iso.uppercase(Locale.ROOT)}  $dialingCode"

    // Keeps only digits and strips a leading dialing code when enough digits remain after it.
    fun normalizePhone(raw: String): String {
        val digits = raw.filter { it.isDigit() }
        val codeDigits = dialingCode.filter { it.isDigit() }
        // With dialingCode "+86", the input "+86 138 0013 8000" gives 13 digits. Since 13 > 2 + 4,
        // the "86" is dropped, leaving "13800138000".
        return if (
            codeDigits.isNotBlank() &&
            digits.startsWith(codeDigits) &&
            digits.length > codeDigits.length + 4
        ) {
            digits.drop(codeDigits.length)
        } else {
            digits
        }
    }

    /**
     * Outside CN the input is only trimmed, so email addresses keep their symbols.
     */
    fun normalizeAccount(raw: String): String =
        if (region == Region.CN) normalizePhone(raw) else raw.trim()

    fun isValidPhone(raw: String): Boolean = when (region) {
        Region.CN -> CN_PHONE_REGEX.matches(normalizePhone(raw))
        else -> normalizePhone(raw).length >= 6
    }

    fun isValidEmail(raw: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(raw.trim()).matches()

    fun matchesQuery(query: String): Boolean {
        if (query.isBlank()) return true
        val trimmed = query.trim()
        val needle = trimmed.lowercase(Locale.ROOT)
        // Comparing digits only lets "+86", "86" and "(86" all match the dialing code "+86".
        val digitNeedle = trimmed.filter { it.isDigit() }
        return englishName.lowercase(Locale.ROOT).contains(needle) ||
            chineseName.contains(trimmed) ||
            iso.lowercase(Locale.ROOT).contains(needle) ||
            dialingCode.lowercase(Locale.ROOT).contains(needle) ||
            initials.lowercase(Locale.ROOT).contains(needle) ||
            englishInitials.lowercase(Locale.ROOT).contains(needle) ||
            digitNeedle.isNotBlank() && dialingCode.filter { it.isDigit() }.contains(digitNeedle)
    }

    companion object {
        /** Mainland mobile numbers: 11 digits starting 13 to 19. */
        val CN_PHONE_REGEX = Regex("^1[3-9]\\d{9}$")

        /**
         * Only English names listed here are replaced; any other name is shown as stored.
         */
        private val DISPLAY_NAME_OVERRIDES = mapOf(
            "United States of America" to "United States"
        )
    }
}
