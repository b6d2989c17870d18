/*
 * Reads app string resources in the language given by an AI backend lang code instead of the
 * device locale. apiLangToLocale maps the code to a Locale, localizedContext builds a
 * configuration context for that locale, and getString reads the resource through that context.
 */
package com.example.a5s.ai

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import java.util.Locale

/** 与 AI 后端 `lang` 对齐的应用内资源 Context。 */
object AiAssistantStrings {

    fun getString(context: Context, apiLang: String, resId: Int, vararg formatArgs: Any): String {
        val ctx = localizedContext(context, apiLang)
        // Format arguments are passed only when some are given; otherwise the resource is read as
        // it is.
        return if (formatArgs.isEmpty()) ctx.getString(resId) else ctx.getString(resId, *formatArgs)
    }

    fun localizedContext(context: Context, apiLang: String): Context {
        val locale = apiLangToLocale(apiLang)
        // The configuration is copied, so the passed context's own resources are left unchanged.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLocales(LocaleList(locale))
        return context.createConfigurationContext(config)
    }

    fun apiLangToLocale(apiLang: String): Locale {
        // Both "no" and "nb" map to nb, and "zh" maps to zh-CN. Any other code goes straight to
        // forLanguageTag, and a blank code falls back to en.
        return when (apiLang) {
            "zh" -> Locale.forLanguageTag("zh-CN")
            "no" -> Locale.forLanguageTag("nb")
            "nb" -> Locale.forLanguageTag("nb")
            "nl" -> Locale.forLanguageTag("nl")
            "ja" -> Locale.JAPANESE
            "ko" -> Locale.KOREAN
            "de" -> Locale.GERMAN
            "fr" -> Locale.FRENCH
            "es" -> Locale.forLanguageTag("es")
            "ru" -> Locale.forLanguageTag("ru")
            "tr" -> Locale.forLanguageTag("tr")
            "en" -> Locale.ENGLISH
            else -> Locale.forLanguageTag(apiLang.ifBlank { "en" })
        }
    }
}
