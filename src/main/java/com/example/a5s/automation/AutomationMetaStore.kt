/*
 * Keeps two in-memory maps of automation rule data, keyed by ruleId, and fills them from one
 * SharedPreferences file on first access. After each change, the changed map is written back as a
 * JSON list. init must run before the first read or write: if it has not, loading finds no
 * context, the maps stay empty and are still marked loaded, and nothing is saved. ensureLoaded
 * guards loading with a volatile flag and double-checked locking, so it runs at most once. clear
 * empties both maps, deletes the prefs file and marks the store loaded.
 */
package com.example.a5s.automation

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap

object AutomationMetaStore {
    private const val PREFS = "automation_meta_prefs"
    private const val KEY_REAL = "real_rules"
    private const val KEY_MOCK = "mock_rules"

    private val gson = Gson()
    private val realCache = ConcurrentHashMap<String, AutomationRuleMeta>()
    private val mockCache = ConcurrentHashMap<String, MockAutomationRule>()
    /**
     * Holds the application context rather than the caller's, so the singleton keeps no
     * shorter-lived Context.
     */
    @Volatile
    private var appContext: Context? = null
    @Volatile
    private var loaded = false

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getMeta(ruleId: String): AutomationRuleMeta? {
        ensureLoaded()
        return realCache[ruleId]
    }

    fun putMeta(meta: AutomationRuleMeta) {
        ensureLoaded()
        realCache[meta.ruleId] = meta
        persistReal()
    }

    fun removeMeta(ruleId: String) {
        ensureLoaded()
        realCache.remove(ruleId)
        persistReal()
    }

    fun listMockRules(): List<MockAutomationRule> {
        ensureLoaded()
        // The order compares ruleId as strings, so "9" sorts before "10".
        return mockCache.values.sortedByDescending { it.ruleId }
    }

    fun getMockRule(ruleId: String): MockAutomationRule? {
        ensureLoaded()
        return mockCache[ruleId]
    }

    fun putMockRule(rule: MockAutomationRule) {
        ensureLoaded()
        mockCache[rule.ruleId] = rule
        persistMock()
    }

    fun removeMockRule(ruleId: String) {
        ensureLoaded()
        mockCache.remove(ruleId)
        persistMock()
        // Removing a mock rule also drops its meta, so both stored keys are rewritten.
        removeMeta(ruleId)
    }

    fun clear() {
        synchronized(this) {
            realCache.clear()
            mockCache.clear()
            // Marking loaded stops the next access from reloading data from the file being
            // deleted.
            loaded = true
            appContext?.deleteSharedPreferences(PREFS)
        }
    }

    private fun ensureLoaded() {
        if (loaded) return
        synchronized(this) {
            // Checked again under the lock so that two threads that both saw false do not load
            // twice.
            if (loaded) return
            loadCaches()
            loaded = true
        }
    }

    private fun loadCaches() {
        // Without a context this returns early, and ensureLoaded still sets loaded, so data saved
        // earlier is not read even after a later init.
        val prefs = appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        val realJson = prefs.getString(KEY_REAL, null)
        val mockJson = prefs.getString(KEY_MOCK, null)
        realCache.clear()
        mockCache.clear()

        if (!realJson.isNullOrBlank()) {
            val type = object : TypeToken<List<AutomationRuleMeta>>() {}.type
            val list: List<AutomationRuleMeta> = gson.fromJson(realJson, type) ?: emptyList()
            // If the stored list repeats a ruleId, the later entry overwrites the earlier one.
            list.forEach { meta -> realCache[meta.ruleId] = meta }
        }

        if (!mockJson.isNullOrBlank()) {
            val type = object : TypeToken<List<MockAutomationRule>>() {}.type
            val list: List<MockAutomationRule> = gson.fromJson(mockJson, type) ?: emptyList()
            list.forEach { rule -> mockCache[rule.ruleId] = rule }
        }
    }

    private fun persistReal() {
        val prefs = appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        // The list is stored newest updatedAt first, but loading keys by ruleId, so this order is
        // not kept in memory; apply writes in the background.
        prefs.edit()
            .putString(KEY_REAL, gson.toJson(realCache.values.sortedByDescending { it.updatedAt }))
            .apply()
    }

    private fun persistMock() {
        val prefs = appContext?.getSharedPreferences(PREFS, Context.MODE_PRIVATE) ?: return
        prefs.edit()
            .putString(KEY_MOCK, gson.toJson(mockCache.values.toList()))
            .apply()
    }
}
