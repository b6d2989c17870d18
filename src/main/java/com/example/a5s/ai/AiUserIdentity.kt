/*
 * Works out which user the AI assistant serves and which language its API requests should use.
 * current gives guests and logged-out users one shared id, and logged-in users a hash of region
 * and account that also names their history storage key. apiLangForQuery guesses a language from
 * per-script character counts and falls back to the app language from LocaleManager.
 */
package com.example.a5s.ai

import android.content.Context
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.xml.AuthPresetStore
import com.example.a5s.ui.xml.SessionStore
import java.security.MessageDigest
import java.text.Normalizer
import java.util.Locale
import kotlin.ReplaceWith
import kotlin.text.Charsets

object AiUserIdentity {

    /**
     * historyStorageKey is always the prefix plus userId, so every guest shares one history.
     */
    data class Identity(
        val userId: String,
        val historyStorageKey: String,
        val isGuest: Boolean,
    )

    fun current(context: Context): Identity {
        SessionStore.restore(context)
        /**
         * A session in guest mode gets the shared guest identity even if a login is also recorded.
         */
        if (SessionStore.isGuestMode() || !SessionStore.isLoggedIn()) {
            return Identity(
                userId = GUEST_USER_ID,
                historyStorageKey = "${HISTORY_KEY_PREFIX}_$GUEST_USER_ID",
                isGuest = true,
            )
        }
        val account = AuthPresetStore.prefs(context).getString("account", null)?.trim().orEmpty()
        val regionKey = SessionStore.region?.key ?: ""
        /**
         * The separator keeps region and account apart, so one account in two regions hashes to
         * different ids.
         */
        val raw = "$regionKey|$account"
        val userId = hashUserId(raw)
        return Identity(
            userId = userId,
            historyStorageKey = "${HISTORY_KEY_PREFIX}_$userId",
            isGuest = false,
        )
    }

    /**
     * 与当前提问语种对齐的 API lang。
     * 判断顺序：
     * 1) 问题语种
     * 2) 应用语言兜底
     */
    fun apiLangForQuery(
        context: Context,
        query: String,
    ): String {
        val appLang = apiLangFromAppLocale(context)
        // A null guess returns the app language directly. Null covers empty text, text with no
        // letters, and accented Latin letters.
        val queryLang = detectQueryLang(query) ?: return appLang

        // 判为英文但夹杂非英文文字时，沿用应用语言。
        if (queryLang == "en" && appLang != "en" && containsNonEnglishScript(query)) {
            return appLang
        }
        return queryLang
    }

    fun apiLangFromAppLocale(context: Context): String {
        val code = LocaleManager.getSavedLanguageCode(context)
        return if (code != "system") mapAppLanguageCodeToApiLang(code)
        else mapLanguageTagToApiLang(LocaleManager.currentLanguageTag(context))
    }

    private fun mapAppLanguageCodeToApiLang(code: String): String =
        when (code) {
            "en" -> "en"
            "ja" -> "ja"
            "ko" -> "ko"
            "zh-CN", "zh-TW" -> "zh"
            "fr" -> "fr"
            "de" -> "de"
            "es" -> "es"
            "ru" -> "ru"
            "nl" -> "nl"
            "nb" -> "nb"
            "tr" -> "tr"
            else -> mapLanguageTagToApiLang(code)
        }

    private fun mapLanguageTagToApiLang(tag: String): String {
        // Underscores become hyphens so tags like zh_CN parse. Only the base language subtag is
        // kept.
        val base = Locale.forLanguageTag(tag.replace('_', '-')).language.lowercase(Locale.ROOT)
        return when (base) {
            "zh" -> "zh"
            "ja" -> "ja"
            "ko" -> "ko"
            "en" -> "en"
            "fr" -> "fr"
            "de" -> "de"
            "es" -> "es"
            "ru" -> "ru"
            "nl" -> "nl"
            "no", "nb" -> "nb"
            "tr" -> "tr"
            else -> base.ifBlank { "en" }
        }
    }

    internal fun detectQueryLang(query: String): String? {
        // NFC composes accented letters, so a decomposed accented e counts as one non-ASCII
        // letter. Otherwise it would count as an ASCII e plus a non-letter mark.
        val normalized = Normalizer.normalize(query.trim(), Normalizer.Form.NFC)
        if (normalized.isEmpty()) return null

        val hanCount = normalized.count { it.code in 0x4E00..0x9FFF }
        val kanaCount = normalized.count { it.code in 0x3040..0x30FF }
        val hangulCount = normalized.count(::isHangul)
        val cyrillicCount = normalized.count { it.code in 0x0400..0x04FF }
        val latinLetterCount = normalized.count { it.isLetter() && it.code < 0x80 }

        // Any kana means ja, even with han present; hangul comes next. Han wins when twice its
        // count reaches the ASCII letter count. For example, 3 han and 5 letters gives 6 >= 5,
        // which is zh. With 2 han, 4 < 5, so the query falls through to en if no accented letters
        // appear. Digits alone give 0 >= 1, which is false, so the result is null.
        return when {
            kanaCount > 0 -> "ja"
            hangulCount > 0 -> "ko"
            hanCount * 2 >= maxOf(latinLetterCount, 1) -> "zh"
            cyrillicCount > 0 -> "ru"
            latinLetterCount > 0 && !hasExtendedLatinLetter(normalized) -> "en"
            else -> null
        }
    }

    private fun containsNonEnglishScript(query: String): Boolean {
        val normalized = Normalizer.normalize(query, Normalizer.Form.NFC)
        return normalized.any {
            it.code in 0x4E00..0x9FFF ||
                it.code in 0x3040..0x30FF ||
                isHangul(it) ||
                it.code in 0x0400..0x04FF
        }
    }

    /**
     * Any non-ASCII letter outside the han, kana, hangul-syllable and cyrillic ranges counts here.
     * Such a letter blocks an en guess for accented Latin text.
     */
    private fun hasExtendedLatinLetter(text: String): Boolean =
        text.any { ch ->
            ch.isLetter() &&
                ch.code >= 0x80 &&
                ch.code !in 0x4E00..0x9FFF &&
                ch.code !in 0x3040..0x30FF &&
                ch.code !in 0xAC00..0xD7A3 &&
                ch.code !in 0x0400..0x04FF
        }

    private fun isHangul(ch: Char): Boolean =
        ch.code in 0xAC00..0xD7A3 ||
            ch.code in 0x1100..0x11FF ||
            ch.code in 0x3130..0x318F ||
            ch.code in 0xA960..0xA97F ||
            ch.code in 0xD7B0..0xD7FF

    @Deprecated("Use apiLangForQuery", ReplaceWith("apiLangForQuery(context, query)"))
    fun apiLang(context: Context): String = apiLangFromAppLocale(context)

    private fun hashUserId(raw: String): String {
        if (raw.isBlank()) return "guest"
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // Only the first 8 bytes of the digest are kept, giving 16 lowercase hex characters.
        return digest.take(8).joinToString("") { "%02x".format(it) }
    }

    private const val HISTORY_KEY_PREFIX = "pecron_ai_history_v1"
    private const val GUEST_USER_ID = "guest"
}
