/*
 * Resolves the device locale into the country and language codes the app uses, and offers a
 * Locale.US string formatter. init() caches the first system locale. Until init() runs, getLocal
 * reads the system configuration on every call. After it runs, later system locale changes are not
 * picked up. getCountry and getLocalLanguage both build on getLocal.
 */
package com.galrenex.basic.common.utils

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import com.galrenex.basic.queclog.QLog
import java.util.Locale

object QuecAppUtil {
    private var cacheLocal : Locale? = null

    fun init() {
        cacheLocal = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
    }

    fun getLocal(): Locale? {
        var local = cacheLocal
        if (local == null) {
            local = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]
        }
        return local
    }

    fun getCountry(): String {
        val country = getLocal()?.country
        // A null or empty country falls back to "US".
        return country.takeIf { !it.isNullOrEmpty() } ?: "US"
    }

    /**
     * Countries whose Spanish variant maps to "es-419"
     */
    private val latinAmericanCountries = mutableListOf(
        "AR", "BO", "CL", "CO", "CR", "CU", "DO", "EC", "SV", "GT",
        "HN", "MX", "NI", "PA", "PY", "PE", "PR", "UY", "VE"
    )

    @JvmStatic
    fun format(format: String, vararg args: Any?): String {
        // Using Locale.US keeps number formatting fixed whatever the device locale, e.g. "%.1f" of
        // 1.5 gives "1.5", not "1,5".
        return String.format(Locale.US, format, *args)
    }

    /**
     * Maps the current locale to the language code used by the app
     */
    fun getLocalLanguage(): String {
        val local = getLocal()
        val language = local?.language
        val country = local?.country ?: "US"
        if (language == null) {
            QLog.e("language is null!")
            return "EN"
        }
        when (language) {
            "zh" -> {
                // A Traditional script or a HK/MO/TW region gives "zh-Hant", e.g. zh_TW gives
                // "zh-Hant" and zh_CN gives "CN".
                return if (("Hant" == local?.script) ||
                    "HK" == country ||
                    "MO" == country ||
                    "TW" == country
                ) {
                    "zh-Hant"
                } else {
                    "CN"
                }
            }

            "es" -> {
                // Spanish in a listed country, e.g. es_MX, gives "es-419", while es_ES falls
                // through to plain "es".
                if (latinAmericanCountries.contains(country.uppercase(Locale.ENGLISH))) {
                    return "$language-419"
                }
            }

            "pt" -> {
                if ("BR" == country) {
                    return "$language-$country"
                }
            }

            "hi" -> {
                return "hi-IN"
            }

            "in" -> {
                // Java's Locale reports the legacy codes "in" and "iw" for Indonesian and Hebrew,
                // so both are mapped to their current codes.
                return "id"
            }

            "iw" -> {
                return "he"
            }

            "en" -> {
                return "EN"
            }
        }
        // Unlisted languages, and es/pt without a matching country, return the bare language code.
        return language
    }
}
