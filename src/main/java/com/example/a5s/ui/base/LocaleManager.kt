/*
 * Keeps the user's chosen app language in settings_prefs and turns it into a Locale for contexts
 * and for the JVM default. Every code passes through normalizeCode, which maps case and underscore
 * variants onto a supported option code and anything else to system, so reads, writes and labels
 * agree. BaseActivity calls wrap from attachBaseContext. syncApplicationLocale and restartApp
 * bring an already running process onto a newly saved choice.
 */
package com.example.a5s.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.LocaleList

import com.example.a5s.R
import com.example.a5s.widget.DeviceStatusWidgetProvider

import java.util.Locale

object LocaleManager {
    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_LANGUAGE_CODE = "language_code"

    const val LANGUAGE_SYSTEM = "system"
    const val LANGUAGE_EN = "en"
    const val LANGUAGE_ZH_CN = "zh-CN"
    const val LANGUAGE_JA = "ja"
    const val LANGUAGE_FR = "fr"
    const val LANGUAGE_DE = "de"
    const val LANGUAGE_KO = "ko"
    const val LANGUAGE_ZH_TW = "zh-TW"
    const val LANGUAGE_ES = "es"
    const val LANGUAGE_TR = "tr"
    const val LANGUAGE_RU = "ru"
    const val LANGUAGE_NL = "nl"
    const val LANGUAGE_NB = "nb"

    /**
     * Sets the JVM default to the chosen locale, or to the system locale when system is selected,
     * and in that case returns the context untouched; otherwise it returns a configuration context
     * whose only locale is the chosen one.
     */
    fun wrap(context: Context): Context {
        val locale = localeForCode(getSavedLanguageCode(context))
        Locale.setDefault(locale ?: systemLocale(context))
        if (locale == null) return context

        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLocales(LocaleList(locale))
        return context.createConfigurationContext(config)
    }

    /**
     * Returns the raw stored string without normalizing it; localeForCode and languageLabel
     * normalize it later.
     */
    fun getSavedLanguageCode(context: Context): String {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LANGUAGE_CODE, LANGUAGE_SYSTEM) ?: LANGUAGE_SYSTEM
    }

    /**
     * Stores the normalized code, so an unsupported value such as pt is saved as system.
     */
    fun saveLanguageCode(context: Context, code: String) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LANGUAGE_CODE, normalizeCode(code))
            .apply()
        // Called with the application context right after the write is queued.
        DeviceStatusWidgetProvider.refreshAll(context.applicationContext)
    }

    fun languageOptions(): List<LanguageOption> = supportedLanguageOptions

    data class LanguageOption(
        val code: String,
        val labelResId: Int,
        val nativeLabel: String? = null
    )

    /**
     * languageOptions exposes entries in this order; system stays first and is excluded from tag
     * matching in normalizeCode.
     */
    private val supportedLanguageOptions = listOf(
        LanguageOption(LANGUAGE_SYSTEM, R.string.settings_language_system),
        LanguageOption(LANGUAGE_ZH_CN, R.string.settings_language_zh_cn, "简体中文"),
        LanguageOption(LANGUAGE_EN, R.string.settings_language_en, "English"),
        LanguageOption(LANGUAGE_JA, R.string.settings_language_ja, "日本語"),
        LanguageOption(LANGUAGE_FR, R.string.settings_language_fr, "Français"),
        LanguageOption(LANGUAGE_DE, R.string.settings_language_de, "Deutsch"),
        LanguageOption(LANGUAGE_KO, R.string.settings_language_ko, "한국어"),
        LanguageOption(LANGUAGE_ZH_TW, R.string.settings_language_zh_tw, "繁體中文"),
        LanguageOption(LANGUAGE_ES, R.string.settings_language_es, "Español"),
        LanguageOption(LANGUAGE_TR, R.string.settings_language_tr, "Türkçe"),
        LanguageOption(LANGUAGE_RU, R.string.settings_language_ru, "Русский"),
        LanguageOption(LANGUAGE_NL, R.string.settings_language_nl, "Nederlands"),
        LanguageOption(LANGUAGE_NB, R.string.settings_language_nb, "Norsk Bokmål")
    )

    /**
     * Codes are normalized first, so zh_cn finds the zh-CN entry; unsupported codes resolve to the
     * system label.
     */
    fun languageLabel(context: Context, code: String): String {
        val normalized = normalizeCode(code)
        val option = supportedLanguageOptions.firstOrNull { it.code == normalized }
        return option?.let { languageLabel(context, it) }
            ?: context.getString(R.string.settings_language_system)
    }

    /**
     * Entries with a native name show it in every UI language; only the system entry falls back to
     * its string resource.
     */
    fun languageLabel(context: Context, option: LanguageOption): String {
        return option.nativeLabel ?: context.getString(option.labelResId)
    }

    fun syncApplicationLocale(context: Context) {
        Locale.setDefault(currentLocale(context))
    }

    /**
     * Restarts from the launcher activity in a fresh, cleared task so every screen is rebuilt with
     * the new locale; without a launch intent, only the current activity is recreated.
     */
    fun restartApp(activity: Activity) {
        syncApplicationLocale(activity)
        val launchIntent = activity.packageManager
            .getLaunchIntentForPackage(activity.packageName)
        if (launchIntent == null) {
            activity.recreate()
            return
        }
        launchIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        activity.startActivity(launchIntent)
        // Closes the remaining activities of this task after the new task has been started.
        activity.finishAffinity()
    }

    fun currentLocale(context: Context): Locale {
        return localeForCode(getSavedLanguageCode(context)) ?: systemLocale(context)
    }

    /**
     * Falls back to the English tag when the locale produces a blank tag.
     */
    fun currentLanguageTag(context: Context): String =
        currentLocale(context).toLanguageTag().ifBlank { Locale.ENGLISH.toLanguageTag() }

    /**
     * Example: " ZH_tw " trims to ZH_tw, becomes the tag zh-TW and matches the zh-TW option; de-DE
     * stays de-DE, matches no option and returns system.
     */
    private fun normalizeCode(code: String): String {
        val trimmed = code.trim()
        if (trimmed.equals(LANGUAGE_SYSTEM, ignoreCase = true)) return LANGUAGE_SYSTEM

        val normalizedTag = normalizeLocaleTag(trimmed)
        return supportedLanguageOptions
            .firstOrNull { it.code != LANGUAGE_SYSTEM && normalizeLocaleTag(it.code) == normalizedTag }
            ?.code
            ?: LANGUAGE_SYSTEM
    }

    private fun localeForCode(code: String): Locale? {
        val normalized = normalizeCode(code)
        if (normalized == LANGUAGE_SYSTEM) return null
        // A tag that parses to an empty language yields null, so callers use the system locale.
        return Locale.forLanguageTag(normalized).takeIf { it.language.isNotBlank() }
    }

    private fun normalizeLocaleTag(tag: String): String {
        // Tags that Locale cannot parse come back as und; in that case the input, with underscores
        // replaced by hyphens, is compared as it is.
        if (tag.isBlank()) return ""
        return Locale.forLanguageTag(tag.replace('_', '-')).toLanguageTag()
            .takeUnless { it.isBlank() || it.equals("und", ignoreCase = true) }
            ?: tag.replace('_', '-')
    }

    /**
     * Takes the first entry of this context's configuration locale list.
     */
    private fun systemLocale(context: Context): Locale {
        val configuration = context.resources.configuration
        return configuration.locales[0]
    }
}
