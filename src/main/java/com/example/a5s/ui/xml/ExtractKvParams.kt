/*
 * Turns the kv property values of a JSON message into a map keyed by property code. The text is
 * parsed, findKv locates the first kv by walking nested objects, and plainValue converts each
 * value into plain Kotlin values.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.CachedTsl
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * One shared instance, used only to turn object and array values into maps and lists.
 */
private val kvGson = Gson()

/**
 * The property values in the "kv" part of a channel message's JSON text, found at any depth (the
 * message envelope nests it under data.data). kv is an object keyed by code or TSL id, or a list
 * (or text holding one) of items with id or code and value. Ids are named through [tsl]; text
 * without kv gives an empty map.
 */
internal fun extractKvParams(raw: String?, tsl: CachedTsl?): Map<String, Any?> {
    val root = raw?.takeIf { it.isNotBlank() }
        ?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
        ?: return emptyMap()
    var kv = findKv(root) ?: return emptyMap()
    // A kv sent as a JSON string is parsed once more. If that fails, or yields neither an object
    // nor an array, the result is empty.
    if (kv.isJsonPrimitive) kv = runCatching { JsonParser.parseString(kv.asString) }.getOrNull() ?: return emptyMap()
    // A numeric key such as "3" becomes the code of the TSL property with id 3. Without tsl or a
    // matching property it stays "3"; non-numeric keys pass through.
    fun codeOf(key: String): String =
        key.toIntOrNull()?.let { id -> tsl?.properties.orEmpty().firstOrNull { it.id == id }?.code } ?: key
    return when {
        kv.isJsonObject -> kv.asJsonObject.entrySet().associate { (key, value) -> codeOf(key) to plainValue(value) }
        kv.isJsonArray -> kv.asJsonArray.filter { it.isJsonObject }.mapNotNull { item ->
            val obj = item.asJsonObject
            // code is preferred over id, and an item with neither is dropped. A missing value maps
            // to null, and later duplicate keys overwrite earlier ones.
            val key = obj.get("code")?.takeIf { it.isJsonPrimitive }?.asString
                ?: obj.get("id")?.takeIf { it.isJsonPrimitive }?.asString
                ?: return@mapNotNull null
            codeOf(key) to obj.get("value")?.let(::plainValue)
        }.toMap()
        else -> emptyMap()
    }
}

private fun findKv(element: JsonElement): JsonElement? {
    // Depth-first in entry order: an object's own kv wins over any nested one, and arrays are
    // never searched.
    if (!element.isJsonObject) return null
    val obj = element.asJsonObject
    obj.get("kv")?.let { return it }
    return obj.entrySet().firstNotNullOfOrNull { findKv(it.value) }
}

private fun plainValue(element: JsonElement): Any? = when {
    element.isJsonNull -> null
    element.isJsonPrimitive && element.asJsonPrimitive.isBoolean -> element.asBoolean
    // Integral text becomes a Long and other numbers a Double: 5 gives 5L, 2.5 gives 2.5 and 1e2
    // gives 100.0. Numbers inside objects and arrays come back from Gson as Double instead.
    element.isJsonPrimitive && element.asJsonPrimitive.isNumber -> element.asString.let { it.toLongOrNull() ?: it.toDouble() }
    element.isJsonPrimitive -> element.asString
    else -> kvGson.fromJson(element, Any::class.java)
}
