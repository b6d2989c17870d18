/*
 * Translates message strings sent by the backend, which are mostly Chinese, into the user's
 * current app language. localize trims the text and then tries three lookups in turn: an
 * exact-match map, compiled placeholder templates, and loose whitespace-insensitive regexes. The
 * exact map and the templates merge built-in entries with an optional JSON asset. They are built
 * lazily under a double-checked lock on this object and kept once set. A null result means the
 * caller should show the original text.
 */
package com.example.a5s.i18n

import android.content.Context
import com.example.a5s.ui.base.LocaleManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.InputStreamReader
import java.util.Locale

object BackendMessageLocalizer {
    /**
     * Read once by bundle(); if the file is missing or cannot be parsed, only the built-in entries
     * below are used.
     */
    private const val ASSET_PATH = "i18n/backend_messages.json"
    private val gson = Gson()

    /**
     * These three caches are read without locking and filled inside synchronized(this) with a
     * second null check. Once assigned, they are never replaced.
     */
    @Volatile
    private var cachedBundle: Bundle? = null

    @Volatile
    private var exactTranslations: Map<String, Map<String, String>>? = null

    @Volatile
    private var compiledTemplates: List<CompiledTemplate>? = null

    /**
     * buildRegex prefixes these characters with a backslash so that literal template text matches
     * only itself.
     */
    private val REGEX_METACHARS = setOf('\\', '.', '*', '+', '?', '(', ')', '[', ']', '{', '}', '|', '^', '$')
    /**
     * These are matched against text with all whitespace removed; the share pattern accepts either
     * 您 or 你.
     */
    private val FLEXIBLE_SHARE_FAILED_REGEX = Regex("^(.+?)分享给[您你]的设备(.+?)的分享失败$")
    private val FLEXIBLE_AUTOMATION_FAILED_REGEX = Regex("^(.+?)执行失败$")
    private val FLEXIBLE_AUTOMATION_SUCCEEDED_REGEX = Regex("^(.+?)执行成功$")

    /**
     * Keys are backend source strings; inner maps are keyed by the language tags that
     * preferredLanguageTags can produce.
     */
    private val BUILT_IN_SIMPLE = mapOf(
        "自动化日志提醒" to mapOf(
            "zh-CN" to "自动化日志提醒",
            "zh-TW" to "自動化日誌提醒",
            "en" to "Automation log reminder",
            "de" to "Automatisierungsprotokoll-Erinnerung",
            "es" to "Recordatorio del registro de automatización",
            "fr" to "Rappel du journal d’automatisation",
            "ja" to "オートメーションログ通知",
            "ko" to "자동화 로그 알림",
            "nb" to "Automatiseringslogg-varsel",
            "nl" to "Automatiseringslogmelding",
            "ru" to "Напоминание журнала автоматизации",
            "tr" to "Otomasyon günlüğü hatırlatıcısı"
        ),
        "开启家居模式，家庭ID不能为空" to mapOf(
            "zh-CN" to "已开启家居模式，家庭 ID 不能为空",
            "zh-TW" to "已開啟家居模式，家庭 ID 不能為空",
            "en" to "Home mode is enabled, so the family ID cannot be empty",
            "de" to "Der Zuhause-Modus ist aktiviert, daher darf die Familien-ID nicht leer sein",
            "es" to "El modo hogar está activado, por lo que el ID de familia no puede estar vacío",
            "fr" to "Le mode domicile est activé, l’ID de famille ne peut pas être vide",
            "ja" to "ホームモードが有効なため、ファミリーIDを空にできません",
            "ko" to "홈 모드가 활성화되어 가족 ID는 비워 둘 수 없습니다",
            "nb" to "Hjemmemodus er aktivert, så familie-ID kan ikke være tom",
            "nl" to "Thuismodus is ingeschakeld, dus gezins-ID mag niet leeg zijn",
            "ru" to "Режим дома включен, поэтому идентификатор семьи не может быть пустым",
            "tr" to "Ev modu etkin, bu nedenle aile kimliği boş olamaz"
        )
    )

    /**
     * Each pattern and each of its translations is compiled into a matcher by templates(), so text
     * already rendered in any listed language is matched too.
     */
    private val BUILT_IN_TEMPLATES = listOf(
        TemplateEntry(
            pattern = "%@执行失败",
            translations = mapOf(
                "zh-CN" to "%@执行失败",
                "zh-TW" to "%@執行失敗",
                "en" to "%@ execution failed",
                "de" to "Ausführung von %@ fehlgeschlagen",
                "es" to "Error al ejecutar %@",
                "fr" to "Échec de l’exécution de %@",
                "ja" to "%@ の実行に失敗しました",
                "ko" to "%@ 실행 실패",
                "nb" to "Kjøring av %@ mislyktes",
                "nl" to "Uitvoering van %@ mislukt",
                "ru" to "Не удалось выполнить %@",
                "tr" to "%@ yürütülemedi"
            )
        ),
        TemplateEntry(
            pattern = "%@执行成功",
            translations = mapOf(
                "zh-CN" to "%@执行成功",
                "zh-TW" to "%@執行成功",
                "en" to "%@ execution succeeded",
                "de" to "Ausführung von %@ erfolgreich",
                "es" to "%@ ejecutado correctamente",
                "fr" to "%@ exécuté avec succès",
                "ja" to "%@ を実行しました",
                "ko" to "%@ 실행 성공",
                "nb" to "%@ ble kjørt",
                "nl" to "%@ uitgevoerd",
                "ru" to "%@ выполнено",
                "tr" to "%@ yürütüldü"
            )
        ),
        TemplateEntry(
            pattern = "%@分享给您的设备%@的分享失败",
            translations = mapOf(
                "zh-CN" to "%@分享给您的设备%@的分享失败",
                "zh-TW" to "%@分享給您的裝置%@的分享失敗",
                "en" to "%@ failed to share device %@ with you",
                "de" to "%@ konnte das Gerät %@ nicht mit Ihnen teilen",
                "es" to "%@ no pudo compartir el dispositivo %@ contigo",
                "fr" to "%@ n’a pas pu partager l’appareil %@ avec vous",
                "ja" to "%@ はデバイス %@ の共有に失敗しました",
                "ko" to "%@님이 기기 %@ 공유에 실패했습니다",
                "nb" to "%@ kunne ikke dele enheten %@ med deg",
                "nl" to "%@ kon apparaat %@ niet met u delen",
                "ru" to "%@ не удалось поделиться устройством %@ с вами",
                "tr" to "%@, %@ cihazını sizinle paylaşamadı"
            )
        )
    )

    fun localize(context: Context, text: String): String? {
        val normalized = text.trim()
        // Empty or whitespace-only input returns null before any cache is built.
        if (normalized.isBlank()) return null

        val langTags = preferredLanguageTags(context)
        // Any language's text can be a key here, because addExactTranslations registers every
        // translation value as well as the source.
        val direct = exactMap(context)[normalized]
        if (direct != null) {
            val selected = pickTranslation(direct, langTags)
            // Returns null when the chosen text equals the input. For example, a zh-CN user
            // receiving 自动化日志提醒 gets null, since that translation is identical.
            return if (selected != null && selected != normalized) selected else null
        }

        // Templates are tried in list order, built-ins before asset entries. A template whose map
        // has no value for any preferred tag is skipped, and the next one is tried.
        templates(context).forEach { template ->
            val match = template.regex.matchEntire(normalized) ?: return@forEach
            // groupValues[0] is the whole match; only the capture groups become placeholder
            // arguments.
            val args = match.groupValues.drop(1)
            val selected = pickTranslation(template.translations, langTags) ?: return@forEach
            return renderTemplate(selected, args)
        }

        return localizeBuiltInPattern(normalized, langTags)
    }

    // Fallback matching with all whitespace removed and looser wording.
    private fun localizeBuiltInPattern(text: String, langTags: List<String>): String? {
        // Example: "A 执行 失败" becomes "A执行失败" and matches FLEXIBLE_AUTOMATION_FAILED_REGEX. Spaces
        // inside the captured name are also removed, so the argument is rendered without them.
        val compact = text.replace(Regex("\\s+"), "")

        FLEXIBLE_SHARE_FAILED_REGEX.matchEntire(compact)?.let { match ->
            val translations = mapOf(
                "zh-CN" to "%@分享给您的设备%@的分享失败",
                "zh-TW" to "%@分享給您的裝置%@的分享失敗",
                "en" to "%@ failed to share device %@ with you",
                "de" to "%@ konnte das Gerät %@ nicht mit Ihnen teilen",
                "es" to "%@ no pudo compartir el dispositivo %@ contigo",
                "fr" to "%@ n’a pas pu partager l’appareil %@ avec vous",
                "ja" to "%@ はデバイス %@ の共有に失敗しました",
                "ko" to "%@님이 기기 %@ 공유에 실패했습니다",
                "nb" to "%@ kunne ikke dele enheten %@ med deg",
                "nl" to "%@ kon apparaat %@ niet met u delen",
                "ru" to "%@ не удалось поделиться устройством %@ с вами",
                "tr" to "%@, %@ cihazını sizinle paylaşamadı"
            )
            // This return exits localizeBuiltInPattern itself, not just the let block, so no
            // further pattern is tried.
            val selected = pickTranslation(translations, langTags) ?: return null
            return renderTemplate(selected, match.groupValues.drop(1))
        }

        FLEXIBLE_AUTOMATION_FAILED_REGEX.matchEntire(compact)?.let { match ->
            val translations = mapOf(
                "zh-CN" to "%@执行失败",
                "zh-TW" to "%@執行失敗",
                "en" to "%@ execution failed",
                "de" to "Ausführung von %@ fehlgeschlagen",
                "es" to "Error al ejecutar %@",
                "fr" to "Échec de l’exécution de %@",
                "ja" to "%@ の実行に失敗しました",
                "ko" to "%@ 실행 실패",
                "nb" to "Kjøring av %@ mislyktes",
                "nl" to "Uitvoering van %@ mislukt",
                "ru" to "Не удалось выполнить %@",
                "tr" to "%@ yürütülemedi"
            )
            val selected = pickTranslation(translations, langTags) ?: return null
            return renderTemplate(selected, match.groupValues.drop(1))
        }

        FLEXIBLE_AUTOMATION_SUCCEEDED_REGEX.matchEntire(compact)?.let { match ->
            val translations = mapOf(
                "zh-CN" to "%@执行成功",
                "zh-TW" to "%@執行成功",
                "en" to "%@ execution succeeded",
                "de" to "Ausführung von %@ erfolgreich",
                "es" to "%@ ejecutado correctamente",
                "fr" to "%@ exécuté avec succès",
                "ja" to "%@ を実行しました",
                "ko" to "%@ 실행 성공",
                "nb" to "%@ ble kjørt",
                "nl" to "%@ uitgevoerd",
                "ru" to "%@ выполнено",
                "tr" to "%@ yürütüldü"
            )
            val selected = pickTranslation(translations, langTags) ?: return null
            return renderTemplate(selected, match.groupValues.drop(1))
        }

        return null
    }

    /**
     * Built-ins are added before asset entries. Because of putIfAbsent, a built-in key keeps its
     * translation set when the asset repeats it.
     */
    private fun exactMap(context: Context): Map<String, Map<String, String>> {
        exactTranslations?.let { return it }
        synchronized(this) {
            exactTranslations?.let { return it }
            val merged = linkedMapOf<String, Map<String, String>>()
            BUILT_IN_SIMPLE.forEach { (source, translations) ->
                addExactTranslations(merged, source, translations)
            }
            bundle(context)?.simple.orEmpty().forEach { (source, translations) ->
                addExactTranslations(merged, source, translations)
            }
            // Cached even when bundle() returned null, so a failed asset load leaves this map with
            // built-in entries only.
            exactTranslations = merged
            return merged
        }
    }

    // Registers the source text and every translation as lookup keys for the same translation set.
    private fun addExactTranslations(
        target: MutableMap<String, Map<String, String>>,
        source: String,
        translations: Map<String, String>
    ) {
        // The first registration of a key wins. For example, the zh-CN value 自动化日志提醒 equals its
        // source, so the second putIfAbsent for it changes nothing.
        if (source.isNotBlank()) target.putIfAbsent(source, translations)
        translations.values.forEach { canonical ->
            if (canonical.isNotBlank()) target.putIfAbsent(canonical, translations)
        }
    }

    /**
     * Walks the tags in preference order and returns the first non-blank value. Blank translations
     * are treated as missing.
     */
    private fun pickTranslation(translations: Map<String, String>, langTags: List<String>): String? {
        langTags.forEach { tag ->
            val value = translations[tag]?.takeIf { it.isNotBlank() }
            if (value != null) return value
        }
        return null
    }

    // Replaces %@, %d, %ld and %lu placeholders in order with the captured arguments.
    private fun renderTemplate(template: String, args: List<String>): String {
        // Example: "%@ failed to share device %@ with you" with args [A, B] gives "A failed to
        // share device B with you". A placeholder with no remaining argument renders as nothing,
        // and extra arguments are ignored.
        val output = StringBuilder()
        var index = 0
        var argIndex = 0
        while (index < template.length) {
            val ch = template[index]
            // A trailing '%', or '%' followed by any other character, falls through and is copied
            // literally.
            if (ch == '%' && index + 1 < template.length) {
                val remainder = template.substring(index + 1)
                val consumed = when {
                    remainder.startsWith("@") -> 1
                    remainder.startsWith("ld") || remainder.startsWith("lu") -> 2
                    remainder.startsWith("d") -> 1
                    else -> 0
                }
                if (consumed > 0) {
                    if (argIndex < args.size) {
                        output.append(args[argIndex])
                        argIndex += 1
                    }
                    // Skips the '%' plus the one or two specifier characters counted in consumed.
                    index += 1 + consumed
                    continue
                }
            }
            output.append(ch)
            index += 1
        }
        return output.toString()
    }

    /**
     * Neither a thrown exception nor a null result from Gson is cached, so a later call tries
     * reading the asset again.
     */
    private fun bundle(context: Context): Bundle? {
        cachedBundle?.let { return it }
        synchronized(this) {
            cachedBundle?.let { return it }
            val parsed = runCatching {
                context.applicationContext.assets.open(ASSET_PATH).use { raw ->
                    InputStreamReader(raw, Charsets.UTF_8).use { reader ->
                        gson.fromJson(reader, Bundle::class.java)
                    }
                }
            }.getOrNull() ?: return null
            cachedBundle = parsed
            return parsed
        }
    }

    private fun templates(context: Context): List<CompiledTemplate> {
        compiledTemplates?.let { return it }
        synchronized(this) {
            compiledTemplates?.let { return it }
            // Candidates are the pattern plus every non-blank translation. distinct() drops
            // duplicates, for example a zh-CN value identical to the pattern. Candidates whose
            // regex fails to compile are dropped silently.
            val compiled = (BUILT_IN_TEMPLATES + bundle(context)?.templates.orEmpty())
                .flatMap { entry ->
                    val translations = entry.translations.orEmpty()
                    val candidates = buildList {
                        entry.pattern?.takeIf { it.isNotBlank() }?.let(::add)
                        addAll(translations.values.filter { it.isNotBlank() })
                    }.distinct()
                    // Each candidate gets its own CompiledTemplate, but all of them share the
                    // entry's translation map, so matching in any language selects the same output
                    // set.
                    candidates.mapNotNull { candidate ->
                        runCatching { buildRegex(candidate) }.getOrNull()?.let { regex ->
                            CompiledTemplate(regex, translations)
                        }
                    }
                }
            compiledTemplates = compiled
            return compiled
        }
    }

    // Turns a template into an anchored regex: placeholders become capture groups, other text is escaped.
    private fun buildRegex(pattern: String): Regex {
        // Example: "%@执行失败" becomes ^(.+?)执行失败$, and "%d个" becomes ^(\d+)个$. Anchoring forces the
        // whole message to match.
        val regex = StringBuilder("^")
        var index = 0
        while (index < pattern.length) {
            val ch = pattern[index]
            if (ch == '%' && index + 1 < pattern.length) {
                val remainder = pattern.substring(index + 1)
                when {
                    remainder.startsWith("@") -> {
                        regex.append("(.+?)")
                        index += 2
                        continue
                    }
                    // %ld and %lu consume three characters, '%' plus two letters, while %@ and %d
                    // consume two.
                    remainder.startsWith("ld") || remainder.startsWith("lu") -> {
                        regex.append("(\\d+)")
                        index += 3
                        continue
                    }
                    remainder.startsWith("d") -> {
                        regex.append("(\\d+)")
                        index += 2
                        continue
                    }
                }
            }
            // Example: a literal "." becomes "\.", so it no longer matches any character.
            if (ch in REGEX_METACHARS) regex.append('\\')
            regex.append(ch)
            index += 1
        }
        regex.append('$')
        // DOT_MATCHES_ALL lets a (.+?) capture span line breaks in multi-line messages.
        return Regex(regex.toString(), setOf(RegexOption.DOT_MATCHES_ALL))
    }

    /**
     * Builds the ordered tag list used by pickTranslation, from most to least specific. For Locale
     * zh-Hant-HK the list is zh-Hant-HK, zh-HK, zh-Hant, zh, zh-TW, en. For en-US it is en-US, en.
     */
    private fun preferredLanguageTags(context: Context): List<String> {
        val locale = LocaleManager.currentLocale(context.applicationContext)
        val languageTag = locale.toLanguageTag().trim()
        val language = locale.language.trim()
        val script = locale.script.trim()
        val country = locale.country.trim()
        val out = mutableListOf<String>()
        out += languageTag
        if (language.isNotBlank() && country.isNotBlank()) out += "$language-$country"
        if (language.isNotBlank() && script.isNotBlank()) out += "$language-$script"
        if (language.isNotBlank()) out += language
        if (language.equals("nl", ignoreCase = true)) out += "en"
        if (language.equals("zh", ignoreCase = true)) {
            when {
                // Traditional Chinese is chosen for Taiwan, Hong Kong, Macau or the Hant script;
                // every other Chinese locale falls back to simplified zh-CN.
                country.uppercase(Locale.ROOT) in setOf("TW", "HK", "MO") || script.equals("Hant", ignoreCase = true) -> out += "zh-TW"
                else -> out += "zh-CN"
            }
        }
        // "en" is always last, so any map with a non-blank English value yields a result.
        out += "en"
        // distinct() keeps the first occurrence, so duplicate tags keep their earliest position.
        return out.map { it.trim() }.filter { it.isNotBlank() }.distinct()
    }

    /**
     * Gson target for the asset, shaped as {"simple": {source: {tag: text}}, "templates":
     * [{"pattern": ..., "translations": {...}}]}; callers still guard simple and templates with
     * orEmpty().
     */
    private data class Bundle(
        @SerializedName("simple") val simple: Map<String, Map<String, String>> = emptyMap(),
        @SerializedName("templates") val templates: List<TemplateEntry> = emptyList()
    )

    /**
     * Both fields are nullable because the JSON may omit them. A blank pattern is not compiled,
     * and missing translations become an empty map, which never yields a translation.
     */
    private data class TemplateEntry(
        @SerializedName("pattern") val pattern: String? = null,
        @SerializedName("translations") val translations: Map<String, String>? = null
    )

    private data class CompiledTemplate(
        val regex: Regex,
        val translations: Map<String, String>
    )
}
