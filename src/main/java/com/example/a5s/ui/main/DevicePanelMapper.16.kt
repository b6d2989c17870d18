package com.example.a5s.ui.main

import android.content.Context
import com.example.a5s.R
import com.example.a5s.quec.CachedModelBasic
import com.example.a5s.quec.CachedTsl
import com.google.gson.Gson
import com.google.gson.JsonElement

private val sharedGson = Gson()

private fun parseNestedSpecInfoMap(specsJson: String): Map<String, NestedSpecInfo> {
    // Malformed JSON yields an empty map rather than an exception, so callers treat it the same as
    // having no nested specs.
    val root = runCatching { sharedGson.fromJson(specsJson, Any::class.java) }.getOrNull() ?: return emptyMap()
    val result = linkedMapOf<String, NestedSpecInfo>()
    fun walk(node: Any?) {
        when (node) {
            is Map<*, *> -> {
                val code = node["code"] as? String
                if (!code.isNullOrBlank()) {
                    val rawSpecs = node["specs"] as? List<*>
                    // Spec entries missing a name or value are dropped instead of failing the
                    // whole node; values are kept as their string form.
                    val options = rawSpecs?.mapNotNull { specAny ->
                        val specMap = specAny as? Map<*, *> ?: return@mapNotNull null
                        val name = specMap["name"] as? String ?: return@mapNotNull null
                        val value = specMap["value"] ?: return@mapNotNull null
                        SettingOption(name, value.toString())
                    } ?: emptyList()
                    val nestedName = (node["name"] as? String).orEmpty()
                    val nestedUnit = (node["unit"] as? String).orEmpty()
                    val nestedId = extractInt(node["id"])
                    result[code] = NestedSpecInfo(
                        code = code,
                        name = nestedName,
                        unit = nestedUnit,
                        specs = options,
                        id = nestedId
                    )
                }
                // Recurses into "specs" even after recording this node, so deeper nested codes are
                // also collected; a later node with the same code overwrites an earlier one.
                walk(node["specs"])
            }
            is List<*> -> node.forEach(::walk)
            else -> Unit
        }
    }
    walk(root)
    return result
}

// ========== 基础解析方法 ==========

private fun fallbackRangeForCode(code: String): RangeSpec? {
    return when (code) {
        "ac_charging_power_ios" -> RangeSpec(min = 0f, max = 100f, step = 10f, suffix = "%")
        "discharge_limit_percent_ios" -> RangeSpec(min = 0f, max = 50f, step = 5f, suffix = "%")
        "lower_discharge_limit_us" -> RangeSpec(min = 0f, max = 50f, step = 5f, suffix = "%")
        "upper_discharge_limit_us" -> RangeSpec(min = 50f, max = 100f, step = 5f, suffix = "%")
        "ups_start_charge_value_as" -> RangeSpec(min = 30f, max = 100f, step = 10f, suffix = "%")
        "ac_charge_stop_value_iaos" -> RangeSpec(min = 30f, max = 100f, step = 10f, suffix = "%")
        "charge_limit_percent_ios" -> RangeSpec(min = 50f, max = 100f, step = 5f, suffix = "%")
        "machine_btn_light_us" -> RangeSpec(min = 0f, max = 100f, step = 20f, suffix = "%")
        "machine_screen_light_us" -> RangeSpec(min = 0f, max = 4f, step = 1f, suffix = "")
        "dc_output_v_iaos" -> RangeSpec(min = 12f, max = 40f, step = 0.1f, suffix = "V")
        "dc_output_a_iaos" -> RangeSpec(min = 1f, max = 25f, step = 1f, suffix = "A")
        else -> null
    }
}

private fun defaultSettingFallback(
    context: Context,
    property: CachedModelBasic,
    cachedTsl: CachedTsl?,
    params: Map<String, Any?> = emptyMap()
): String {
    val code = property.code.orEmpty()
    val options = optionsForCode(cachedTsl, code, params)
    // The first enum option is shown as the default; its localized label is preferred over the raw
    // label.
    if (options.isNotEmpty()) {
        val fallbackValue = options.first().value
        return optionLabelForRaw(context, cachedTsl?.productKey, code = code, options = options, rawValue = fallbackValue)
            ?: options.first().label
    }
    val range = rangeForCode(cachedTsl, code, options)
    return when {
        range != null -> {
            // Numeric settings default to the range minimum, e.g. a 30–100% range shows "30%".
            val v = normalizeRawString(range.min)
            if (range.suffix.isNotBlank()) "$v${range.suffix}" else v
        }
        // Boolean properties with no options or range read as off.
        property.dataType.orEmpty().uppercase() == "BOOL" -> context.getString(R.string.settings_off)
        else -> MAIN_UI_PLACEHOLDER
    }
}

private fun extractUnit(specsJson: String): String {
    val element = runCatching {
        sharedGson.fromJson(specsJson, JsonElement::class.java)
    }.getOrNull() ?: return ""
    // Only a JSON object can carry a unit; arrays, primitives and bad JSON give an empty string.
    return if (element.isJsonObject) {
        element.asJsonObject.get("unit")?.asString.orEmpty()
    } else ""
}

private fun v3000AcInputHasFrequency(params: Map<String, Any?>, cachedTsl: CachedTsl?): Boolean {
    val acInputCode = resolveSettingCode(params, cachedTsl, "ac_data_input_hm_io") ?: "ac_data_input_hm_io"
    val acInputProperty = propertyByCode(cachedTsl, acInputCode)
    val nestedSpecMap = acInputProperty?.specsJson?.let { parseNestedSpecInfoMap(it) }.orEmpty()
    val hasSpec = candidateCodesFor("l1_ac_input_frequency_io").any { candidate ->
        nestedSpecMap.keys.any { it.equals(candidate, true) }
    }
    // A declared nested spec is enough; otherwise the presence of a live nested value under the AC
    // input object also counts as having frequency.
    if (hasSpec) return true
    return candidateCodesFor("l1_ac_input_frequency_io").any { candidate ->
        findNestedRawValue(params, acInputCode, candidate) != null
    }
}

// 原始值按 0.01 缩放
private fun v3000ScaleNumberRaw(rawValue: Any?): Double? {
    // Raw values carry two implied decimals, e.g. 2345 or "2345" becomes 23.45; unparsable strings
    // give null.
    return when (rawValue) {
        is Number -> rawValue.toDouble() / 100.0
        is String -> rawValue.trim().toDoubleOrNull()?.div(100.0)
        else -> null
    }
}

private fun findV3000ScaledNumber(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    code: String
): Double? {
    val resolved = resolveSettingCode(params, cachedTsl, code) ?: code
    return v3000ScaleNumberRaw(findValue(params, resolved))
}

private fun findV3000StatsEnergyValue(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    key: String
): Double? {
    // An exact key match is tried first so that a substring match in findValue cannot pick a
    // neighbouring statistic.
    return v3000ScaleNumberRaw(findExactParamValue(params, key))
        ?: findV3000ScaledNumber(params, cachedTsl, key)
}

private fun findV3000ScaledNestedNumber(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    parentCode: String,
    childCode: String
): Double? {
    val resolved = resolveSettingCode(params, cachedTsl, parentCode) ?: parentCode
    val parentObj = findValue(params, resolved) ?: return null
    val parentMap = parentObj.asLooseMap()
    // Candidates are tried in order and the first key present decides the result, even when its
    // value does not scale to a number; no later candidate is tried then.
    for (key in candidateCodesFor(childCode)) {
        val value = parentMap.entries.firstOrNull { it.key.equals(key, true) }?.value ?: continue
        return v3000ScaleNumberRaw(value)
    }
    return null
}

private fun findNumber(params: Map<String, Any?>, vararg keys: String): Double? {
    return when (val raw = findValue(params, *keys)) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull()
        else -> null
    }
}

private fun findResolvedNumber(params: Map<String, Any?>, cachedTsl: CachedTsl?, code: String): Double? {
    val resolved = resolveSettingCode(params, cachedTsl, code)
    return findNumber(params, resolved ?: code)
}

private fun findResolvedNestedNumber(
    params: Map<String, Any?>,
    cachedTsl: CachedTsl?,
    parentCode: String,
    childCode: String
): Double? {
    val resolvedParent = resolveSettingCode(params, cachedTsl, parentCode) ?: parentCode
    val parentObj = findValue(params, resolvedParent) ?: return null
    val parentMap = parentObj.asLooseMap()
    // Unlike the scaled variant, a candidate whose value is null is skipped so a later candidate
    // can still match.
    candidateCodesFor(childCode).firstOrNull { key ->
        parentMap.entries.firstOrNull { it.key.equals(key, true) }?.value != null
    }?.let { key ->
        val value = parentMap.entries.firstOrNull { it.key.equals(key, true) }?.value
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }
    }
    return null
}

private fun findBoolean(params: Map<String, Any?>, vararg keys: String): Boolean? {
    val raw = findValue(params, *keys) ?: return null
    return when (raw) {
        is Boolean -> raw
        is Number -> raw.toInt() != 0
        is String -> raw.equals("true", true) || raw == "1"
        else -> null
    }
}

private fun findNestedNumber(params: Map<String, Any?>, parentKey: String, childKey: String): Double? {
    val parentObj = findValue(params, parentKey) ?: return null
    val parentMap = parentObj.asLooseMap()
    val value = parentMap.entries.firstOrNull { it.key.equals(childKey, true) }?.value ?: return null
    return when (value) {
        is Number -> value.toDouble()
        is String -> value.toDoubleOrNull()
        else -> null
    }
}

private fun findNestedRawValue(params: Map<String, Any?>, parentKey: String, childKey: String): Any? {
    val parentObj = findValue(params, parentKey) ?: return null
    val parentMap = parentObj.asLooseMap()
    return parentMap.entries.firstOrNull { it.key.equals(childKey, true) }?.value
}

// 在所有一级值的嵌套对象中查找子键
private fun findNestedValue(params: Map<String, Any?>, childKey: String): Any? {
    // Returns the first non-null match in the map's value order; non-map values contribute
    // nothing.
    for (nested in params.values) {
        val value = nested.asLooseMap().entries.firstOrNull { it.key.equals(childKey, true) }?.value
        if (value != null) return value
    }
    return null
}

// 先按键名精确匹配(忽略大小写)，再按包含匹配
private fun findValue(params: Map<String, Any?>, vararg keys: String): Any? {
    // Exact key matches across every key win before any substring match, so an exact hit on a
    // later key beats a partial hit on an earlier one; a substring pass can return an unrelated
    // key that merely contains the name.
    for (key in keys) {
        val value = params.entries.firstOrNull { it.key.equals(key, true) }?.value
        if (value != null) return value
    }
    for (key in keys) {
        // Iteration follows the map's entry order, so with several keys containing the same
        // fragment the first in that order is returned.
        val value = params.entries.firstOrNull { it.key.contains(key, true) }?.value
        if (value != null) return value
    }
    return null
}

private fun extractPortIndex(code: String): Int {
    val normalized = code.lowercase()
    when {
        // These connector prefixes map to fixed indexes before the generic patterns are tried,
        // because their names contain digits that are not port numbers.
        normalized.startsWith("dc5521") -> return 1
        normalized.startsWith("gx16mf1") -> return 2
        normalized.startsWith("gx16mf2") -> return 3
    }
    // Falls back to port 1 when no pattern yields a number.
    return PORT_INDEX_PATTERNS.firstNotNullOfOrNull { pattern ->
        pattern.find(normalized)?.groupValues?.getOrNull(1)?.toIntOrNull()
    } ?: 1
}

// ========== PV 和能量相关 ==========

private fun normalizePvMetricCode(code: String): String {
    val normalized = code.lowercase()
    // Prefixes are stripped in a fixed order: DC5521, then GX16MF1, GX16MF2, then PV, then a
    // leading index, and separators are trimmed last.
    return PV_PREFIX_REGEX.replace(
        GX16MF2_PREFIX_REGEX.replace(
            GX16MF1_PREFIX_REGEX.replace(
                DC5521_PREFIX_REGEX.replace(normalized, ""),
                ""
            ),
            ""
        ),
        ""
    ).let { LEADING_INDEX_PREFIX_REGEX.replace(it, "").trim('_', '-', ' ') }
        .ifBlank { normalized }
}

private fun normalizeEnergyMetricCode(code: String): String {
    val normalized = normalizePvMetricCode(code)
        .replace("ac_input_", "")
        .replace("ac_output_", "")
        .replace("dc_output_", "")
    // Falls back to the lowercased code when removing the AC/DC direction prefixes leaves nothing.
    return normalized.ifBlank { code.lowercase() }
}
