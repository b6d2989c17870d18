/*
 * Caches dashboard UI state per product and device key, both in memory and in SharedPreferences.
 * init must run first, because without a context put does nothing and get can only answer from
 * memory. put updates memory at once and schedules a debounced write on an IO coroutine. get
 * checks memory first, then falls back to the stored JSON and caches whatever it parses. clear
 * cancels pending writes and empties both layers.
 */
package com.example.a5s.quec

import android.content.Context
import com.example.a5s.ui.main.DashboardUiState
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 首页状态缓存（内存 + 持久化）。
 */
object DashboardStateCacheStore {

    private const val PREFS = "dashboard_state_cache_prefs"
    private const val KEY_PREFIX = "dashboard_state_"
    /**
     * Each put restarts this delay, so a burst of puts spaced under 350 ms writes only the last
     * state.
     */
    private const val WRITE_DEBOUNCE_MS = 350L

    private val gson = Gson()
    @Volatile private var appContext: Context? = null

    private val memory = ConcurrentHashMap<String, CachedDashboardState>()
    private val persistJobs = ConcurrentHashMap<String, Job>()
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Returns null for blank keys. A parse failure also yields null and leaves memory unset, so
     * the next call retries the stored string.
     */
    internal fun get(productKey: String, deviceKey: String): CachedDashboardState? {
        val cacheKey = cacheKey(productKey, deviceKey) ?: return null
        memory[cacheKey]?.let { return it }
        val ctx = appContext ?: return null
        val json = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PREFIX + cacheKey, null)
            ?: return null
        val loaded = runCatching {
            gson.fromJson<CachedDashboardState>(json, object : TypeToken<CachedDashboardState>() {}.type)
        }.getOrNull()
        if (loaded != null) memory[cacheKey] = loaded
        return loaded
    }

    internal fun put(productKey: String, deviceKey: String, state: DashboardUiState) {
        val cacheKey = cacheKey(productKey, deviceKey) ?: return
        if (appContext == null) return
        val cached = CachedDashboardState(
            productKey,
            deviceKey,
            System.currentTimeMillis(),
            state
        )

        memory[cacheKey] = cached

        schedulePersist(cacheKey, cached)
    }

    private fun cacheKey(productKey: String, deviceKey: String): String? {
        if (productKey.isBlank() || deviceKey.isBlank()) return null
        return "${productKey}_$deviceKey"
    }

    private fun schedulePersist(cacheKey: String, cached: CachedDashboardState) {
        // Cancelling the earlier pending write first means only the newest state for this key
        // reaches disk.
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
        // finished older job cannot remove its replacement.
        job.invokeOnCompletion { persistJobs.remove(cacheKey, job) }
    }

    fun clear() {
        persistJobs.values.forEach { it.cancel() }
        persistJobs.clear()
        memory.clear()
        // Deletes the whole preferences file, dropping the stored state for every product and
        // device.
        appContext?.deleteSharedPreferences(PREFS)
    }
}
