/*
 * Finds the thing-model definition for a product key among the app's bundled JSON assets and
 * merges it with a cloud-supplied CachedTsl. The app must call init first, because indexing and
 * asset loading return nothing while no context is stored. Indexing runs once and maps each
 * productKey found by the regex to one asset name. get then loads that asset on first request,
 * tries several charsets, parses it with Gson and caches the result. merge keeps the cloud entries
 * and adds only local entries whose codes the cloud lacks.
 */
package com.example.a5s.quec

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object LocalWmxTslStore {
    private val gson = Gson()
    private val productKeyPattern = Regex("\"productKey\"\\s*:\\s*\"([^\"]+)\"")
    /**
     * Filled once by ensureIndexed, and putIfAbsent means the first asset in sorted order wins for
     * a key.
     */
    private val assetNameByProductKey = ConcurrentHashMap<String, String>()
    /**
     * Only successful parses are stored, so an asset that fails to parse is read again on every
     * call.
     */
    private val cachedByProductKey = ConcurrentHashMap<String, CachedTsl>()

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var indexed: Boolean = false

    private const val ASSET_LIST_ROOT = ""

    fun init(context: Context) {
        appContext = context.applicationContext
        // Indexing starts off the caller's thread; a get that arrives before it finishes waits on
        // the same lock in ensureIndexed.
        Thread { ensureIndexed() }.start()
    }

    fun get(productKey: String): CachedTsl? {
        val pk = productKey
        if (pk.isBlank()) return null
        ensureIndexed()

        cachedByProductKey[pk]?.let { return it }

        val assetName = assetNameByProductKey[pk] ?: return null
        val rawText = loadAssetText(assetName) ?: return null
        // The index key comes from the first regex match anywhere in the raw text, so if the
        // profile's productKey differs beyond letter case the result is null.
        val parsed = parseCachedTsl(rawText)?.takeIf { it.productKey.equals(pk, ignoreCase = true) }
        if (parsed != null) {
            cachedByProductKey[pk] = parsed
        }
        return parsed
    }

    fun merge(productKey: String, cachedTsl: CachedTsl?): CachedTsl? {
        // A missing local model returns the cloud value unchanged, even if it is null, and a null
        // cloud value returns the local model.
        val local = get(productKey) ?: return cachedTsl
        val cloud = cachedTsl ?: return local

        // Cloud entries come first; local entries only add codes the cloud data lacks.
        val mergedProperties = mergeByCode(cloud.properties, local.properties) { it.code }
        val mergedEvents = mergeByCode(cloud.events, local.events) { it.code }
        val mergedServices = mergeByCode(cloud.services, local.services) { it.code }

        // Returns the same cloud instance when local adds nothing. Cloud items with blank or
        // repeated codes are dropped during the merge, which also forces a copy.
        if (mergedProperties == cloud.properties &&
            mergedEvents == cloud.events &&
            mergedServices == cloud.services
        ) {
            return cloud
        }

        return cloud.copy(
            fetchedAtMillis = maxOf(cloud.fetchedAtMillis, local.fetchedAtMillis),
            properties = mergedProperties,
            events = mergedEvents,
            services = mergedServices
        )
    }

    private fun ensureIndexed() {
        // Double-checked locking; indexed is volatile so the first check sees a completed index
        // from another thread.
        if (indexed) return
        synchronized(this) {
            if (indexed) return
            // Returns without setting indexed, so a later call retries once init has run.
            val ctx = appContext ?: return

            // A listing failure gives an empty list, and indexed still becomes true, so it is not
            // retried.
            val names = runCatching {
                ctx.assets.list(ASSET_LIST_ROOT)
                    ?.toList()
                    .orEmpty()
            }.getOrDefault(emptyList())

            names
                .asSequence()
                .filter { it.endsWith(".json", ignoreCase = true) }
                .sortedBy { it.lowercase(Locale.ROOT) }
                .forEach { name ->
                    val text = loadAssetText(name) ?: return@forEach
                    val pk = productKeyPattern.find(text)?.groupValues?.getOrNull(1).orEmpty()
                    if (pk.isBlank()) return@forEach
                    assetNameByProductKey.putIfAbsent(pk, name)
                }

            indexed = true
        }
    }

    private fun loadAssetText(assetName: String): String? {
        val ctx = appContext ?: return null
        val bytes = runCatching {
            ctx.assets.open(assetName).use { it.readBytes() }
        }.getOrNull() ?: return null

        // The sequence is lazy, so later charsets are tried only if earlier ones fail the check.
        // ISO_8859_1 decodes any bytes and acts as the last resort.
        return decodeCandidates(bytes)
            .firstOrNull { candidate ->
                candidate.contains("\"profile\"") &&
                    candidate.contains("\"properties\"") &&
                    candidate.contains("\"productKey\"")
            }
    }

    private fun decodeCandidates(bytes: ByteArray): Sequence<String> {
        val charsets = buildList<Charset> {
            add(Charsets.UTF_8)
            // Each lookup is wrapped so a charset the runtime lacks is skipped, not thrown.
            runCatching { charset("GB18030") }.getOrNull()?.let(::add)
            runCatching { charset("GBK") }.getOrNull()?.let(::add)
            add(Charsets.ISO_8859_1)
        }.distinctBy { it.name() }

        return charsets.asSequence().mapNotNull { charset ->
            // UTF-8 is decoded strictly, so bytes that are not UTF-8 move on to the next charset.
            if (charset != Charsets.UTF_8) String(bytes, charset)
            else runCatching { charset.newDecoder().decode(ByteBuffer.wrap(bytes)).toString() }.getOrNull()
        }
    }

    private fun parseCachedTsl(text: String): CachedTsl? {
        // Malformed JSON or a root that is not an object gives null.
        val root = runCatching { gson.fromJson(text, JsonObject::class.java) }.getOrNull() ?: return null
        val profile = root.getAsJsonObject("profile") ?: return null
        val productKey = profile.get("productKey")?.asSafeString()?.trim().orEmpty()
        if (productKey.isBlank()) return null

        return CachedTsl(
            productKey = productKey,
            fetchedAtMillis = 0L,
            properties = root.getAsJsonArray("properties").toCachedProperties(),
            events = root.getAsJsonArray("events").toCachedEvents(),
            services = root.getAsJsonArray("services").toCachedServices()
        )
    }

    private fun JsonArray?.toCachedProperties(): List<CachedModelBasic> {
        if (this == null) return emptyList()
        // Items that are not objects, or whose code is null or blank, are dropped.
        return mapNotNull { itemElement ->
            val item = itemElement.asJsonObjectOrNull() ?: return@mapNotNull null
            CachedModelBasic(
                id = item.get("id")?.asFlexibleInt(),
                code = item.get("code")?.asSafeString(),
                name = item.get("name")?.asSafeString(),
                dataType = item.get("dataType")?.asSafeString(),
                desc = item.get("desc")?.asSafeString(),
                type = item.get("type")?.asSafeString(),
                subType = item.get("subType")?.asSafeString(),
                specsJson = item.get("specs")?.takeUnless { specEl -> specEl.isJsonNull }?.toString()
            ).takeIf { !it.code.isNullOrBlank() }
        }
    }

    private fun JsonArray?.toCachedEvents(): List<CachedTslEvent> {
        if (this == null) return emptyList()
        return mapNotNull { itemElement ->
            val item = itemElement.asJsonObjectOrNull() ?: return@mapNotNull null
            CachedTslEvent(
                code = item.get("code")?.asSafeString(),
                name = item.get("name")?.asSafeString(),
                type = item.get("type")?.asSafeString(),
                subType = item.get("subType")?.asSafeString(),
                desc = item.get("desc")?.asSafeString()
            ).takeIf { !it.code.isNullOrBlank() }
        }
    }

    private fun JsonArray?.toCachedServices(): List<CachedTslService> {
        if (this == null) return emptyList()
        return mapNotNull { itemElement ->
            val item = itemElement.asJsonObjectOrNull() ?: return@mapNotNull null
            CachedTslService(
                code = item.get("code")?.asSafeString(),
                name = item.get("name")?.asSafeString(),
                type = item.get("type")?.asSafeString(),
                subType = item.get("subType")?.asSafeString(),
                desc = item.get("desc")?.asSafeString()
            ).takeIf { !it.code.isNullOrBlank() }
        }
    }

    /**
     * Gives null where Gson's asString throws, for example on objects or JSON null.
     */
    private fun JsonElement.asSafeString(): String? = runCatching { asString }.getOrNull()

    private fun JsonElement.asFlexibleInt(): Int? {
        // Tries Gson's integer conversion first and then parses the string form, so "abc" gives
        // null.
        runCatching { asInt }.getOrNull()?.let { return it }
        return asSafeString()?.toIntOrNull()
    }

    private fun JsonElement.asJsonObjectOrNull(): JsonObject? = runCatching { asJsonObject }.getOrNull()

    /**
     * Codes are compared after trimming and lowercasing, and primary items go first. With cloud
     * "Temp" and local " temp ", only the cloud item is kept; items with blank codes are dropped
     * from both lists.
     */
    private fun <T> mergeByCode(
        primary: List<T>,
        secondary: List<T>,
        selector: (T) -> String?
    ): List<T> {
        val out = ArrayList<T>(primary.size + secondary.size)
        val seen = LinkedHashSet<String>()
        (primary + secondary).forEach { item ->
            val code = selector(item)?.trim()?.lowercase(Locale.ROOT).orEmpty()
            if (code.isBlank()) return@forEach
            if (seen.add(code)) out.add(item)
        }
        return out
    }
}
