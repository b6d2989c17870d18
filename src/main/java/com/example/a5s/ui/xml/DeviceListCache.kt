/*
 * Caches device lists per region and mock flag. Reads check a concurrent in-memory map first, then
 * fall back to Gson JSON in SharedPreferences and put what they load back into memory. Disk use
 * needs init to have stored a context first, so until then only memory is used.
 */
package com.example.a5s.ui.xml

import android.content.Context
import com.example.a5s.iot.model.Device
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.concurrent.ConcurrentHashMap

/**
 * Device list cache, kept in memory and in SharedPreferences,
 * one entry per (regionKey + useMock) combination.
 */
object DeviceListCache {

    private const val PREFS = "device_list_cache_prefs"
    private const val KEY_PREFIX = "device_list_"
    /**
     * Bump when [Device] JSON shape changes so stale SharedPreferences blobs
     * are ignored.
     */
    private const val CACHE_SCHEMA_VERSION = "v7"

    private val gson = Gson()
    /**
     * Null until init runs: get then returns only memory hits, and save skips the disk write.
     */
    @Volatile private var appContext: Context? = null
    private val memory = ConcurrentHashMap<String, Entry>()

    data class Entry(
        val regionKey: String,
        val useMock: Boolean,
        val devices: List<Device>,
        val status: String,
        val timestamp: Long,
    )

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun get(regionKey: String, useMock: Boolean): Entry? {
        val key = cacheKey(regionKey, useMock)
        memory[key]?.let { return it }

        val ctx = appContext ?: return null
        val prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_PREFIX + key, null) ?: return null
        // Malformed JSON gives null instead of throwing, and nothing is then stored in memory.
        val entry = runCatching {
            val type = object : TypeToken<Entry>() {}.type
            gson.fromJson<Entry>(json, type)
        }.getOrNull()
        if (entry != null) {
            memory[key] = entry
        }
        return entry
    }

    fun save(
        regionKey: String,
        useMock: Boolean,
        devices: List<Device>,
        status: String,
        persist: Boolean = true,
    ) {
        val key = cacheKey(regionKey, useMock)
        val entry = Entry(
            regionKey = regionKey,
            useMock = useMock,
            devices = devices,
            status = status,
            timestamp = System.currentTimeMillis(),
        )
        // Memory is updated even when persist is false, so later get calls in this process see the
        // new entry while disk keeps the older one.
        memory[key] = entry
        if (!persist) return
        val ctx = appContext ?: return
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_PREFIX + key, gson.toJson(entry))
            .apply()
    }

    fun clear() {
        memory.clear()
        val ctx = appContext ?: return
        // Deletes the whole preferences file, which removes the entries for every region and mock
        // combination.
        ctx.deleteSharedPreferences(PREFS)
    }

    /**
     * Example: region "eu" with useMock true gives "v7_eu_true", stored under the preference key
     * "device_list_v7_eu_true".
     */
    private fun cacheKey(regionKey: String, useMock: Boolean): String =
        "${CACHE_SCHEMA_VERSION}_${regionKey}_$useMock"
}
