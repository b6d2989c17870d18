package com.example.a5s.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.google.gson.JsonElement
import com.google.gson.JsonParser

private const val PV_CURVE_MAX_PORTS = 3

private const val PV_CURVE_LIVE_TICK_MILLIS = 10_000L

private const val PV_CURVE_LIVE_APPEND_THROTTLE_MILLIS = 3_000L

private const val PV_CURVE_WINDOW_MILLIS = 12 * 60 * 60 * 1000L

private const val PV_CURVE_CLOUD_TICK_MILLIS = 60_000L

private const val PV_CURVE_CLOUD_POINT_GRACE_MILLIS = 2 * 60 * 1000L

private const val PV_CURVE_FETCH_MAX_PAGES = 24

internal fun buildPvCurveConfigs(
    tsl: CachedTsl?,
    strings: PvCurveStrings,
    productKey: String? = tsl?.productKey,
    deviceName: String? = null,
): List<PvCurveConfig> {
    val properties = tsl?.properties.orEmpty()
    val propertyCodes = properties.mapNotNull { it.code?.takeIf(String::isNotBlank) }
    val pvCodes = pvInputCodesFromTsl(tsl)
    val hasDcTotal = propertyCodes.any { it.equals("dc_input_power", ignoreCase = true) } ||
        pvCodes.any { it.equals("dc_input_power", ignoreCase = true) }
    val musicCodes = listOf("dc_data_input_hm")

    val configs = buildList {
        if (hasDcTotal) {
            add(
                PvCurveConfig(
                    identifier = "pv_total_power",
                    label = strings.totalPower,
                    unit = "W",
                    preferredCodes = listOf("dc_input_power") + musicCodes,
                    nestedFieldCodes = listOf("dc_input_power"),
                    Color(0xFFE9564F),
                    participateInPvTotal = false,
                ),
            )
        }

        val portBases = linkedMapOf<String, MutableMap<String, String>>()
        pvCodes.forEach { code ->
            val (portBase, metricType) = pvInputPortBaseAndKindForCode(code) ?: return@forEach
            // putIfAbsent keeps the first code seen per kind; codes nested in the main structure
            // come before top-level properties, so they win.
            portBases.getOrPut(portBase) { mutableMapOf() }.putIfAbsent(metricType, code)
        }
        val ports = resolvePvCurvePorts(
            portBases = portBases,
            productKey = productKey,
            deviceName = deviceName,
        )
        val accentColors = listOf(
            Color(0xFF2A82E4),
            Color(0xFF43CF7C),
            Color(0xFFFF9F24),
            Color(0xFFA5D63F),
            Color(0xFF8E63E6),
            Color(0xFF00A6A6),
        )
        // Colors are picked by position in the sorted port list, two per port (voltage, power).
        ports.forEachIndexed { index, port ->
            val portIndex = port.slot
            val values = port.values
            // The index counts sorted resolved ports, not slots, so at most three ports produce
            // curves even though slots are already limited.
            if (index >= PV_CURVE_MAX_PORTS) return@forEachIndexed
            values["voltage"]?.takeIf(String::isNotBlank)?.let { code ->
                add(
                    PvCurveConfig(
                        identifier = "pv_${portIndex}_voltage",
                        label = strings.portVoltageFmt.format(portIndex),
                        unit = "V",
                        preferredCodes = listOf(code) + musicCodes,
                        nestedFieldCodes = listOf(code),
                        accentColors[(index * 2).coerceAtMost(accentColors.lastIndex)],
                        participateInPvTotal = true,
                    ),
                )
            }
            values["power"]?.takeIf(String::isNotBlank)?.let { code ->
                add(
                    PvCurveConfig(
                        identifier = "pv_${portIndex}_power",
                        label = strings.portPowerFmt.format(portIndex),
                        unit = "W",
                        preferredCodes = listOf(code) + musicCodes,
                        nestedFieldCodes = listOf(code),
                        accentColors[(index * 2 + 1).coerceAtMost(accentColors.lastIndex)],
                        participateInPvTotal = false,
                    ),
                )
            }
        }
    }
    return configs
}

private data class ResolvedPvCurvePort(
    val slot: Int,
    val values: Map<String, String>,
)

private fun resolvePvCurvePorts(
    portBases: LinkedHashMap<String, MutableMap<String, String>>,
    productKey: String?,
    deviceName: String?,
): List<ResolvedPvCurvePort> {
    val usedSlots = linkedSetOf<Int>()
    val usedDisplaySlots = linkedSetOf<Int>()
    return portBases.entries
        .mapNotNull { (portBase, values) ->
            if (values["voltage"].isNullOrBlank() && values["power"].isNullOrBlank()) return@mapNotNull null
            // Port-name conventions win first; the candidate is dropped if it is out of 1..3 or
            // another base already claimed it.
            val tslSlot = pvInputPortSlotForBase(portBase)
                ?.takeIf { it in 1..PV_CURVE_MAX_PORTS && it !in usedSlots }
            // A base with no usable slot falls back to the lowest free one; one without any digit,
            // or arriving once all three slots are used, yields no port.
            val slot = tslSlot ?: firstFreePortSlot(portBase, usedSlots) ?: return@mapNotNull null
            // The slot may be remapped for display per product and device, and the displayed slot
            // must also be unique and in 1..3, so two bases can never share a label.
            val displaySlot = remapPvPortIndex(
                portIndex = slot,
                productKey = productKey,
                deviceName = deviceName,
            )?.takeIf { it in 1..PV_CURVE_MAX_PORTS && it !in usedDisplaySlots } ?: return@mapNotNull null
            // Slots are recorded only after both checks pass, so a rejected base does not use up a
            // slot for later bases.
            usedSlots += slot
            usedDisplaySlots += displaySlot
            ResolvedPvCurvePort(displaySlot, values.toMap())
        }
        .sortedBy { it.slot }
}

// Fallback for bases that contain a digit but no recognizable slot: take the lowest unused slot.
private fun firstFreePortSlot(portBase: String, usedSlots: Set<Int>): Int? {
    val base = portBase.lowercase()
    if (!base.any { it.isDigit() }) return null
    return (1..PV_CURVE_MAX_PORTS).firstOrNull { it !in usedSlots }
}

internal fun pvInputCodesFromTsl(tsl: CachedTsl?): List<String> {
    if (tsl == null) return emptyList()
    val out = linkedSetOf<String>()
    // Codes nested in the aggregate structure are collected first; a spec that is not valid JSON
    // is skipped silently and top-level codes are still added.
    val mainStructure = tsl.properties.firstOrNull { it.code?.equals("dc_data_input_hm", ignoreCase = true) == true }
    mainStructure?.specsJson?.takeIf { it.isNotBlank() }?.let { rawSpecs ->
        runCatching {
            val root = JsonParser.parseString(rawSpecs)
            if (root.isJsonArray) {
                root.asJsonArray.forEach { node ->
                    if (!node.isJsonObject) return@forEach
                    val obj = node.asJsonObject
                    obj.get("code")?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }?.let(out::add)
                    obj.get("specs")
                        ?.takeIf { !it.isJsonNull && it.isJsonArray }
                        ?.asJsonArray
                        ?.forEach { spec ->
                            spec.takeIf { it.isJsonObject }
                                ?.asJsonObject
                                ?.get("code")
                                ?.takeIf { !it.isJsonNull }
                                ?.asString
                                ?.takeIf { it.isNotBlank() }
                                ?.let(out::add)
                        }
                }
            }
        }
    }
    // The linked set keeps first-seen order and drops duplicates between nested and top-level
    // codes.
    tsl.properties.forEach { property ->
        property.code?.takeIf { it.isNotBlank() }?.let(out::add)
    }
    return out.toList()
}

private fun pvInputPortBaseAndKindForCode(code: String): Pair<String, String>? {
    val lower = code.lowercase()
    // The total DC power code is handled separately as the aggregate curve and must never become a
    // port.
    if (lower == "dc_input_power") return null
    // The underscored suffix is tried first so "pv1_input_voltage" yields base "pv1" rather than
    // "pv1_".
    listOf("_input_voltage", "input_voltage").forEach { suffix ->
        if (lower.endsWith(suffix)) {
            return lower.removeSuffix(suffix) to "voltage"
        }
    }
    listOf("_input_power", "input_power").forEach { suffix ->
        if (lower.endsWith(suffix)) {
            return lower.removeSuffix(suffix) to "power"
        }
    }
    return null
}

private fun pvInputPortSlotForBase(base: String): Int? {
    val lower = base.lowercase()
    if (lower.isEmpty()) return null
    if (lower.startsWith("dc5521")) return 1
    if (lower.startsWith("gx16mf1")) return 2
    if (lower.startsWith("gx16mf2")) return 3
    // A trailing one-digit token such as "pv_2" gives slot 2; "pv_12" ends in two digits and falls
    // through to the digit-run check below, which also rejects it.
    lower.split('_').lastOrNull()?.let { token ->
        if (token.length == 1 && token.first().isDigit()) {
            return token.toInt().takeIf { it in 1..PV_CURVE_MAX_PORTS }
        }
    }
    val digitBoundary = lower.length.let { len ->
        var index = len
        while (index > 0 && lower[index - 1].isDigit()) index -= 1
        index
    }
    // Only a single trailing digit counts, so "pv1" maps to 1 but "pv10" maps to nothing.
    if (lower.length - digitBoundary != 1) return null
    return lower.substring(digitBoundary).toIntOrNull()?.takeIf { it in 1..PV_CURVE_MAX_PORTS }
}

@Composable
internal fun rememberPvCurveStateHolder(
    ref: QuecDeviceStatisticsRepository.DeviceRef?,
    tsl: CachedTsl?,
    strings: PvCurveStrings,
    paramsProvider: () -> Map<String, Any?>,
    repository: QuecDeviceStatisticsRepository,
): PvCurveStateHolder? {
    val configs = remember(tsl, strings, ref?.productKey, ref?.deviceName) {
        if (tsl == null) emptyList() else buildPvCurveConfigs(
            tsl = tsl,
            strings = strings,
            productKey = ref?.productKey ?: tsl.productKey,
            deviceName = ref?.deviceName,
        )
    }
    // The signature changes whenever the set of curves or their field codes changes, so a
    // different TSL or remap rebuilds the holder.
    val configSignature = configs.joinToString("|") { config ->
        "${config.identifier}:${config.nestedFieldCodes.joinToString(",")}"
    }
    val holderKey = (ref?.stableId.orEmpty()) + "|" + configSignature
    // No holder is created without a device or with no curves; callers get null in both cases.
    val holder = remember(holderKey) {
        if (ref == null || configs.isEmpty()) null else PvCurveStateHolder(
            ref = ref,
            configs = configs,
            repository = repository,
            paramsProvider = paramsProvider,
            holderKey = holderKey,
        )
    }
    val scope = rememberCoroutineScope()
    // The holder starts in the composition scope and stops when it leaves composition or is
    // replaced by a new key.
    LaunchedEffect(holder) {
        holder?.start(scope)
    }
    DisposableEffect(holder) {
        onDispose { holder?.stop() }
    }
    return holder
}

internal fun extractLiveValue(
    params: Map<String, Any?>,
    config: PvCurveConfig,
): Double? {
    // Exact field codes are matched first and only accept a direct number; the aggregate structure
    // in preferredCodes is then searched inside for those same fields.
    config.nestedFieldCodes.forEach { code ->
        params.entries.firstOrNull { it.key.equals(code, ignoreCase = true) }?.value
            ?.let { raw ->
                numericValueFromRaw(raw, emptyList())?.let { return it }
            }
    }
    config.preferredCodes.forEach { code ->
        params.entries.firstOrNull { it.key.equals(code, ignoreCase = true) }?.value
            ?.let { raw -> numericValueFromRaw(raw, config.nestedFieldCodes)?.let { return it } }
    }
    return null
}

private fun numericValueFromRaw(raw: Any?, nestedFieldCodes: List<String>): Double? {
    val parsed = parseLooseAny(raw)
    toDoubleOrNull(parsed)?.let { return it }
    nestedFieldCodes.forEach { code ->
        findValueDeep(parsed, code)?.let { nested ->
            numericValueFromRaw(nested, emptyList())?.let { return it }
        }
    }
    payloadValueFromRaw(parsed)?.let { return it }
    // A blind scan of every map or list value is allowed only when no target fields are named, so
    // searching a structure never picks up an unrelated number.
    if (nestedFieldCodes.isEmpty()) {
        when (parsed) {
            is Map<*, *> -> parsed.values.forEach { value ->
                numericValueFromRaw(value, emptyList())?.let { return it }
            }
            is Iterable<*> -> parsed.forEach { value ->
                numericValueFromRaw(value, emptyList())?.let { return it }
            }
            else -> Unit
        }
    }
    return null
}

/**
 * Keys are tried in order, so a plain "value" beats "sumValue" and "maxValue" when several are
 * present.
 */
private fun payloadValueFromRaw(raw: Any?): Double? {
    val payload = parseLooseAny(raw) as? Map<*, *> ?: return null
    listOf(
        "value", "attributeValue", "currentValue", "val", "sumValue",
        "maxValue", "minValue", "countValue",
    ).forEach { key ->
        payload.entries.firstOrNull { it.key?.toString()?.equals(key, ignoreCase = true) == true }
            ?.value
            ?.let { value -> numericValueFromRaw(value, emptyList())?.let { return it } }
    }
    return null
}

private fun findValueDeep(source: Any?, key: String): Any? = when (source) {
    is Map<*, *> -> {
        // A direct key match at this level wins before recursing; the search is depth-first and
        // returns the first non-null hit.
        source.entries.firstOrNull { it.key?.toString()?.equals(key, ignoreCase = true) == true }?.value
            ?: source.values.firstNotNullOfOrNull { value -> findValueDeep(value, key) }
    }
    is Iterable<*> -> source.firstNotNullOfOrNull { value -> findValueDeep(value, key) }
    else -> null
}

private fun toDoubleOrNull(value: Any?): Double? = when (value) {
    null -> null
    is Number -> value.toDouble()
    is String -> value.trim().toDoubleOrNull()
    else -> null
}

private fun parseLooseAny(value: Any?): Any? {
    if (value is Map<*, *>) {
        // Keys become strings so case-insensitive lookups work for maps with non-string keys.
        return value.entries.associate { (k, v) -> k.toString() to v }
    }
    val raw = (value as? String)?.trim() ?: return value
    // Only strings that look like a JSON object or array are parsed; e.g. "12.5" stays a string
    // and is converted later, and malformed JSON falls back to the original value.
    if ((raw.startsWith("{") && raw.endsWith("}")) || (raw.startsWith("[") && raw.endsWith("]"))) {
        return runCatching { jsonElementToAny(JsonParser.parseString(raw)) }.getOrElse { value }
    }
    return value
}

private fun jsonElementToAny(element: JsonElement): Any? = when {
    element.isJsonNull -> null
    element.isJsonPrimitive -> {
        val primitive = element.asJsonPrimitive
        when {
            // All JSON numbers become Double, so integer payloads such as 230 come out as 230.0.
            primitive.isNumber -> primitive.asNumber.toDouble()
            primitive.isBoolean -> primitive.asBoolean
            else -> primitive.asString
        }
    }
    element.isJsonObject -> element.asJsonObject.entrySet().associate { (key, value) -> key to jsonElementToAny(value) }
    element.isJsonArray -> element.asJsonArray.map(::jsonElementToAny)
    else -> null
}
