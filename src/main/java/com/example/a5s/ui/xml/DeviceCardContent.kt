/*
 * Compares device list entries to decide whether a card needs redrawing or a full rebind, and
 * caches each device's list primary figure. It also searches loosely typed params (maps, lists,
 * arrays, JSON strings) case-insensitively for a value and converts it to a whole percentage.
 * Cached figures are keyed by product and device key, channel id or id. They are reused only while
 * the params timestamp and params object identity are unchanged.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device
import com.example.a5s.ui.main.ListPrimaryFigure
import com.example.a5s.ui.main.resolveListPrimaryFigure
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToInt

private const val FREQUENT_SUBMIT_LIST_WINDOW_MS = 350L
/**
 * Holds at most one entry per cache key; each miss replaces the previous entry for that key.
 */
private val listPrimaryFigureCache = ConcurrentHashMap<String, ListPrimaryFigureCacheEntry>()
private const val DEVICE_LIST_ADAPTER_PERF_PREFIX = "device_list.adapter"
private val adapterBatteryGson = Gson()

/** 判断两次 [Device] 是否在 UI 上无差异 */
internal fun Device.hasSameListVisualContent(other: Device): Boolean =
    name == other.name &&
        model == other.model &&
        productKey == other.productKey &&
        online == other.online &&
        wifiOnline == other.wifiOnline &&
        wsOnline == other.wsOnline &&
        bleOnline == other.bleOnline &&
        wifiProvisioned == other.wifiProvisioned &&
        preferredTransport == other.preferredTransport &&
        isLocalBleOnly == other.isLocalBleOnly &&
        bleAddress == other.bleAddress &&
        pairDeviceJson == other.pairDeviceJson &&
        resolveCachedListPrimaryFigure(this) == resolveCachedListPrimaryFigure(other) &&
        lastParamsUpdateMillis == other.lastParamsUpdateMillis

/**
 * 判断两批次 [Device] 的顺序、稳定 key 与全量视觉字段是否一致。
 */
internal fun List<Device>.hasSameIncomingVisualContent(other: List<Device>): Boolean {
    if (size != other.size) return false
    // Comparison is positional, so the same devices in a different order count as different
    // because both stable key and visual fields are checked at each index.
    for (index in indices) {
        if (DeviceCardPrefsStore.stableKey(this[index]) != DeviceCardPrefsStore.stableKey(other[index])) {
            return false
        }
        if (!this[index].hasSameListVisualContent(other[index])) {
            return false
        }
    }
    return true
}

/**
 * 关键结构字段（model、productKey、bleAddress、pairDeviceJson）变化时需要全量重绑定。
 */
internal fun Device.requiresFullCardBind(other: Device): Boolean =
    model != other.model ||
        productKey != other.productKey ||
        bleAddress != other.bleAddress ||
        pairDeviceJson != other.pairDeviceJson

/**
 * 缓存列表主信息位解析结果。
 * 仅在“时间戳 + params 对象身份”都命中时复用。
 */
internal fun resolveCachedListPrimaryFigure(device: Device): ListPrimaryFigure {
    val cacheKey = batteryCacheKey(device)
    // A null timestamp counts as 0, so such a device still hits the cache as long as its params
    // object is the same instance.
    val stamp = device.lastParamsUpdateMillis ?: 0L
    // Identity, not content: a new params map with equal entries misses the cache and is resolved
    // again.
    val paramsHash = System.identityHashCode(device.params)
    val cached = listPrimaryFigureCache[cacheKey]
    if (cached != null && cached.stamp == stamp && cached.paramsIdentityHash == paramsHash) {
        return cached.figure
    }
    return resolveListPrimaryFigure(device.productKey, device.params).also {
        listPrimaryFigureCache[cacheKey] = ListPrimaryFigureCacheEntry(
            stamp = stamp,
            paramsIdentityHash = paramsHash,
            figure = it,
        )
    }
}

/**
 * Example: productKey "p1" and deviceKey "d9" give "p1_d9"; with a blank productKey the key is
 * just "d9", then channelId, then id.
 */
private fun batteryCacheKey(device: Device): String =
    device.productKey?.takeIf { it.isNotBlank() }
        ?.let { product -> device.deviceKey?.takeIf { it.isNotBlank() }?.let { dk -> "${product}_${dk}" } }
        ?: device.deviceKey?.takeIf { it.isNotBlank() }
        ?: device.channelId?.takeIf { it.isNotBlank() }
        ?: device.id

/**
 * Keys are stringified with toString; if two keys print the same, associate keeps the later value.
 */
private fun toLooseMap(map: Map<*, *>): Map<String, Any?> =
    map.entries.associate { it.key.toString() to it.value }

private fun toLooseMap(raw: String): Map<String, Any?> {
    val text = raw.trim()
    // Only text that opens like a JSON object or array is parsed; anything else, such as "85%",
    // yields an empty map without calling Gson.
    if (!text.startsWith("{") && !text.startsWith("[")) return emptyMap()
    val parsed = parseLooseJsonValue(text) ?: return emptyMap()
    // A top-level array is wrapped under the key "items" so the result is still a map; malformed
    // JSON gives an empty map.
    return when (parsed) {
        is Map<*, *> -> toLooseMap(parsed)
        is List<*> -> mapOf("items" to parsed)
        else -> emptyMap()
    }
}

private fun parseLooseJsonValue(raw: String): Any? =
    runCatching { adapterBatteryGson.fromJson(raw, JsonElement::class.java) }
        .getOrNull()
        ?.let { toLooseValue(it) }

private fun toLooseValue(element: JsonElement): Any? =
    when {
        element.isJsonNull -> null
        element.isJsonObject ->
            element.asJsonObject.entrySet().associate { it.key to toLooseValue(it.value) }

        element.isJsonArray -> element.asJsonArray.map { toLooseValue(it) }
        else -> {
            val primitive = element.asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                // Numbers stay as the Number Gson returns rather than being narrowed to Int or
                // Long.
                primitive.isNumber -> primitive.asNumber
                else -> primitive.asString
            }
        }
    }

private fun findBatteryParamValue(params: Map<String, *>, key: String): Any? {
    // A key matching at this level wins over deeper matches; if the matching entry's value is
    // null, the search continues into nested values.
    params.entries.firstOrNull { it.key.equals(key, ignoreCase = true) }?.value?.let { return it }
    // Depth-first in map iteration order; the first non-null match found in any nested value is
    // returned.
    for (value in params.values) {
        val found = findBatteryParamValue(value, key)
        if (found != null) return found
    }
    return null
}

/**
 * JSON-looking strings are parsed and searched like maps; other scalars give null.
 */
private fun findBatteryParamValue(value: Any?, key: String): Any? =
    when (value) {
        is Map<*, *> -> findBatteryParamValue(toLooseMap(value), key)
        is List<*> -> value.firstNotNullOfOrNull { findBatteryParamValue(it, key) }
        is Array<*> -> value.firstNotNullOfOrNull { findBatteryParamValue(it, key) }
        is String -> toLooseMap(value).takeIf { it.isNotEmpty() }?.let { findBatteryParamValue(it, key) }
        else -> null
    }

/**
 * Floats and doubles are rounded, Longs are narrowed with toInt, and strings drop every "%" first,
 * so "85.6 %" becomes 86; any other type gives null.
 */
private fun Any?.toPercent(): Int? =
    when (this) {
        is Int -> this
        is Long -> this.toInt()
        is Float -> roundToInt()
        is Double -> roundToInt()
        is String -> replace("%", "").trim().toDoubleOrNull()?.roundToInt()
        else -> null
    }

internal fun devicePerfKey(device: Device): String =
    device.deviceKey?.takeIf { it.isNotBlank() }
        ?: device.channelId?.takeIf { it.isNotBlank() }
        ?: device.id
