/*
 * Converts device model properties into automation action choices, and converts action values
 * between plain strings and JSON objects with a single entry. buildActionJson types the raw string
 * by data type, and parseActionJson flattens the value back to a string, turning booleans into "1"
 * or "0". parseValueOptions reads a specs JSON, either an enum list or a numeric range, into
 * selectable options. displayValueLabel uses those options to label a stored value, and
 * formatRuleSchedule describes a schedule for each automation type.
 */
package com.example.a5s.automation

import com.example.a5s.quec.CachedModelBasic
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.floor

/**
 * A blank name falls back to the code, so the option always has some label when code is set.
 */
fun CachedModelBasic.toActionOption(): AutomationActionOption {
    return AutomationActionOption(
        code = code.orEmpty(),
        name = name.orEmpty().ifBlank { code.orEmpty() },
        dataType = dataType.orEmpty(),
        specsJson = specsJson
    )
}

/**
 * The property counts as writable if subType contains W in any case, for example "RW" or "w".
 */
fun CachedModelBasic.isWritableProperty(): Boolean {
    val type = subType.orEmpty().uppercase(Locale.ROOT)
    return type.contains("W")
}

fun parseActionJson(actionJson: String): ParsedAction? {
    if (actionJson.isBlank()) return null
    val obj = runCatching { Gson().fromJson(actionJson, JsonObject::class.java) }.getOrNull() ?: return null
    // Only the first entry is used and any others are ignored; an empty object gives null.
    val entry = obj.entrySet().firstOrNull() ?: return null
    return ParsedAction(entry.key, normalizeJsonValue(entry.value))
}

fun buildActionJson(code: String, rawValue: String, dataType: String): String {
    val obj = JsonObject()
    // Unparsable numbers become 0 or 0.0, for example "abc" as int gives 0; a bool is true only
    // for "1" or "true" in any case.
    when (dataType.lowercase(Locale.ROOT)) {
        "bool", "boolean" -> obj.addProperty(code, rawValue == "1" || rawValue.equals("true", true))
        "int", "integer", "enum" -> obj.addProperty(code, rawValue.toIntOrNull() ?: 0)
        "double", "float", "decimal" -> obj.addProperty(code, rawValue.toDoubleOrNull() ?: 0.0)
        else -> obj.addProperty(code, rawValue)
    }
    return obj.toString()
}

fun parseValueOptions(specsJson: String?): List<AutomationValueOption> {
    if (specsJson.isNullOrBlank()) return emptyList()
    val source = runCatching { Gson().fromJson(specsJson, JsonElement::class.java) }.getOrNull() ?: return emptyList()
    if (source.isJsonArray) {
        return source.asJsonArray.mapNotNull {
            if (!it.isJsonObject) return@mapNotNull null
            val item = it.asJsonObject
            // name is preferred over desc; items missing a label or a value are dropped, and
            // numeric values are read as text, so 1 becomes "1".
            val label = item.get("name")?.asString ?: item.get("desc")?.asString
            val raw = item.get("value")?.asString
            if (label == null || raw == null) null else AutomationValueOption(label, raw)
        }
    }
    if (source.isJsonObject) {
        val obj = source.asJsonObject
        val min = obj.get("min")?.asString?.toDoubleOrNull()
        val max = obj.get("max")?.asString?.toDoubleOrNull()
        val step = obj.get("step")?.asString?.toDoubleOrNull()
        val unit = obj.get("unit")?.asString.orEmpty()
        // A step that is missing, zero or negative yields no options, which also keeps the loop
        // from repeating min.
        if (min == null || max == null || step == null || step <= 0.0) return emptyList()
        // Expand the numeric range spec into at most 40 selectable values.
        val values = mutableListOf<AutomationValueOption>()
        for (guard in 0 until 40) {
            val current = min + guard * step
            // This tolerance keeps max when adding steps drifts slightly past it, for example 0.1
            // steps reaching 1.0000000002.
            if (current > max + 0.0001) break
            val rounded = Math.round(current * 10_000.0) / 10_000.0
            // Whole values print without decimals, so min 0, step 0.5, max 2 gives "0", "0.5",
            // "1", "1.5", "2".
            val raw = if (rounded == floor(rounded) && !rounded.isInfinite()) rounded.toLong().toString() else rounded.toString()
            val label = if (unit.isBlank()) raw else "$raw$unit"
            values += AutomationValueOption(label, raw)
        }
        return values
    }
    return emptyList()
}

fun displayValueLabel(rawValue: String, dataType: String, specsJson: String?): String {
    val options = parseValueOptions(specsJson)
    // A matching option with a non-blank label takes priority over the data-type fallback below.
    options.firstOrNull { it.rawValue == rawValue }?.label?.takeIf { it.isNotBlank() }?.let { return it }
    return when (dataType.lowercase(Locale.ROOT)) {
        "bool", "boolean" -> if (rawValue == "1" || rawValue.equals("true", true)) "On" else "Off"
        else -> rawValue
    }
}

fun formatRuleSchedule(
    type: String,
    timeText: String,
    delaySecondsText: String,
    dayOfWeekText: String
): String {
    return when (type) {
        // A blank delay is shown as "Delay 0s".
        AutomationType.DELAY.apiValue -> "Delay ${delaySecondsText.ifBlank { "0" }}s"
        AutomationType.DAY_REPEAT.apiValue -> "Every day $timeText"
        AutomationType.CUSTOM_REPEAT.apiValue -> "Weekly ${dayOfWeekText.ifBlank { "-" }} $timeText"
        else -> timeText
    }
}

private fun normalizeJsonValue(value: JsonElement): String {
    // A JSON null becomes an empty string.
    if (value.isJsonNull) return ""
    if (value.isJsonPrimitive) {
        val primitive = value.asJsonPrimitive
        return when {
            primitive.isBoolean -> if (primitive.asBoolean) "1" else "0"
            // A trailing ".0" is dropped, so 25.0 becomes "25" and matches raw values built by
            // parseValueOptions.
            primitive.isNumber -> primitive.asNumber.toString().removeSuffix(".0")
            else -> primitive.asString
        }
    }
    // Objects and arrays are returned as their JSON text.
    return value.toString()
}
