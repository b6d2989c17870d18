/*
 * Caches automation rules, scenes and a status string in a concurrent in-memory map, keyed by
 * session key and mock flag. Entries are also written as Gson JSON to a private SharedPreferences
 * file. Disk is only used after init has stored a context; before that, get and save touch memory
 * alone. On a memory miss, get reads from disk and puts the result back into memory.
 */
package com.example.a5s.ui.xml

import android.content.Context
import com.example.a5s.automation.AutomationRule
import com.example.a5s.automation.AutomationScene
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap

object AutomationListCache  {
    private const val PREFS = "automation_list_cache_prefs"
    private const val KEY_PREFIX = "automation_list_"
    /**
     * Part of every cache key, so entries stored under another schema string are never read.
     */
    private const val CACHE_SCHEMA_VERSION = "v5"

    data class Entry(
        val sessionKey: String,
        val useMock: Boolean,
        val rules: List<AutomationRule>,
        val scenes: List<AutomationScene>,
        val status: String,
        val timestamp: Long,
    )

    private val memory = ConcurrentHashMap<String, Entry>()
    private val gson = Gson()

    @Volatile
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun get(sessionKey: String, useMock: Boolean): Entry? {
        val cacheKey = cacheKey(sessionKey, useMock)
        // A memory hit returns at once without reading disk.
        memory[cacheKey]?.let { return it }
        val ctx = appContext ?: return null
        val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PREFIX + cacheKey, null)
            ?: return null
        // Malformed or incompatible JSON yields null instead of throwing, and the stored string is
        // left in place.
        val parsed = runCatching {
            gson.fromJson<Entry>(raw, object : TypeToken<Entry>() {}.type)
        }.getOrNull() ?: return null
        memory[cacheKey] = parsed
        return parsed
    }

    fun save(
        sessionKey: String,
        useMock: Boolean,
        rules: List<AutomationRule>,
        scenes: List<AutomationScene>,
        status: String,
        persist: Boolean = true,
    ) {
        val cacheKey = cacheKey(sessionKey, useMock)
        val entry = Entry(
            sessionKey = sessionKey,
            useMock = useMock,
            rules = rules,
            scenes = scenes,
            status = status,
            timestamp = System.currentTimeMillis(),
        )
        // Memory is updated even when persist is false, so get returns this entry until clear runs
        // or the process ends.
        memory[cacheKey] = entry
        if (persist) {
            appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                ?.edit()
                ?.putString(KEY_PREFIX + cacheKey, gson.toJson(entry))
                ?.apply()
        }
    }

    fun clear() {
        memory.clear()
        // Removes the whole preferences file, including keys written under other schema versions.
        appContext?.deleteSharedPreferences(PREFS)
    }

    /**
     * For example, session "abc" with useMock true gives "v5_abc_true", stored on disk as
     * "automation_list_v5_abc_true".
     */
    private fun cacheKey(sessionKey: String, useMock: Boolean): String =
        "${CACHE_SCHEMA_VERSION}_${sessionKey}_$useMock"
}
