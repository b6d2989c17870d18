/*
 * Keeps parsed CachedTsl objects per product key in memory, backed by SharedPreferences where each
 * is stored as JSON under a prefixed key. init must run first: without a context, get only sees
 * memory and disk writes are dropped. warmUp bulk-loads stored entries in the background, get
 * falls back to a synchronous disk read on a miss, and put updates memory at once while delaying
 * the disk write per key. clear cancels pending writes and wipes both layers.
 */
package com.example.a5s.quec

import android.content.Context
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object TslCacheStore {
    private const val PREFS = "tsl_cache_prefs"
    private const val KEY_PREFIX = "tsl_"
    private const val WRITE_DEBOUNCE_MS = 350L

    @Volatile
    private var appContext: Context? = null

    private val gson = Gson()
    private val memory = ConcurrentHashMap<String, CachedTsl>()
    private val persistJobs = ConcurrentHashMap<String, Job>()
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun warmUp() {
        val ctx = appContext ?: return
        // Parsing runs on the IO scope; keys without the prefix, blank product keys, non-String
        // values and JSON that fails to parse are skipped.
        ioScope.launch {
            val all = runCatching {
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
            }.getOrNull().orEmpty()
            val type = object : com.google.gson.reflect.TypeToken<CachedTsl>() {}.type
            all.forEach { (rawKey, value) ->
                if (!rawKey.startsWith(KEY_PREFIX)) return@forEach
                val productKey = rawKey.removePrefix(KEY_PREFIX)
                if (productKey.isBlank()) return@forEach
                val json = value as? String ?: return@forEach
                val cached = runCatching { gson.fromJson<CachedTsl>(json, type) }.getOrNull()
                if (cached != null) {
                    memory[productKey] = cached
                }
            }
        }
    }

    fun get(productKey: String): CachedTsl? {
        if (productKey.isBlank()) return null
        // A memory hit skips the disk read; a miss parses the stored JSON and caches it so the
        // next call is served from memory.
        memory[productKey]?.let { return it }
        val ctx = appContext ?: return null
        val json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PREFIX + productKey, null) ?: return null
        val cached = runCatching {
            val type = object : com.google.gson.reflect.TypeToken<CachedTsl>() {}.type
            gson.fromJson<CachedTsl>(json, type)
        }.getOrNull()
        if (cached != null) {
            memory[productKey] = cached
        }
        return cached
    }

    fun put(productKey: String, cached: CachedTsl) {
        if (productKey.isBlank()) return
        memory[productKey] = cached
        schedulePersist(productKey, cached)
    }

    private fun schedulePersist(productKey: String, cached: CachedTsl) {
        // Cancelling the pending write makes the debounce per key: two puts 100 ms apart produce
        // one write of the second value, 350 ms after it.
        persistJobs.remove(productKey)?.cancel()
        val job = ioScope.launch {
            delay(WRITE_DEBOUNCE_MS)
            val ctx = appContext ?: return@launch
            val json = gson.toJson(cached)
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PREFIX + productKey, json)
                .apply()
        }
        persistJobs[productKey] = job
        // The two-argument remove drops the entry only while it still maps to this job, so a newer
        // job registered meanwhile stays tracked.
        job.invokeOnCompletion { persistJobs.remove(productKey, job) }
    }

    fun clear() {
        persistJobs.values.forEach { it.cancel() }
        persistJobs.clear()
        memory.clear()
        appContext?.deleteSharedPreferences(PREFS)
    }
}
