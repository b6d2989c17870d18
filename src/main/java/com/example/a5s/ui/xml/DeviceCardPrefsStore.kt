/*
 * Keeps the device-card screen's preferences in one private SharedPreferences file: display mode,
 * device aliases, hidden cards, and manual card order. Each value sits behind an in-memory cache.
 * Reads fill the cache lazily on the first call, and writes update the cache first and then save
 * with apply, so later reads in the process see the change without waiting for disk. A device is
 * matched through a list of candidate keys: a primary prefixed or composite key, then a legacy raw
 * key. Writes store under the primary key and drop legacy entries, while reads accept any
 * candidate. Card order is one pipe-joined string that mixes device keys with built-in card keys,
 * and the built-in order is also saved on its own.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.SharedPreferences
import com.example.a5s.iot.model.Device
import java.util.concurrent.ConcurrentHashMap

object DeviceCardPrefsStore {

    private const val PREFS_NAME = "device_card_prefs"
    /**
     * Stored as keys joined with "|"; loadOrder splits, trims and drops empty pieces.
     */
    private const val KEY_ORDER = "device_order"
    /** Hidden stable keys. */
    private const val KEY_HIDDEN = "hidden_keys"
    private const val KEY_DISPLAY_MODE = "display_mode"

    /** Pinned cards that can be hidden like devices, e.g. weather. */
    private const val KEY_WEATHER_HIDDEN = "weather_hidden"
    private const val KEY_HELP_CENTER_HIDDEN = "help_center_hidden"
    private const val KEY_DEVICE_STATS_HIDDEN = "device_stats_hidden"
    /**
     * The built-in card order, saved separately as a pipe-joined string that always holds every
     * built-in key once normalized.
     */
    private const val KEY_STATIC_ORDER = "static_card_order"

    /**
     * Built-in card keys share the mixed order list with device keys; isStaticCardKey tells them
     * apart by membership in defaultStaticCardOrder.
     */
    const val STATIC_CARD_HELP_CENTER = "static:help_center"
    const val STATIC_CARD_WEATHER = "static:weather"
    const val STATIC_CARD_DEVICE_STATS = "static:device_stats"

    /**
     * Serves both as the fallback order and as the whitelist: normalizeStaticCardOrder drops any
     * key not listed here.
     */
    private val defaultStaticCardOrder = listOf(
        STATIC_CARD_WEATHER,
        STATIC_CARD_DEVICE_STATS,
        STATIC_CARD_HELP_CENTER
    )

    @Volatile private var orderCache: List<String>? = null
    /**
     * Separates "never read" from "read and empty"; once true, loadOrder returns orderCache
     * without touching prefs.
     */
    @Volatile private var orderLoaded = false
    @Volatile private var hiddenCache: Set<String>? = null
    /**
     * Null means the flag has not been read or written yet in this process.
     */
    @Volatile private var weatherHiddenCache: Boolean? = null
    @Volatile private var helpCenterHiddenCache: Boolean? = null
    @Volatile private var deviceStatsHiddenCache: Boolean? = null
    @Volatile private var staticOrderCache: List<String>? = null
    @Volatile private var staticOrderLoaded = false

    /** Runtime alias cache keyed by the primary stable key. */
    private val aliasCache = ConcurrentHashMap<String, String>()
    /** Keys already confirmed to have no alias, so prefs are not read again. */
    private val aliasMisses = ConcurrentHashMap.newKeySet<String>()

    /**
     * The first call reads prefs and caches the result; later calls return the cache even if the
     * stored value changes elsewhere.
     */
    fun displayMode(context: Context): DeviceDisplayMode {
        displayModeCache?.let { return it }
        val mode = DeviceDisplayMode.fromStorage(prefs(context).getString(KEY_DISPLAY_MODE, null))
        displayModeCache = mode
        return mode
    }

    /**
     * The cache is set before the asynchronous apply, so an immediate displayMode call already
     * returns the new mode.
     */
    fun saveDisplayMode(context: Context, mode: DeviceDisplayMode) {
        displayModeCache = mode
        prefs(context).edit().putString(KEY_DISPLAY_MODE, mode.storageValue).apply()
    }

    fun displayName(context: Context, device: Device): String = device.name

    /**
     * The alias is trimmed, and a blank result deletes the alias. For keys ["p_d", "d"] and " Lamp
     * ", it caches and stores alias_p_d = "Lamp" and removes alias_d. Miss markers for every
     * candidate are cleared first so the new value is not masked.
     */
    fun saveAlias(context: Context, device: Device, alias: String) {
        val keys = stableKeyCandidates(device)
        val key = keys.first()
        val value = alias.trim()
        keys.forEach { aliasMisses.remove(it) }
        if (value.isEmpty()) {
            keys.forEach { aliasCache.remove(it) }
        } else {
            aliasCache[key] = value
            keys.drop(1).forEach { aliasCache.remove(it) }
        }
        val editor = prefs(context).edit()
        keys.drop(1).forEach { editor.remove("alias_$it") }
        if (value.isEmpty()) {
            editor.remove("alias_$key")
        } else {
            editor.putString("alias_$key", value)
        }
        editor.apply()
    }

    /**
     * Deletes the alias under every candidate key and records the primary key as having no alias.
     */
    fun clearAlias(context: Context, device: Device) {
        val keys = stableKeyCandidates(device)
        keys.forEach { aliasCache.remove(it) }
        aliasMisses.add(keys.first())
        val editor = prefs(context).edit()
        keys.forEach { editor.remove("alias_$it") }
        editor.apply()
    }

    // --- Hide/restore managed cards ---

    fun isHidden(context: Context, device: Device): Boolean {
        // Matching any candidate means a device hidden under its legacy key still counts as
        // hidden.
        val keys = stableKeyCandidates(device)
        return hiddenKeys(context).any { it in keys }
    }

    fun hide(context: Context, device: Device) {
        val keys = stableKeyCandidates(device)
        val key = keys.first()
        // hiddenKeys may hand back the set from prefs or the cache, so a mutable copy is edited
        // instead of the returned set.
        val set = hiddenKeys(context).toMutableSet()
        // Legacy candidates are replaced by the primary key, which migrates old hidden records as
        // a side effect.
        set.removeAll(keys.drop(1).toSet())
        set.add(key)
        hiddenCache = set
        prefs(context).edit().putStringSet(KEY_HIDDEN, set).apply()
    }

    fun restore(context: Context, device: Device) {
        val keys = stableKeyCandidates(device)
        val set = hiddenKeys(context).toMutableSet()
        // All candidates are removed, so the device is shown again whether it was hidden under its
        // primary or legacy key.
        set.removeAll(keys.toSet())
        hiddenCache = set
        prefs(context).edit().putStringSet(KEY_HIDDEN, set).apply()
    }

    /** Remove local state for a deleted device so stale order/hidden records do not leak. */
    fun removeDevice(context: Context, device: Device) {
        val keys = stableKeyCandidates(device)
        val mainKey = keys.first()
        val hidden = hiddenKeys(context).toMutableSet().apply { removeAll(keys.toSet()) }
        // When no keys are left, the joined string is blank and becomes null, and putString with
        // null removes the order entry.
        val order = loadOrder(context).filter { it.isNotBlank() && it !in keys }.joinToString("|").takeIf { it.isNotBlank() }
        keys.forEach { aliasCache.remove(it) }
        aliasMisses.add(mainKey)
        hiddenCache = hidden
        // Keeps the cache matching what was written, with an empty list when the order was
        // removed.
        orderCache = order?.split("|")?.filter { it.isNotBlank() } ?: emptyList()
        orderLoaded = true
        val editor = prefs(context).edit()
        keys.forEach { editor.remove("alias_$it") }
        editor.putStringSet(KEY_HIDDEN, hidden)
            .putString(KEY_ORDER, order)
            .apply()
    }

    /**
     * With no saved set, this returns an empty set; the cache holds a copy rather than the
     * instance from prefs.
     */
    fun hiddenKeys(context: Context): Set<String> {
        hiddenCache?.let { return it }
        val set = prefs(context).getStringSet(KEY_HIDDEN, emptySet()) ?: emptySet()
        hiddenCache = set.toSet()
        return set
    }

    /**
     * Defaults to visible (false) when never saved; the other built-in card flags below follow the
     * same cache-then-prefs pattern.
     */
    fun isWeatherHidden(context: Context): Boolean {
        weatherHiddenCache?.let { return it }
        val hidden = prefs(context).getBoolean(KEY_WEATHER_HIDDEN, false)
        weatherHiddenCache = hidden
        return hidden
    }

    fun hideWeather(context: Context) {
        weatherHiddenCache = true
        prefs(context).edit().putBoolean(KEY_WEATHER_HIDDEN, true).apply()
    }

    fun restoreWeather(context: Context) {
        weatherHiddenCache = false
        prefs(context).edit().putBoolean(KEY_WEATHER_HIDDEN, false).apply()
    }

    fun isDeviceStatsHidden(context: Context): Boolean {
        deviceStatsHiddenCache?.let { return it }
        val hidden = prefs(context).getBoolean(KEY_DEVICE_STATS_HIDDEN, false)
        deviceStatsHiddenCache = hidden
        return hidden
    }

    fun hideDeviceStats(context: Context) {
        deviceStatsHiddenCache = true
        prefs(context).edit().putBoolean(KEY_DEVICE_STATS_HIDDEN, true).apply()
    }

    fun restoreDeviceStats(context: Context) {
        deviceStatsHiddenCache = false
        prefs(context).edit().putBoolean(KEY_DEVICE_STATS_HIDDEN, false).apply()
    }

    fun isHelpCenterHidden(context: Context): Boolean {
        helpCenterHiddenCache?.let { return it }
        val hidden = prefs(context).getBoolean(KEY_HELP_CENTER_HIDDEN, false)
        helpCenterHiddenCache = hidden
        return hidden
    }

    fun hideHelpCenter(context: Context) {
        helpCenterHiddenCache = true
        prefs(context).edit().putBoolean(KEY_HELP_CENTER_HIDDEN, true).apply()
    }

    fun restoreHelpCenter(context: Context) {
        helpCenterHiddenCache = false
        prefs(context).edit().putBoolean(KEY_HELP_CENTER_HIDDEN, false).apply()
    }

    /** Return the persisted order for built-in cards such as weather and help. */
    fun staticCardOrder(context: Context): List<String> {
        // The parsed list is normalized, so the result always holds each built-in key exactly
        // once. For example, a saved "static:help_center|x" gives [help_center, weather,
        // device_stats].
        if (staticOrderLoaded) return staticOrderCache ?: emptyList()
        val saved = prefs(context).getString(KEY_STATIC_ORDER, null)
            ?.split("|")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            .orEmpty()
        return normalizeStaticCardOrder(saved).also {
            staticOrderCache = it
            staticOrderLoaded = true
        }
    }

    /**
     * Apply built-in card order only, keeping the visible card keys.
     */
    fun applyStaticCardOrder(visibleCardKeys: Collection<String>, context: Context): List<String> {
        // Only built-in keys survive, in saved order; any device key in visibleCardKeys is
        // dropped.
        if (visibleCardKeys.isEmpty()) return emptyList()
        val visible = visibleCardKeys.toSet()
        return staticCardOrder(context).filter { it in visible }
    }

    fun saveStaticCardOrder(context: Context, cardKeys: List<String>) {
        val normalized = normalizeStaticCardOrder(cardKeys)
        staticOrderCache = normalized
        staticOrderLoaded = true
        prefs(context).edit().putString(KEY_STATIC_ORDER, normalized.joinToString("|")).apply()
    }

    /**
     * Apply the persisted manual order and append new cards to the end. When the saved order
     * holds no built-in card yet, built-in cards follow their own saved order.
     */
    fun applyCardOrder(
        visibleDeviceKeys: List<String>,
        visibleStaticCardKeys: List<String>,
        context: Context
    ): List<String> {
        // Built-in keys come first so that, with no saved order, new built-in cards appear ahead
        // of new devices.
        val visibleAll = (visibleStaticCardKeys + visibleDeviceKeys)
        if (visibleAll.isEmpty()) return emptyList()
        val order = loadOrder(context)
        val visible = visibleAll.toSet()
        // distinct guards against a key stored twice in the saved order.
        val ordered = order.filter { it in visible }.distinct()
        // Example: with order [a, static:weather], built-in keys [static:help_center,
        // static:weather] and devices [a, b], ordered is [a, weather] and the result is [a,
        // weather, help_center, b]. With order [a] only, new built-in cards follow staticCardOrder
        // before the devices.
        val remaining = if (order.any { isStaticCardKey(it) }) {
            visibleAll
        } else {
            staticCardOrder(context).filter { it in visible } + visibleDeviceKeys
        }
        val unordered = remaining.filter { it !in ordered }
        return ordered + unordered
    }

    fun saveCardOrder(context: Context, cardKeys: List<String>) {
        // Blank keys are dropped before joining, so the saved string never holds empty slots.
        val mixed = cardKeys.filter { it.isNotBlank() }
        val json = mixed.joinToString("|")
        orderCache = json.split("|").filter { it.isNotBlank() }
        orderLoaded = true
        // The built-in order is derived from the same list, keeping the two stored orders in
        // agreement.
        val staticOrder = normalizeStaticCardOrder(cardKeys.filter { isStaticCardKey(it) })
        staticOrderCache = staticOrder
        staticOrderLoaded = true
        prefs(context).edit()
            .putString(KEY_ORDER, json)
            .putString(KEY_STATIC_ORDER, staticOrder.joinToString("|"))
            .apply()
    }

    // --- Device order ---

    fun applyOrder(devices: List<Device>, context: Context): List<Device> {
        val order = loadOrder(context)
        // With no saved order, the input list is returned unchanged.
        if (order.isEmpty()) return devices
        val indexOf = order.withIndex().associate { it.value to it.index }
        // A device ranks at the lowest index any of its candidates has in the order. Devices
        // absent from the order rank at Int.MAX_VALUE and end up last, ordered by name.
        val comparator = compareBy<Device> { device ->
            stableKeyCandidates(device).mapNotNull { indexOf[it] }.minOrNull() ?: Int.MAX_VALUE
        }.thenBy { it.name }
        return devices.sortedWith(comparator)
    }

    fun saveOrder(context: Context, devices: List<Device>) {
        // Only device primary keys are written, which removes built-in keys from the mixed order,
        // so applyCardOrder then falls back to staticCardOrder for built-in cards.
        val json = devices.joinToString("|") { stableKey(it) }
        orderCache = json.split("|").filter { it.isNotBlank() }
        orderLoaded = true
        prefs(context).edit().putString(KEY_ORDER, json).apply()
    }

    /** Manual-order base key. */
    fun stableKey(device: Device): String {
        // Falls through identity sources by precedence. productKey "p" with deviceKey "d" gives
        // "p_d"; with no deviceKey, a channelId "c" gives "channel:c". The result is never blank.
        deviceIdentityKey(device.productKey, device.deviceKey)?.let { return it }
        device.channelId?.takeIf { it.isNotBlank() }?.let { return "channel:$it" }
        device.id.takeIf { it.isNotBlank() }?.let { return "id:$it" }
        device.productKey?.takeIf { it.isNotBlank() }?.let { return "product:$it" }
        device.name.takeIf { it.isNotBlank() }?.let { return "name:$it" }
        return "device:unknown"
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Null until displayMode or saveDisplayMode runs for the first time.
     */
    @Volatile private var displayModeCache: DeviceDisplayMode? = null

    private fun aliasFor(context: Context, keys: List<String>): String {
        val key = keys.firstOrNull() ?: return ""
        aliasCache[key]?.let { return it }
        if (key in aliasMisses) return ""
        val p = prefs(context)
        for (candidate in keys) {
            val value = p.getString("alias_$candidate", null)?.trim().orEmpty()
            if (value.isNotEmpty()) {
                aliasCache[key] = value
                if (candidate != key) {
                    // Move an alias found under a legacy key to the primary key.
                    p.edit().remove("alias_$candidate").putString("alias_$key", value).apply()
                }
                return value
            }
        }
        aliasMisses.add(key)
        return ""
    }

    private fun loadOrder(context: Context): List<String> {
        // The parsed list is cached even when empty, so a missing entry is read from prefs only
        // once.
        if (orderLoaded) return orderCache ?: emptyList()
        val json = prefs(context).getString(KEY_ORDER, null)
        val list = json?.split("|")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
        orderCache = list
        orderLoaded = true
        return list
    }

    /**
     * Unknown keys and duplicates are removed, and missing built-in keys are appended in default
     * order. For example, [static:weather, static:weather] gives [weather, device_stats,
     * help_center].
     */
    private fun normalizeStaticCardOrder(order: List<String>): List<String> {
        val cleaned = order.filter { it in defaultStaticCardOrder }.distinct()
        return cleaned + defaultStaticCardOrder.filterNot { it in cleaned }
    }

    private fun isStaticCardKey(key: String): Boolean = key in defaultStaticCardOrder

    fun hasAlias(context: Context, device: Device): Boolean = false

    /**
     * The primary key always comes first and is never blank, so callers can use first(). Example:
     * productKey "p" with deviceKey "d" gives ["p_d", "d"].
     */
    internal fun stableKeyCandidates(device: Device): List<String> {
        // Prefer the new composite key; keep the legacy key as a migration candidate.
        return listOf(stableKey(device), legacyStableKey(device))
            .filter { it.isNotBlank() }
            .distinct()
    }

    /**
     * Returns raw, unprefixed values; the name fallback may be blank, and stableKeyCandidates then
     * filters it out.
     */
    private fun legacyStableKey(device: Device): String {
        device.deviceKey?.takeIf { it.isNotBlank() }?.let { return it }
        device.id.takeIf { it.isNotBlank() }?.let { return it }
        device.productKey?.takeIf { it.isNotBlank() }?.let { return it }
        return device.name
    }

    /**
     * Returns null unless both parts are non-blank, so stableKey moves on to its next source.
     */
    private fun deviceIdentityKey(productKey: String?, deviceKey: String?): String? {
        val pk = productKey?.takeIf { it.isNotBlank() } ?: return null
        val dk = deviceKey?.takeIf { it.isNotBlank() } ?: return null
        return "${pk}_$dk"
    }
}
