package com.example.a5s.ui.main

import com.example.a5s.quec.CachedModelBasic
import com.example.a5s.quec.CachedTsl
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.roundToInt

private val sharedGson = Gson()

/**
 * Last-resort options list for known controls whose `specs` is missing from the catalog.
 * Unknown codes get an empty list.
 */
private fun fallbackOptionsForCode(code: String): List<SettingOption> = when (code) {
    // SOC percentages 30..100, 10% steps.
    "ups_start_charge_value_as" -> (30..100 step 10).map { SettingOption(label = "$it%", value = it.toString()) }

    // SOC percentages 0..50, 5% steps.
    "lower_discharge_limit_us" -> (0..50 step 5).map { SettingOption(label = "$it%", value = it.toString()) }

    // SOC percentages 50..100, 5% steps.
    "upper_discharge_limit_us" -> (50..100 step 5).map { SettingOption(label = "$it%", value = it.toString()) }

    // SOC percentages 30..100, 10% steps.
    "ac_charge_stop_value_iaos" -> (30..100 step 10).map { SettingOption(label = "$it%", value = it.toString()) }

    // Integers 2..6 with no unit suffix.
    "noastime_io" -> listOf(
        SettingOption(label = "2", value = "2"),
        SettingOption(label = "3", value = "3"),
        SettingOption(label = "4", value = "4"),
        SettingOption(label = "5", value = "5"),
        SettingOption(label = "6", value = "6"),
    )

    else -> emptyList()
}

// ── TSL helpers ────────────────────────────────────────────────────────────

private val propertyIndexCache: MutableMap<CachedTsl, Map<String, CachedModelBasic>> = HashMap()

/**
 * Per-[CachedTsl] lowercase-key index over [CachedTsl.properties], built once and cached.
 * The first property with a given code wins; properties without a code are skipped.
 */
private fun propertyIndexFor(cachedTsl: CachedTsl): Map<String, CachedModelBasic> {
    // The cache is a plain HashMap keyed by the CachedTsl and never evicted, so each distinct
    // catalog instance stays referenced for as long as the process runs.
    propertyIndexCache[cachedTsl]?.let { return it }
    val properties = cachedTsl.properties
    val index = HashMap<String, CachedModelBasic>(properties.size * 2)
    for (basic in properties) {
        val key = basic.code?.lowercase(Locale.ROOT) ?: continue
        // Both the key here and the code looked up in propertyByCode are lowercased, so matching
        // ignores case. When two codes differ only in case, the first one listed is kept.
        if (key.isEmpty() || index.containsKey(key)) continue
        index[key] = basic
    }
    propertyIndexCache[cachedTsl] = index
    return index
}

private fun propertyByCode(cachedTsl: CachedTsl?, code: String): CachedModelBasic? {
    if (cachedTsl == null) return null
    if (code.isEmpty()) return null
    return propertyIndexFor(cachedTsl)[code.lowercase(Locale.ROOT)]
}

private fun parseSettingOptions(specsJson: String): List<SettingOption> {
    // Malformed JSON yields an empty list rather than an exception.
    val parsed = runCatching { sharedGson.fromJson(specsJson, JsonElement::class.java) }.getOrNull()
        ?: return emptyList()
    return when {
        parsed.isJsonArray -> parseOptionsFromArray(parsed.asJsonArray)
        parsed.isJsonPrimitive -> parseOptionsFromDelimitedString(parsed.asString)
        parsed.isJsonObject -> parseOptionsFromObject(parsed.asJsonObject)
        else -> emptyList()
    }
}

private fun parseOptionsFromArray(arr: JsonArray): List<SettingOption> = arr.mapNotNull { el ->
    val obj = el.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
    val label = obj.get("name")?.asString ?: obj.get("desc")?.asString ?: return@mapNotNull null
    val value = obj.get("value")?.asString ?: return@mapNotNull null
    SettingOption(label, value)
}

/**
 * Array-shaped specs or enum come first, then delimited strings. A form is used only when it
 * yields at least one option, so an empty array falls through to the next form.
 */
private fun parseOptionsFromObject(obj: JsonObject): List<SettingOption> {
    // Try enumeration paths first.
    obj.getAsJsonArray("specs")?.let { arr ->
        parseOptionsFromArray(arr).takeIf { it.isNotEmpty() }?.let { return it }
    }
    obj.getAsJsonArray("enum")?.let { arr ->
        parseOptionsFromArray(arr).takeIf { it.isNotEmpty() }?.let { return it }
    }
    obj.get("specs")?.takeIf { it.isJsonPrimitive }?.asString?.let { raw ->
        parseOptionsFromDelimitedString(raw).takeIf { it.isNotEmpty() }?.let { return it }
    }
    obj.get("enum")?.takeIf { it.isJsonPrimitive }?.asString?.let { raw ->
        parseOptionsFromDelimitedString(raw).takeIf { it.isNotEmpty() }?.let { return it }
    }
    // Range-shaped objects are expanded into stepped options; anything else is read as a
    // key/value enumeration.
    if (looksLikeRangeSpec(obj)) {
        // A range whose min, max or step cannot be parsed, or whose step is not positive, yields
        // an empty list. It is not then re-read as a key/value object.
        return parseOptionsFromRange(obj)
    }
    return parseOptionsFromKeyValueObject(obj)
}

private fun parseOptionsFromKeyValueObject(obj: JsonObject): List<SettingOption> =
    obj.entrySet().mapNotNull { (key, value) ->
        if (!value.isJsonPrimitive || value.asJsonPrimitive.isBoolean) return@mapNotNull null
        val rawValue = value.asString ?: return@mapNotNull null
        if (key.isBlank()) return@mapNotNull null
        // Here the JSON key becomes the value and the primitive becomes the label, so {"0":"Off"}
        // gives label "Off" with value "0".
        SettingOption(label = rawValue, value = key)
    }

private fun parseOptionsFromDelimitedString(raw: String): List<SettingOption> = raw
    .split(",")
    .mapNotNull { token ->
        val t = token.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val split = t.indexOf('~')
        // Rejects a token with no '~', one that starts with '~', or one that ends with '~', so
        // both sides always hold at least one character before trimming.
        if (split <= 0 || split >= t.lastIndex) return@mapNotNull null
        val label = t.substring(0, split).trim()
        val value = t.substring(split + 1).trim()
        if (label.isBlank() || value.isBlank()) return@mapNotNull null
        // The text before '~' is stored as the value and the text after it as the label, so "1~On"
        // becomes label "On" with value "1".
        SettingOption(label = value, value = label)
    }

private fun parseOptionsFromRange(obj: JsonObject): List<SettingOption> {
    val min = obj.get("min")?.asString?.toDoubleOrNull() ?: return emptyList()
    val max = obj.get("max")?.asString?.toDoubleOrNull() ?: return emptyList()
    val step = obj.get("step")?.asString?.toDoubleOrNull()?.takeIf { it > 0.0 } ?: return emptyList()
    val unit = obj.get("unit")?.asString ?: ""
    val digits = fractionalDigitsForStep(step)
    val out = mutableListOf<SettingOption>()
    var i = 0
    // At most 300 options are generated.
    while (out.size < 300) {
        val v = min + i * step
        // Half a step of slack lets floating-point drift keep the last value. With min 0, max 1
        // and step 0.1, the tenth sum can come out a hair above 1.0 and would otherwise be
        // dropped.
        if (v > max + step / 2.0) break
        val v2 = formatValueForStep(v, digits)
        out.add(SettingOption(label = if (unit.isNotBlank()) v2 + unit else v2, value = v2))
        i += 1
    }
    return out
}

/**
 * A JsonObject is "range-shaped" when it carries both `min` and `max`. Anything else is treated
 * as a key/value enumeration by [parseOptionsFromObject].
 */
private fun looksLikeRangeSpec(obj: JsonObject): Boolean =
    obj.has("min") && obj.has("max")

private fun formatValueForStep(value: Double, digits: Int): String {
    // For whole-number steps the value is rounded instead of truncated, so 2.9999999 prints as
    // "3".
    if (digits <= 0) return value.roundToInt().toString()
    // Trailing zeros and a bare dot are trimmed, so 2.50 becomes "2.5" and 3.00 becomes "3".
    return formatFixed(value, digits).trimEnd('0').trimEnd('.')
}

// ── Range parser ───────────────────────────────────────────────────────────

private fun rangeForCode(
    cachedTsl: CachedTsl?,
    code: String,
    options: List<SettingOption> = emptyList(),
): RangeSpec = propertyByCode(cachedTsl, code)?.specsJson?.let { specsJson ->
    parseRangeFromSpecsJson(specsJson) ?: rangeFromOptions(options) ?: fallbackRangeForCode(code)
} ?: rangeFromOptions(options) ?: fallbackRangeForCode(code)

private fun parseRangeFromSpecsJson(specsJson: String): RangeSpec? {
    val parsed = runCatching { sharedGson.fromJson(specsJson, JsonElement::class.java) }.getOrNull() ?: return null
    val obj = when {
        parsed.isJsonObject -> parsed.asJsonObject
        // For an array, only the first object element is read. Later elements are ignored even if
        // the first has no min or max.
        parsed.isJsonArray -> parsed.asJsonArray.firstOrNull { it.isJsonObject }?.asJsonObject
        else -> null
    } ?: return null
    // "min" is tried before "minimum". A present but unparseable "min" falls through to "minimum".
    val min = obj.readNumber("min", "minimum") ?: return null
    val max = obj.readNumber("max", "maximum") ?: return null
    // A missing, zero or negative step falls back to 1.
    val step = obj.readNumber("step")?.takeIf { it > 0f } ?: 1f
    val unit = obj.get("unit")?.takeIf { !it.isJsonNull }?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    return RangeSpec(min = min, max = max, step = step, unit = unit)
}

private fun JsonObject.readNumber(vararg names: String): Float? = names.firstNotNullOfOrNull { name ->
    val it = get(name) ?: return@firstNotNullOfOrNull null
    if (it.isJsonNull || !it.isJsonPrimitive) return@firstNotNullOfOrNull null
    val p = it.asJsonPrimitive
    when {
        p.isNumber -> p.asNumber.toFloat()
        p.isString -> p.asString.trim().toFloatOrNull()
        else -> null
    }
}

private fun rangeFromOptions(options: List<SettingOption>): RangeSpec? {
    // Non-numeric values are dropped and duplicates are removed before sorting. For example,
    // values 10, 20, 20 and 40 give min 10, max 40 and step 10.
    val nums = options.mapNotNull { it.value.toFloatOrNull() }.distinct().sorted()
    // At least two distinct numbers are needed, since a single value gives no step.
    if (nums.size < 2) return null
    val min = nums.first()
    val max = nums.last()
    // The smallest gap between neighbours is used as the step, so uneven lists still land on every
    // listed value.
    val deltas = nums.zipWithNext { a, b -> b - a }.filter { it > 0f }
    val step = deltas.minOrNull() ?: return null
    return RangeSpec(min = min, max = max, step = step, unit = "")
}
