/*
 * Keeps per-device parameter maps in an in-memory map and writes each one to SharedPreferences as
 * JSON after a short debounce, reading back from preferences on a memory miss. init must run
 * first: without a context, get sees only memory and put does nothing. merge and mergeReceived
 * read the current entry, overlay the new keys and pass the result to put. put also advances one
 * latest-receipt timestamp, held both in a volatile field and in preferences. clear cancels
 * pending writes and drops memory, the timestamp and the whole preferences file.
 */
package com.example.a5s.quec

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/** Per-device parameter cache in memory and SharedPreferences JSON. */
object DeviceParamsCacheStore {

    private const val PREFS = "device_params_cache_prefs"
    private const val KEY_PREFIX = "device_params_"
    private const val KEY_LATEST_RECEIVED = "_latest_received_at"
    /**
     * Each put restarts this delay for its key, so a burst of puts for one device writes only the
     * last value.
     */
    private const val WRITE_DEBOUNCE_MS = 350L

    private val gson = Gson()
    /**
     * Keyed by cacheKey and filled both by put and by get when it finds an entry in preferences.
     */
    private val memory = ConcurrentHashMap<String, CachedDeviceParams>()
    private val persistJobs = ConcurrentHashMap<String, Job>()
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var latestReceivedMillis: Long? = null

    /**
     * Set once the stored timestamp has been read, so a missing stored value is not read again on
     * every call.
     */
    @Volatile
    private var latestReceivedLoaded = false

    @Volatile
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun get(productKey: String, deviceKey: String): CachedDeviceParams? {
        // Blank keys are never cached: get returns null and put returns early.
        val key = cacheKey(productKey, deviceKey) ?: return null
        memory[key]?.let { return it }
        val ctx = appContext ?: return null
        val json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PREFIX + key, null) ?: return null
        // Unparsable JSON yields null, as if nothing were stored.
        val cached = runCatching {
            gson.fromJson<CachedDeviceParams>(
                json,
                object : TypeToken<CachedDeviceParams>() {}.type
            )
        }.getOrNull() ?: return null
        memory[key] = cached
        // Loading from preferences also raises the latest-receipt time if this entry's time is
        // newer.
        updateLatestReceived(cached)
        return cached
    }

    fun put(
        productKey: String,
        deviceKey: String,
        params: Map<String, Any>,
        receivedAtMillis: Long? = null
    ) {
        val key = cacheKey(productKey, deviceKey) ?: return
        // Without init the update is dropped entirely, including from memory.
        if (appContext == null) {
            return
        }
        val previous = get(productKey, deviceKey)
        val cached = CachedDeviceParams(
            productKey = productKey,
            deviceKey = deviceKey,
            updatedAtMillis = System.currentTimeMillis(),
            receivedAtMillis = receivedAtMillis ?: previous?.receivedAtMillis,
            params = params
        )
        memory[key] = cached
        updateLatestReceived(cached)
        schedulePersist(key, cached)
    }

    fun merge(productKey: String, deviceKey: String, params: Map<String, Any>) {
        if (params.isEmpty()) return
        val previous = get(productKey, deviceKey)?.params.orEmpty()
        // New values win on key collisions: {a=1, b=2} + {b=3} gives {a=1, b=3}.
        put(productKey, deviceKey, previous + params)
    }

    fun mergeReceived(
        productKey: String,
        deviceKey: String,
        params: Map<String, Any>
    ) {
        mergeReceived(productKey, deviceKey, params, System.currentTimeMillis())
    }

    fun mergeReceived(
        productKey: String,
        deviceKey: String,
        params: Map<String, Any>,
        receivedAtMillis: Long
    ) {
        if (params.isEmpty()) return
        val previous = get(productKey, deviceKey)?.params.orEmpty()
        put(productKey, deviceKey, previous + params, receivedAtMillis)
    }

    fun receivedAtMillis(productKey: String, deviceKey: String): Long? {
        return get(productKey, deviceKey)?.effectiveFreshnessAtMillis()
    }

    /** Latest receipt time across cached devices, falling back to the persisted value; null if none is known. */
    fun latestReceivedAtMillis(): Long? {
        // Once a value is known it is returned without rescanning memory.
        latestReceivedMillis?.let { return it }
        val fromMemory = memory.values
            .mapNotNull { it.receivedAtMillis }
            .maxOrNull()
        if (fromMemory != null) {
            latestReceivedMillis = fromMemory
            return fromMemory
        }
        if (latestReceivedLoaded) return null
        val ctx = appContext ?: return null
        // A missing key or a stored 0 reads as null.
        val stored = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong(KEY_LATEST_RECEIVED, 0L)
            .takeIf { it > 0L }
        latestReceivedLoaded = true
        latestReceivedMillis = stored
        return stored
    }

    private fun updateLatestReceived(cached: CachedDeviceParams) {
        val received = cached.receivedAtMillis ?: return
        var current = latestReceivedMillis
        // The stored value is loaded before the comparison, so an older in-memory receipt never
        // overwrites a newer persisted one.
        if (current == null && !latestReceivedLoaded) {
            val loadCtx = appContext
            if (loadCtx != null) {
                current = loadCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getLong(KEY_LATEST_RECEIVED, 0L)
                    .takeIf { it > 0L }
                latestReceivedLoaded = true
                latestReceivedMillis = current
            }
        }
        // Only a strictly newer time replaces the current one, and it is written at once rather
        // than debounced.
        if (current == null || received > current) {
            latestReceivedMillis = received
            val ctx = appContext ?: return
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_LATEST_RECEIVED, received)
                .apply()
        }
    }

    private fun cacheKey(productKey: String, deviceKey: String): String? {
        if (productKey.isBlank() || deviceKey.isBlank()) {
            return null
        }
        return "${productKey}_$deviceKey"
    }

    private fun schedulePersist(cacheKey: String, cached: CachedDeviceParams) {
        // Any pending write for this key is cancelled before the new one is scheduled.
        persistJobs.remove(cacheKey)?.cancel()
        val job = ioScope.launch {
            delay(WRITE_DEBOUNCE_MS)
            val ctx = appContext ?: return@launch
            val json = gson.toJson(cached)
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PREFIX + cacheKey, json)
                .apply()
        }
        persistJobs[cacheKey] = job
        // The two-argument remove drops the entry only while it still maps to this job, so a
        // cancelled older job cannot remove its replacement.
        job.invokeOnCompletion { persistJobs.remove(cacheKey, job) }
    }

    fun clear() {
        // Jobs still waiting out the delay are cancelled so they do not write entries back after
        // the file is deleted.
        persistJobs.values.forEach { it.cancel() }
        persistJobs.clear()
        memory.clear()
        latestReceivedMillis = null
        latestReceivedLoaded = false
        appContext?.deleteSharedPreferences(PREFS)
    }
}
