/*
 * Maps device property, event, service and option codes to translated labels from a JSON asset,
 * returning the caller's fallback when nothing fits. All four public lookups go through
 * resolveLabel, which loads the shared bundle once, picks one entry and then tries language keys
 * derived from the app locale. Entries are matched first by candidate code and value, then, for
 * options, by candidate code and fallback text, and finally by kind and fallback text alone.
 */
package com.example.a5s.i18n

import android.content.Context
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.main.candidateCodesFor
import com.google.gson.Gson
import java.io.InputStreamReader
import java.util.Locale
import kotlin.math.abs

/**
 * 设备特殊文案查找器。
 *
 * 文案数据来自 assets 中的 device_labels.json，按当前应用语言选取翻译，
 * 找不到时返回调用方提供的 fallback。
 */
object DeviceLabelStore {
    private const val ASSET_PATH = "i18n/device_labels.json"

    private val gson = Gson()

    @Volatile
    private var cachedBundle: DeviceLabelBundle? = null

    fun propertyLabel(context: Context, code: String, fallback: String): String {
        return resolveLabel(context, kind = "property", code = code, value = "", fallback = fallback)
    }

    fun eventLabel(context: Context, code: String, fallback: String): String {
        return resolveLabel(context, kind = "event", code = code, value = "", fallback = fallback)
    }

    fun serviceLabel(context: Context, code: String, fallback: String): String {
        return resolveLabel(context, kind = "service", code = code, value = "", fallback = fallback)
    }

    /**
     * A null rawValue becomes empty, and the final matching pass then accepts an option entry with
     * any value.
     */
    fun optionLabel(context: Context, propertyCode: String, rawValue: String?, fallback: String): String {
        return resolveLabel(
            context = context,
            kind = "option",
            code = propertyCode,
            value = rawValue.orEmpty(),
            fallback = fallback
        )
    }

    private fun resolveLabel(
        context: Context,
        kind: String,
        code: String,
        value: String,
        fallback: String
    ): String {
        // Skips the lookup when there is neither a code nor any fallback text to match on.
        if (code.isBlank() && fallback.isBlank()) return fallback

        val entries = bundle(context).entries
        // Candidates are tried in order, and for each one a value match beats a translation match.
        // Only if no candidate hits does the search ignore the code and match kind plus fallback
        // text.
        val matched = candidateCodesFor(code).firstNotNullOfOrNull { candidate ->
            entries.firstOrNull { entry ->
                entry.kind.equals(kind, ignoreCase = true) &&
                    entry.code.equals(candidate, ignoreCase = true) &&
                    valueMatches(entry.value, value)
            } ?: entries.firstOrNull { entry ->
                entry.kind.equals(kind, ignoreCase = true) &&
                    entry.code.equals(candidate, ignoreCase = true) &&
                    kind.equals("option", ignoreCase = true) &&
                    translationMatches(entry.translations, fallback)
            }
        } ?: entries.firstOrNull { entry ->
            entry.kind.equals(kind, ignoreCase = true) &&
                translationMatches(entry.translations, fallback) &&
                optionValueMatches(kind, entry.value, value)
        }

        if (matched == null) return fallback

        // Blank translations are skipped, so a missing zh-CN text falls through to the next key
        // and finally to en.
        for (languageKey in preferredLanguageTags(context)) {
            val translated = matched.translations[languageKey]
            if (!translated.isNullOrBlank()) return translated
        }

        return fallback
    }

    private fun bundle(context: Context): DeviceLabelBundle {
        // The second null check inside synchronized keeps two threads from both reading the asset.
        return cachedBundle ?: synchronized(this) {
            cachedBundle ?: loadBundle(context.applicationContext).also { cachedBundle = it }
        }
    }

    private fun loadBundle(context: Context): DeviceLabelBundle {
        // A missing or malformed asset, or an empty one that Gson parses to null, gives an empty
        // bundle. That bundle is cached too, so later lookups return the fallback without
        // retrying.
        return runCatching {
            context.assets.open(ASSET_PATH).use { input ->
                InputStreamReader(input, Charsets.UTF_8).use { reader ->
                    gson.fromJson(reader, DeviceLabelBundle::class.java) ?: DeviceLabelBundle()
                }
            }
        }.getOrElse {
            DeviceLabelBundle()
        }
    }

    private fun preferredLanguageTags(context: Context): List<String> {
        val locale = currentLocale(context)
        val languageTag = locale.toLanguageTag().trim()
        val language = locale.language.trim()
        val script = locale.script.trim()
        val country = locale.country.trim()

        // For zh-Hans-CN this yields zh-Hans-CN, zh-CN, zh-Hans, zh, en, with duplicates such as
        // the second zh-CN removed by distinct.
        return buildList {
            add(languageTag)
            if (language.isNotBlank() && script.isNotBlank() && country.isNotBlank()) {
                add(languageTag(language, script, country))
            }
            if (language.isNotBlank() && country.isNotBlank()) {
                add(languageTag(language, country))
            }
            if (language.isNotBlank() && script.isNotBlank()) {
                add(languageTag(language, script))
            }
            add(language)
            // Any Chinese locale tries zh-CN after plain zh and before the en default.
            if (language.equals("zh", ignoreCase = true)) {
                add("zh-CN")
            }
            add("en")
        }.map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
    }

    private fun currentLocale(context: Context): Locale {
        return LocaleManager.currentLocale(context)
    }

    /**
     * Blank parts are dropped, so languageTag("zh", "", "CN") gives zh-CN.
     */
    private fun languageTag(language: String, vararg extra: String): String {
        return buildString {
            append(language)
            extra.filter { it.isNotBlank() }.forEach { part ->
                append('-')
                append(part)
            }
        }
    }

    /**
     * Trimmed equal strings match; otherwise both must parse as numbers within 0.0001, so "1"
     * matches "1.0" but "on" never matches "1".
     */
    private fun valueMatches(expected: String, actual: String): Boolean {
        val normalizedExpected = expected.trim()
        val normalizedActual = actual.trim()
        if (normalizedExpected == normalizedActual) return true

        val expectedNumeric = normalizedExpected.toDoubleOrNull()
        val actualNumeric = normalizedActual.toDoubleOrNull()
        return expectedNumeric != null && actualNumeric != null && abs(expectedNumeric - actualNumeric) < 0.0001
    }

    /**
     * Compares against the text in every language, ignoring case; a blank fallback never matches.
     */
    private fun translationMatches(translations: Map<String, String>, fallback: String): Boolean {
        val normalizedFallback = fallback.trim()
        if (normalizedFallback.isBlank()) return false

        return translations.values.any { translated ->
            translated.trim().equals(normalizedFallback, ignoreCase = true)
        }
    }

    /**
     * Only options are constrained by value, and a blank actual value accepts any entry.
     */
    private fun optionValueMatches(kind: String, expected: String, actual: String): Boolean {
        if (!kind.equals("option", ignoreCase = true)) return true
        if (actual.isBlank()) return true
        return valueMatches(expected, actual)
    }
}
