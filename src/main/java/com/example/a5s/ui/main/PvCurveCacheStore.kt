/*
 * Keeps photovoltaic curve UI states in a process-wide cache, with an in-memory map in front of
 * SharedPreferences storage where each entry is JSON under a prefixed key. `init` must run first
 * with a context, or all disk reads and writes are skipped. `put` converts a UI state into its
 * cached form, updates memory and schedules a debounced disk write. `get` checks memory, then
 * disk, and rebuilds a UI state only for the configs and time window the caller passes. `warmUp`
 * bulk-loads stored entries into memory in the background, and `clear` empties both layers.
 */
package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PvCurveCacheStore {
    /**
     * A 1,000 ms debounce means three puts to one key within a second produce a single disk write,
     * holding the last state.
     */
    private const val FLUSH_DEBOUNCE_MILLIS = 1_000L
    private const val PREFS = "pv_curve_cache_prefs"
    private const val KEY_PREFIX = "pv_curve_v1_"
    /**
     * Caps how many in-window points per series are written, so that one stored JSON entry stays
     * bounded.
     */
    private const val MAX_POINTS_PER_SERIES = 5_000

    private val gson = Gson()

    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Keyed by the caller's cache key without `KEY_PREFIX`; disk keys are `KEY_PREFIX + cacheKey`.
     */
    private val memory = ConcurrentHashMap<String, CachedPvCurveState>()
    /**
     * Holds at most one pending flush job per cache key, so a newer put can cancel the older
     * write.
     */
    private val pendingFlushJobs = ConcurrentHashMap<String, Job>()

    @Volatile
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun warmUp() {
        val context = appContext ?: return
        ioScope.launch {
            val all = runCatching {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).all
            }.getOrNull().orEmpty()
            // Skips entries without the prefix, non-string values, and anything `decode` rejects.
            all.forEach { (key, value) ->
                if (!key.startsWith(KEY_PREFIX)) return@forEach
                val raw = value as? String ?: return@forEach
                val cached = decode(raw) ?: return@forEach
                memory[key.removePrefix(KEY_PREFIX)] = cached
            }
        }
    }

    fun get(
        cacheKey: String,
        configs: List<PvCurveConfig>,
        window: Pair<Long, Long>
    ): CachedPvCurveRestore? {
        // A disk hit is also stored in `memory` by `loadFromDisk`, so later lookups skip
        // SharedPreferences.
        val cached = memory[cacheKey] ?: loadFromDisk(cacheKey) ?: return null
        // Returns null when nothing survives filtering against the given configs and window, even
        // if an entry exists.
        val restored = cached.toUiState(configs, window) ?: return null
        return CachedPvCurveRestore(
            state = restored,
            cloudFetchAtMillis = cached.cloudFetchAtMillis
        )
    }

    fun put(cacheKey: String, state: PvCurveUiState, cloudFetchAtMillis: Long) {
        val cached = state.toCached(cacheKey, cloudFetchAtMillis)
        memory[cacheKey] = cached
        scheduleFlush(cacheKey, cached)
    }

    fun clear() {
        // Pending jobs are cancelled before the preferences are deleted, so a delayed flush cannot
        // write an entry back afterwards.
        pendingFlushJobs.values.forEach { it.cancel() }
        pendingFlushJobs.clear()
        memory.clear()
        val context = appContext ?: return
        context.deleteSharedPreferences(PREFS)
    }

    private fun loadFromDisk(cacheKey: String): CachedPvCurveState? {
        val context = appContext ?: return null
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PREFIX + cacheKey, null) ?: return null
        val cached = decode(raw) ?: return null
        memory[cacheKey] = cached
        return cached
    }

    private fun decode(json: String): CachedPvCurveState? =
        runCatching {
            gson.fromJson<CachedPvCurveState>(
                json,
                object : TypeToken<CachedPvCurveState>() {}.type
            )
        }.getOrNull()?.takeIf { it.cacheKey.isNotBlank() }

    // Debounced write: a newer put for the same key cancels the pending flush.
    private fun scheduleFlush(cacheKey: String, cached: CachedPvCurveState) {
        pendingFlushJobs.remove(cacheKey)?.cancel()
        val job = ioScope.launch {
            delay(FLUSH_DEBOUNCE_MILLIS)
            // The context is read after the delay, so a flush scheduled before `init` still writes
            // if `init` runs within the delay.
            val context = appContext ?: return@launch
            val payload = gson.toJson(cached)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_PREFIX + cacheKey, payload)
                .apply()
        }
        pendingFlushJobs[cacheKey] = job
        job.invokeOnCompletion {
            // Two-argument remove deletes the entry only if it still maps to this job, so a newer
            // job stored for the same key is kept.
            pendingFlushJobs.remove(cacheKey, job)
        }
    }

    private fun PvCurveUiState.toCached(
        cacheKey: String,
        cloudFetchAtMillis: Long
    ): CachedPvCurveState {
        val windowStart = startMillis
        val windowEnd = endMillis
        return CachedPvCurveState(
            cacheKey = cacheKey,
            updatedAtMillis = System.currentTimeMillis(),
            cloudFetchAtMillis = cloudFetchAtMillis,
            selectedIdentifiers = selectedIdentifiers.toList(),
            series = seriesByIdentifier.values.map { series ->
                val trimmedPoints = series.points
                    .asSequence()
                    .filter { point ->
                        point.timestamp?.let { ts -> ts in windowStart..windowEnd } == true
                    }
                    .takeLastCompat(MAX_POINTS_PER_SERIES)
                    .map { point ->
                        CachedPvCurvePoint(
                            label = point.label,
                            timestamp = point.timestamp,
                            value = point.value
                        )
                    }
                    .toList()
                CachedPvCurveSeries(
                    identifier = series.config.identifier,
                    points = trimmedPoints,
                    latestValue = series.latestValue,
                    latestSourceCode = series.latestSourceCode
                )
            }
        )
    }

    private fun CachedPvCurveState.toUiState(
        configs: List<PvCurveConfig>,
        window: Pair<Long, Long>
    ): PvCurveUiState? {
        // With no configs no series can be matched, so restoration gives up.
        if (configs.isEmpty()) return null
        val configMap = configs.associateBy { it.identifier }
        // Cached series whose identifier has no matching config are dropped.
        val restoredSeries = series.mapNotNull { cachedSeries ->
            val config = configMap[cachedSeries.identifier] ?: return@mapNotNull null
            val points = cachedSeries.points.mapNotNull { point ->
                val ts = point.timestamp ?: return@mapNotNull null
                if (ts !in window.first..window.second) return@mapNotNull null
                QuecDeviceStatisticsRepository.ChartPoint(
                    label = (point.label ?: "").ifBlank { ts.toString() },
                    timestamp = ts,
                    value = point.value
                )
            }.sortedBy { it.timestamp ?: Long.MAX_VALUE }
            if (points.isEmpty()) return@mapNotNull null
            cachedSeries.identifier to PvCurveSeries(
                config = config,
                points = points,
                latestValue = points.lastOrNull()?.value ?: cachedSeries.latestValue,
                latestSourceCode = cachedSeries.latestSourceCode
            )
        }.toMap()

        if (restoredSeries.isEmpty()) return null

        // Drops identifiers without a config. If none remain, the selection falls back to
        // `defaultSelection(configs)`.
        val restoredSelected = selectedIdentifiers
            .filterTo(LinkedHashSet()) { configMap.containsKey(it) }
            .takeIf { it.isNotEmpty() }
            ?: PvCurveStateHolder.defaultSelection(configs)

        return PvCurveUiState(
            configs = configs,
            seriesByIdentifier = restoredSeries,
            selectedIdentifiers = restoredSelected,
            startMillis = window.first,
            endMillis = window.second
        )
    }

    /**
     * Builds the whole list first, because sequences offer no `takeLast`.
     */
    private fun <T> Sequence<T>.takeLastCompat(count: Int): Sequence<T> =
        this.toList().takeLast(count).asSequence()
}
