/*
 * Keeps device statistics payloads and energy-delta payloads in two in-memory maps keyed by
 * product, device and range, backed by one SharedPreferences file. A put updates memory at once
 * and reaches disk through a per-key coroutine that waits one second, so repeated puts for the
 * same key end in a single write of the latest value. A get checks memory first, then falls back
 * to disk, parses with Gson and validates, and drops entries that fail from both memory and disk.
 * init must run before warmUp, disk reads or flushes can do anything, since each returns early
 * while no context is set.
 */
package com.example.a5s.quec

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DeviceStatisticsCacheStore {
    private const val PREFS = "device_statistics_cache_prefs"
    /**
     * The schema version is part of both key prefixes, so entries stored under any other version
     * are never matched by warmUp or the getters.
     */
    private const val CACHE_SCHEMA_VERSION = "v6"
    private const val KEY_EXACT_PREFIX = "device_statistics_exact_${CACHE_SCHEMA_VERSION}_"
    private const val KEY_ENERGY_EXACT_PREFIX = "device_statistics_energy_exact_${CACHE_SCHEMA_VERSION}_"
    private const val FLUSH_DEBOUNCE_MILLIS = 1_000L

    /**
     * Volatile so a context set by init on one thread is seen by the IO coroutines that read it.
     */
    @Volatile
    private var appContext: Context? = null

    private val gson = Gson()
    private val memory = ConcurrentHashMap<String, CachedDeviceStatisticsPayload>()
    private val energyMemory = ConcurrentHashMap<String, CachedEnergyDeviceStatisticsPayload>()
    private val pendingFlushJobs = ConcurrentHashMap<String, Job>()
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the other flushes in this scope.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Runs on an IO coroutine and returns at once, so a get made right after may still read from
     * disk.
     */
    fun warmUp() {
        val context = appContext ?: return
        ioScope.launch {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // If reading all entries throws, the load sees an empty map instead of failing the
            // coroutine.
            val allEntries = runCatching { prefs.all }.getOrNull().orEmpty()
            allEntries.forEach { (entryKey, rawValue) ->
                val raw = rawValue as? String ?: return@forEach
                // The two prefixes differ after "device_statistics_e", so at most one branch
                // matches an entry.
                when {
                    entryKey.startsWith(KEY_EXACT_PREFIX) -> {
                        runCatching {
                            val parsed = gson.fromJson<CachedDeviceStatisticsPayload>(
                                raw,
                                object : TypeToken<CachedDeviceStatisticsPayload>() {}.type
                            )
                            // A null parse or a failed require makes getOrNull return null, so the
                            // entry is skipped here but left on disk.
                            parsed?.also(::validate)
                        }.getOrNull()?.also { cached ->
                            memory[stripPrefix(entryKey)] = cached
                        }
                    }

                    entryKey.startsWith(KEY_ENERGY_EXACT_PREFIX) -> {
                        runCatching {
                            val parsed = gson.fromJson<CachedEnergyDeviceStatisticsPayload>(
                                raw,
                                object : TypeToken<CachedEnergyDeviceStatisticsPayload>() {}.type
                            )
                            parsed?.also(::validateEnergy)
                        }.getOrNull()?.also { cached ->
                            energyMemory[stripPrefix(entryKey)] = cached
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null without touching memory or disk when any key part is blank.
     */
    fun get(productKey: String, deviceKey: String, rangeKey: String): CachedDeviceStatisticsPayload? {
        val cacheKey = exactCacheKey(productKey, deviceKey, rangeKey) ?: return null
        return getByCacheKey(cacheKey, KEY_EXACT_PREFIX)
    }

    fun getEnergy(productKey: String, deviceKey: String, rangeKey: String): CachedEnergyDeviceStatisticsPayload? {
        val cacheKey = exactCacheKey(productKey, deviceKey, rangeKey) ?: return null
        return getEnergyByCacheKey(cacheKey)
    }

    /**
     * Searches memory only, so entries still on disk and not yet loaded are never candidates.
     */
    fun findSuperset(
        productKey: String,
        deviceKey: String,
        candidateRangeKeys: List<String>,
        windowStartMillis: Long,
        windowEndMillis: Long
    ): CachedDeviceStatisticsPayload? {
        if (productKey.isBlank() || deviceKey.isBlank()) return null

        // Most recently updated in-memory entry whose range starts at or before the requested start
        var best: CachedDeviceStatisticsPayload? = null
        for (rangeKey in candidateRangeKeys) {
            val cacheKey = exactCacheKey(productKey, deviceKey, rangeKey) ?: continue
            val cached = memory[cacheKey] ?: continue
            // Example: requested start 80, candidate A starts at 100 and was updated at 5, B
            // starts at 50 and was updated at 7; A is skipped here and B is returned.
            if (cached.payload.rangeWindow.startMillis > windowStartMillis) continue
            // Ties on updatedAtMillis keep the earlier candidate in list order.
            if (best != null && cached.updatedAtMillis <= best.updatedAtMillis) continue
            best = cached
        }
        return best
    }

    /**
     * A memory hit skips disk; a miss reads SharedPreferences on the caller's thread and caches
     * the result.
     */
    private fun getByCacheKey(cacheKey: String, keyPrefix: String): CachedDeviceStatisticsPayload? {
        memory[cacheKey]?.let { return it }
        val context = appContext ?: return null
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString("$keyPrefix$cacheKey", null) ?: return null

        val cached = runCatching {
            gson.fromJson<CachedDeviceStatisticsPayload>(
                raw,
                object : TypeToken<CachedDeviceStatisticsPayload>() {}.type
            )?.also(::validate)
        }.getOrNull()

        return if (cached != null) {
            memory[cacheKey] = cached
            cached
        } else {
            // An unparsable or invalid entry is purged from both stores so later reads do not
            // parse it again.
            memory.remove(cacheKey)
            prefs.edit().remove("$keyPrefix$cacheKey").apply()
            null
        }
    }

    private fun getEnergyByCacheKey(cacheKey: String): CachedEnergyDeviceStatisticsPayload? {
        energyMemory[cacheKey]?.let { return it }
        val context = appContext ?: return null
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY_ENERGY_EXACT_PREFIX + cacheKey, null) ?: return null

        val cached = runCatching {
            gson.fromJson<CachedEnergyDeviceStatisticsPayload>(
                raw,
                object : TypeToken<CachedEnergyDeviceStatisticsPayload>() {}.type
            )?.also(::validateEnergy)
        }.getOrNull()

        return if (cached != null) {
            energyMemory[cacheKey] = cached
            cached
        } else {
            energyMemory.remove(cacheKey)
            prefs.edit().remove(KEY_ENERGY_EXACT_PREFIX + cacheKey).apply()
            null
        }
    }

    /**
     * The stored copy always has fromCache set to false, whatever the incoming payload says.
     */
    fun put(
        productKey: String,
        deviceKey: String,
        rangeKey: String,
        payload: QuecDeviceStatisticsRepository.StatisticsPayload
    ) {
        val cacheKey = exactCacheKey(productKey, deviceKey, rangeKey) ?: return
        val cached = CachedDeviceStatisticsPayload(
            productKey = productKey,
            deviceKey = deviceKey,
            rangeKey = rangeKey,
            updatedAtMillis = payload.updatedAtMillis,
            payload = payload.copy(fromCache = false)
        )
        memory[cacheKey] = cached
        // The provider reads memory when the flush runs, not now, so the newest value put within
        // the delay is the one written.
        scheduleFlush(cacheKey, KEY_EXACT_PREFIX) { gson.toJson(memory[cacheKey]) }
    }

    fun putEnergy(
        productKey: String,
        deviceKey: String,
        rangeKey: String,
        payload: QuecDeviceStatisticsRepository.EnergyDeltaPayload
    ) {
        val cacheKey = exactCacheKey(productKey, deviceKey, rangeKey) ?: return
        val cached = CachedEnergyDeviceStatisticsPayload(
            productKey = productKey,
            deviceKey = deviceKey,
            rangeKey = rangeKey,
            updatedAtMillis = payload.updatedAtMillis,
            payload = payload.copy(fromCache = false)
        )
        energyMemory[cacheKey] = cached
        scheduleFlush(cacheKey, KEY_ENERGY_EXACT_PREFIX) { gson.toJson(energyMemory[cacheKey]) }
    }

    /**
     * Example: puts for one key at 0 ms and 400 ms cancel the first job, giving one write at about
     * 1400 ms.
     */
    private fun scheduleFlush(
        cacheKey: String,
        keyPrefix: String,
        jsonProvider: () -> String?
    ) {
        val flushKey = "$keyPrefix$cacheKey"
        pendingFlushJobs[flushKey]?.cancel()
        pendingFlushJobs[flushKey] = ioScope.launch {
            // Cancelling the job during this delay is what drops a superseded write.
            delay(FLUSH_DEBOUNCE_MILLIS)
            val context = appContext ?: return@launch
            val serialized = jsonProvider() ?: return@launch
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(flushKey, serialized)
                .apply()
            // Runs only after a completed write; a job cancelled during the delay never reaches
            // here.
            pendingFlushJobs.remove(flushKey)
        }
    }

    /**
     * Returns the key unchanged when neither prefix matches.
     */
    private fun stripPrefix(prefixedKey: String): String {
        val prefixes = listOf(KEY_EXACT_PREFIX, KEY_ENERGY_EXACT_PREFIX)
        prefixes.forEach { prefix ->
            if (prefixedKey.startsWith(prefix)) {
                return prefixedKey.removePrefix(prefix)
            }
        }
        return prefixedKey
    }

    private fun exactCacheKey(productKey: String, deviceKey: String, rangeKey: String): String? {
        // A null result turns every public get, put and findSuperset lookup into a no-op.
        if (productKey.isBlank() || deviceKey.isBlank() || rangeKey.isBlank()) return null
        // Example: "P", "D", "r1" gives "P_D_r1", which is the memory key; the disk key adds a
        // prefix.
        return "${productKey}_${deviceKey}_$rangeKey"
    }

    /**
     * require throws IllegalArgumentException, which the runCatching callers turn into a null
     * result.
     */
    private fun validate(cached: CachedDeviceStatisticsPayload) {
        require(cached.productKey.isNotBlank())
        require(cached.deviceKey.isNotBlank())
        require(cached.rangeKey.isNotBlank())
        cached.payload.series.forEach { series ->
            require(series.propertyCode.isNotBlank())
            require(series.unit.isNotBlank())
            require(series.slot.name.isNotBlank())
        }
    }

    private fun validateEnergy(cached: CachedEnergyDeviceStatisticsPayload) {
        require(cached.productKey.isNotBlank())
        require(cached.deviceKey.isNotBlank())
        require(cached.rangeKey.isNotBlank())
        cached.payload.series.forEach { series ->
            require(series.propertyCode.isNotBlank())
            require(series.unit.isNotBlank())
            require(series.slot.name.isNotBlank())
        }
    }

    fun clear() {
        // Pending flushes are cancelled first so a delayed write cannot recreate entries after the
        // file is deleted.
        pendingFlushJobs.values.forEach { it.cancel() }
        pendingFlushJobs.clear()
        memory.clear()
        energyMemory.clear()
        appContext?.deleteSharedPreferences(PREFS)
    }
}
