/*
 * Turns device property descriptions, taken from an SDK model or from a cached record, into
 * DevicePropertyMeta, and turns user input and chosen operators back into SDK strings. Both
 * builders map the data type, parse the spec JSON once, fill a base meta and pass it to
 * enrichMeta, which adds enum options, range, step, unit and a boolean mapping; mergeCachedSpec
 * runs the same enrichment on a meta that already exists. createValue then reads text using that
 * meta's type, enum options and bool mapping, and toSdkValue and toSdkCompare write values back in
 * the SDK's form. The object holds no fields, so calls share no state.
 */
package com.example.a5s.automation

import com.example.a5s.quec.CachedModelBasic
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.galrenex.sdk.automate.api.model.QuecAutoProductTSLModel

internal object AutomationPropertyParser {
    /**
     * Fields already set on the meta win during enrichment, so values from the SDK model, such as
     * its unit, are never replaced by the spec JSON.
     */
    fun toMeta(model: QuecAutoProductTSLModel, readable: Boolean, writable: Boolean): DevicePropertyMeta {
        val valueType = mapType(model.dataType)
        val specs = parseJson(model.value)
        // A blank name falls back to the code, and blank unit, subName and subType become null so
        // that later checks only have to test for null.
        val meta = DevicePropertyMeta(
            id = model.id,
            code = model.code,
            name = model.name.ifBlank { model.code },
            valueType = valueType,
            unit = model.unit?.takeIf { it.isNotBlank() },
            readable = readable,
            writable = writable,
            supportedOperators = parseOperators(model.compare, valueType),
            rawCompareExpression = model.compare,
            rawValueDefinition = model.value,
            subName = model.subName?.takeIf { it.isNotBlank() },
            subType = model.subType?.takeIf { it.isNotBlank() }
        )
        // Only a BOOL property may pick a true option by position; for other types a mapping is
        // inferred only from recognised on/off words.
        return enrichMeta(meta, specs, preferSequentialBoolFallback = valueType == PropertyValueType.BOOL)
    }

    /**
     * Fills only the gaps in an existing meta: its non-null unit, min, max and step are kept,
     * while enum options parsed from the JSON replace its own.
     */
    fun mergeCachedSpec(meta: DevicePropertyMeta, specsJson: String?): DevicePropertyMeta {
        val specs = parseJson(specsJson)
        return enrichMeta(
            meta = meta,
            specs = specs,
            preferSequentialBoolFallback = meta.valueType == PropertyValueType.BOOL
        )
    }

    /**
     * A cached record carries no compare expression, so operators fall back to the defaults for
     * the type, and the unit is read from the spec JSON's "unit" key.
     */
    fun toMetaFromCached(
        model: CachedModelBasic,
        readable: Boolean,
        writable: Boolean
    ): DevicePropertyMeta {
        val valueType = mapType(model.dataType)
        val specs = parseJson(model.specsJson)
        val meta = DevicePropertyMeta(
            id = model.id ?: 0,
            code = model.code.orEmpty(),
            name = model.name?.takeIf { it.isNotBlank() } ?: (model.code ?: ""),
            valueType = valueType,
            unit = specs?.takeIf { it.isJsonObject }?.asJsonObject?.let { string(it, "unit") }?.takeIf { it.isNotBlank() },
            readable = readable,
            writable = writable,
            supportedOperators = parseOperators(raw = null, valueType = valueType),
            rawCompareExpression = null,
            rawValueDefinition = model.specsJson,
            subType = model.subType?.takeIf { it.isNotBlank() }
        )
        return enrichMeta(meta, specs, preferSequentialBoolFallback = valueType == PropertyValueType.BOOL)
    }

    /**
     * Reads operator tokens from a free-form compare expression, ignoring case; for example "==,
     * >=" gives EQ and GTE. The linked set keeps the order of the checks below.
     */
    fun parseOperators(raw: String?, valueType: PropertyValueType): Set<ComparisonOperator> {
        val normalized = raw.orEmpty().uppercase()
        val operators = linkedSetOf<ComparisonOperator>()
        if (normalized.contains("==")) operators += ComparisonOperator.EQ
        if (normalized.contains("!=") || normalized.contains("<>")) operators += ComparisonOperator.NEQ
        if (normalized.contains(">=")) operators += ComparisonOperator.GTE
        if (normalized.contains("<=")) operators += ComparisonOperator.LTE
        if (normalized.contains("BETWEEN")) operators += ComparisonOperator.BETWEEN
        if (normalized.contains("CONTAINS")) operators += ComparisonOperator.CONTAINS
        // GT and LT are added only when the expression has no ">=" or "<=" at all, so ">=" on its
        // own does not also yield GT.
        if (normalized.contains(">") && !normalized.contains(">=")) operators += ComparisonOperator.GT
        if (normalized.contains("<") && !normalized.contains("<=")) operators += ComparisonOperator.LT
        if (operators.isNotEmpty()) return operators

        // No operators declared: fall back to the defaults for the value type
        return when (valueType) {
            PropertyValueType.BOOL -> setOf(ComparisonOperator.EQ, ComparisonOperator.NEQ)
            PropertyValueType.ENUM -> setOf(ComparisonOperator.EQ, ComparisonOperator.NEQ)
            PropertyValueType.STRING -> setOf(ComparisonOperator.EQ, ComparisonOperator.NEQ, ComparisonOperator.CONTAINS)
            PropertyValueType.INT,
            PropertyValueType.FLOAT -> setOf(
                ComparisonOperator.EQ,
                ComparisonOperator.NEQ,
                ComparisonOperator.GT,
                ComparisonOperator.GTE,
                ComparisonOperator.LT,
                ComparisonOperator.LTE,
                ComparisonOperator.BETWEEN
            )
        }
    }

    /**
     * Returns null when the text cannot be read as the meta's type, so callers must handle a
     * missing value.
     */
    fun createValue(meta: DevicePropertyMeta, raw: String): PropertyValue? {
        return when (meta.valueType) {
            PropertyValueType.BOOL -> parseBoolValue(meta, raw)
            PropertyValueType.ENUM -> {
                // An option matches on its exact value or on its label ignoring case; any other
                // non-blank text is kept as an ad-hoc option whose value and label are that text.
                meta.enumOptions.firstOrNull { it.value == raw || it.displayName.equals(raw, ignoreCase = true) }
                    ?: raw.takeIf { it.isNotBlank() }?.let { EnumValue(it, it) }
            }

            // A range is tried first, so "10,20" becomes RangeValue(10.0, 20.0) and not a parse
            // failure; only single numbers reach parseIntValue.
            PropertyValueType.INT -> parseRangeValue(raw) ?: parseIntValue(raw)
            PropertyValueType.FLOAT -> parseRangeValue(raw) ?: raw.toDoubleOrNull()?.let(::FloatValue)
            PropertyValueType.STRING -> raw.takeIf { it.isNotBlank() }?.let(::StringValue)
        }
    }

    fun toSdkValue(value: PropertyValue?): String {
        return toSdkValue(value, meta = null)
    }

    /**
     * Booleans use the meta's raw values when a mapping exists, otherwise "1" and "0"; enums send
     * their value, not their label, and null becomes an empty string.
     */
    fun toSdkValue(value: PropertyValue?, meta: DevicePropertyMeta?): String {
        return when (value) {
            null -> ""
            is BoolValue -> encodeBool(meta, value.value)
            is EnumValue -> value.value
            else -> value.asRawValue()
        }
    }

    /**
     * Writes the same tokens that parseOperators recognises, so a stored operator reads back as
     * the same operator.
     */
    fun toSdkCompare(operator: ComparisonOperator?): String {
        return when (operator) {
            null -> ""
            ComparisonOperator.EQ -> "=="
            ComparisonOperator.NEQ -> "!="
            ComparisonOperator.GT -> ">"
            ComparisonOperator.GTE -> ">="
            ComparisonOperator.LT -> "<"
            ComparisonOperator.LTE -> "<="
            ComparisonOperator.CONTAINS -> "CONTAINS"
            ComparisonOperator.BETWEEN -> "BETWEEN"
        }
    }

    /**
     * Accepts whole numbers written as decimals: "3.0" gives 3, while "3.5" and numbers beyond the
     * Int range give null.
     */
    private fun parseIntValue(raw: String): IntValue? {
        val trimmed = raw.trim()
        trimmed.toIntOrNull()?.let { return IntValue(it) }
        val parsedDouble = trimmed.toDoubleOrNull() ?: return null
        if (parsedDouble % 1.0 != 0.0) return null
        if (parsedDouble < Int.MIN_VALUE.toDouble() || parsedDouble > Int.MAX_VALUE.toDouble()) return null
        return IntValue(parsedDouble.toInt())
    }

    /**
     * Case-insensitive; a null or unknown data type is treated as STRING.
     */
    private fun mapType(dataType: String?): PropertyValueType {
        return when (dataType?.uppercase() ?: "") {
            "INT" -> PropertyValueType.INT
            "FLOAT", "DOUBLE" -> PropertyValueType.FLOAT
            "BOOL" -> PropertyValueType.BOOL
            "ENUM" -> PropertyValueType.ENUM
            else -> PropertyValueType.STRING
        }
    }

    private fun enrichMeta(
        meta: DevicePropertyMeta,
        specs: JsonElement?,
        preferSequentialBoolFallback: Boolean
    ): DevicePropertyMeta {
        // Options parsed from the specs take priority, and the meta's own options are used only
        // when the specs yield none.
        val parsedEnumOptions = parseEnumOptions(specs)
        val enumOptions = normalizeEnumOptions(
            code = meta.code,
            options = parsedEnumOptions.ifEmpty { meta.enumOptions }
        )
        val range = parseRange(specs)
        val step = parseStep(specs)
        val unit = meta.unit ?: specs?.takeIf { it.isJsonObject }?.asJsonObject?.let { string(it, "unit") }?.takeIf { it.isNotBlank() }
        // A freshly inferred mapping wins; the meta's existing mapping is kept only when none can
        // be inferred.
        val boolMapping = inferBoolMapping(enumOptions, preferSequentialBoolFallback) ?: meta.boolMapping
        // A two-option enum with switch semantics is treated as a boolean
        val valueType = if (
            meta.valueType == PropertyValueType.ENUM &&
            boolMapping != null &&
            enumOptions.size <= 2 &&
            meta.hasSwitchSemantic()
        ) {
            // hasSwitchSemantic is decided by the meta itself; all four conditions must hold
            // before an ENUM becomes BOOL.
            PropertyValueType.BOOL
        } else {
            meta.valueType
        }
        // Enum options are replaced only while the type is still ENUM; after a switch to BOOL the
        // meta's previous options are kept and the mapping carries the two choices.
        return meta.copy(
            valueType = valueType,
            enumOptions = if (valueType == PropertyValueType.ENUM) enumOptions else meta.enumOptions,
            unit = unit,
            minValue = meta.minValue ?: range?.first,
            maxValue = meta.maxValue ?: range?.second,
            step = meta.step ?: step,
            boolMapping = boolMapping
        )
    }

    private fun parseBoolValue(meta: DevicePropertyMeta, rawValue: String): BoolValue? {
        val raw = rawValue.trim()
        // Whitespace-only input is treated as no value.
        if (raw.isEmpty()) return null

        // The property's own raw values and labels are checked before the generic words, so a
        // device that uses, for example, "2" for on is still read correctly.
        meta.boolMapping?.let { mapping ->
            if (raw.equals(mapping.trueRaw, ignoreCase = true) || raw.equals(mapping.trueLabel, ignoreCase = true)) {
                return BoolValue(true)
            }
            if (raw.equals(mapping.falseRaw, ignoreCase = true) || raw.equals(mapping.falseLabel, ignoreCase = true)) {
                return BoolValue(false)
            }
        }

        // The generic words are compared after lowercasing; anything not listed gives null rather
        // than false.
        return when (raw.lowercase()) {
            "true", "on", "open", "start", "enable", "enabled", "1", "1.0", "开", "开启", "启用", "启动", "打开" -> BoolValue(true)
            "false", "off", "close", "stop", "disable", "disabled", "0", "0.0", "关", "关闭", "停止", "禁用" -> BoolValue(false)
            else -> null
        }
    }

    /**
     * The mapping's raw strings are returned exactly as stored, with no change of case.
     */
    private fun encodeBool(meta: DevicePropertyMeta?, value: Boolean): String {
        return meta?.boolMapping?.let { mapping ->
            if (value) mapping.trueRaw else mapping.falseRaw
        } ?: if (value) "1" else "0"
    }

    private fun parseEnumOptions(specs: JsonElement?): List<EnumValue> {
        if (specs == null) return emptyList()
        // Gives an empty list, not null, for anything that yields no options, which lets
        // enrichMeta fall back to the meta's options.
        return when {
            specs.isJsonArray -> parseEnumOptionsFromArray(specs.asJsonArray)
            specs.isJsonPrimitive -> parseEnumOptionsFromDelimitedString(specs.asString)
            specs.isJsonObject -> {
                val obj = specs.asJsonObject
                (obj.get("specs") as? JsonArray)?.let { parseEnumOptionsFromArray(it).takeIf(List<EnumValue>::isNotEmpty) }
                    ?: (obj.get("enum") as? JsonArray)?.let { parseEnumOptionsFromArray(it).takeIf(List<EnumValue>::isNotEmpty) }
                    ?: (obj.get("specs") as? JsonPrimitive)?.asString?.let { parseEnumOptionsFromDelimitedString(it).takeIf(List<EnumValue>::isNotEmpty) }
                    ?: (obj.get("enum") as? JsonPrimitive)?.asString?.let { parseEnumOptionsFromDelimitedString(it).takeIf(List<EnumValue>::isNotEmpty) }
                    ?: if (looksLikeRangeSpec(obj)) {
                        emptyList()
                    } else {
                        // Any other object is read as a value-to-label map; for example
                        // {"0":"Off","1":"On"} gives values "0" and "1" with labels "Off" and
                        // "On".
                        parseEnumOptionsFromObject(obj)
                    }
            }
            else -> emptyList()
        }
    }

    private fun parseEnumOptionsFromArray(array: JsonArray): List<EnumValue> {
        return array.mapNotNull { elem ->
            when {
                elem.isJsonObject -> {
                    val obj = elem.asJsonObject
                    // Elements without a "value" key are dropped; the label falls back from "name"
                    // to "desc" and then to the value itself.
                    val value = string(obj, "value") ?: return@mapNotNull null
                    EnumValue(value, string(obj, "name") ?: string(obj, "desc") ?: value)
                }
                else -> null
            }
        }
    }

    private fun parseEnumOptionsFromObject(obj: JsonObject): List<EnumValue> {
        return obj.entrySet().mapNotNull { (key, element) ->
            if (!element.isJsonPrimitive || element.asJsonPrimitive.isBoolean) return@mapNotNull null
            val label = element.asString ?: return@mapNotNull null
            if (key.isBlank()) return@mapNotNull null
            EnumValue(value = key, displayName = label)
        }
    }

    // Parses "value~name" pairs separated by commas
    private fun parseEnumOptionsFromDelimitedString(raw: String): List<EnumValue> {
        return raw.split(",")
            .mapNotNull { token ->
                val item = token.trim()
                if (item.isBlank()) return@mapNotNull null
                val separator = item.indexOf('~')
                // Rejects items with no '~', with nothing before it, or with nothing after it;
                // only the first '~' splits, so "a~b~c" gives value "a" and label "b~c".
                if (separator <= 0 || separator >= item.lastIndex) return@mapNotNull null
                val value = item.substring(0, separator).trim()
                val name = item.substring(separator + 1).trim()
                if (value.isBlank() || name.isBlank()) return@mapNotNull null
                EnumValue(value = value, displayName = name)
            }
    }

    /**
     * Picks which of the first two distinct options means true; any options after the second are
     * ignored.
     */
    private fun inferBoolMapping(
        options: List<EnumValue>,
        preferSequentialFallback: Boolean
    ): BoolValueMapping? {
        if (options.size < 2) {
            return null
        }

        // Options are distinct by value and label together, so two entries with the same value but
        // different labels still count as two.
        val distinctOptions = options
            .distinctBy { "${it.value}|${it.displayName}" }
            .take(2)
        if (distinctOptions.size < 2) {
            return null
        }

        val first = distinctOptions[0]
        val second = distinctOptions[1]

        val firstTrue = looksLikeTrue(first)
        val firstFalse = looksLikeFalse(first)
        val secondTrue = looksLikeTrue(second)
        val secondFalse = looksLikeFalse(second)

        // Without recognisable tokens, the sequential fallback maps the second option to true
        val (enabledOption, disabledOption) = when {
            // Rules run in order. A clear on/off pair wins, then one side recognised on its own;
            // for example ("0","Off") and ("1","On") map true to "1".
            firstTrue && secondFalse -> first to second
            secondTrue && firstFalse -> second to first
            firstTrue && !secondTrue -> first to second
            secondTrue && !firstTrue -> second to first
            firstFalse && !secondFalse -> second to first
            secondFalse && !firstFalse -> first to second
            // For example ("A","Eco") and ("B","Boost") under the fallback map true to "B" and
            // false to "A"; without the fallback no mapping is made.
            preferSequentialFallback -> second to first
            else -> return null
        }

        return BoolValueMapping(
            trueRaw = enabledOption.value,
            falseRaw = disabledOption.value,
            trueLabel = enabledOption.displayName,
            falseLabel = disabledOption.displayName
        )
    }

    /**
     * An option counts as true if either its value or its label is a true word, so one option can
     * look both true and false.
     */
    private fun looksLikeTrue(option: EnumValue): Boolean {
        return looksLikeTrueToken(option.value) || looksLikeTrueToken(option.displayName)
    }

    private fun looksLikeFalse(option: EnumValue): Boolean {
        return looksLikeFalseToken(option.value) || looksLikeFalseToken(option.displayName)
    }

    private fun looksLikeTrueToken(raw: String): Boolean {
        val normalized = raw.trim().lowercase()
        return normalized in setOf("1", "1.0", "true", "on", "open", "opened", "start", "enable", "enabled", "开", "开启", "打开", "启动", "启用")
    }

    private fun looksLikeFalseToken(raw: String): Boolean {
        val normalized = raw.trim().lowercase()
        return normalized in setOf("0", "0.0", "false", "off", "close", "closed", "stop", "disable", "disabled", "关", "关闭", "停止", "禁用")
    }

    private fun looksLikeRangeSpec(obj: JsonObject): Boolean {
        return obj.has("min") && obj.has("max")
    }

    /**
     * Both bounds must be present; a spec with only min or only max gives no range.
     */
    private fun parseRange(specs: JsonElement?): Pair<Double, Double>? {
        if (specs == null || !specs.isJsonObject) return null
        val obj = specs.asJsonObject
        val min = number(obj, "min") ?: return null
        val max = number(obj, "max") ?: return null
        return min to max
    }

    private fun parseRangeValue(raw: String): RangeValue? {
        val normalized = raw.trim()
        if (normalized.isEmpty()) return null
        // Separators are tried in this order and a split must give exactly two numbers; "10~20"
        // fails on "," and succeeds on "~", while "1,2,3" gives three parts and is skipped.
        val separators = listOf(",", "~", "..", " - ")
        separators.forEach { separator ->
            val parts = normalized.split(separator).map(String::trim)
            if (parts.size == 2) {
                val min = parts[0].toDoubleOrNull() ?: return@forEach
                val max = parts[1].toDoubleOrNull() ?: return@forEach
                return RangeValue(min, max)
            }
        }
        return null
    }

    private fun parseStep(specs: JsonElement?): Double? {
        if (specs == null || !specs.isJsonObject) return null
        return number(specs.asJsonObject, "step")
    }

    /**
     * The built-in options for known codes are used only when the specs and the meta gave no
     * options at all.
     */
    private fun normalizeEnumOptions(code: String, options: List<EnumValue>): List<EnumValue> {
        val normalized = options.distinctBy { "${it.value}|${it.displayName}" }
        val fallback = knownEnumFallbackOptions(code)
        return when {
            normalized.isNotEmpty() -> normalized
            fallback.isNotEmpty() -> fallback
            else -> normalized
        }
    }

    private fun knownEnumFallbackOptions(code: String): List<EnumValue> {
        // The code is trimmed and lowercased before matching, so case and surrounding spaces do
        // not matter.
        return when (code.trim().lowercase()) {
            "ac_charging_power_ios" -> percentEnumOptions(startPercent = 0, endPercent = 100, stepPercent = 10)
            "ac_charge_stop_value_iaos" -> percentEnumOptions(startPercent = 30, endPercent = 100, stepPercent = 10)
            else -> emptyList()
        }
    }

    // Enum values are step indexes counted from zero percent; labels are the percentages
    private fun percentEnumOptions(
        startPercent: Int,
        endPercent: Int,
        stepPercent: Int
    ): List<EnumValue> {
        // For 30 to 100 in steps of 10, startIndex is 3, so the values run "3" to "10" with labels
        // "30%" to "100%", eight options in all.
        val startIndex = startPercent / stepPercent
        return (startPercent..endPercent step stepPercent).mapIndexed { index, percent ->
            val value = (startIndex + index).toString()
            EnumValue(
                value = value,
                displayName = "$percent%"
            )
        }
    }

    private fun parseJson(raw: String?): JsonElement? {
        val text = raw?.trim().orEmpty()
        if (text.isEmpty()) return null
        // Malformed JSON gives null rather than an exception, so a bad spec simply adds nothing to
        // the meta.
        return runCatching { JsonParser.parseString(text) }.getOrNull()
    }

    private fun string(obj: JsonObject, key: String): String? {
        // A JSON null is treated the same as a missing key.
        return obj.get(key)?.takeIf { !it.isJsonNull }?.asString
    }

    private fun number(obj: JsonObject, key: String): Double? {
        return obj.get(key)?.takeIf { !it.isJsonNull }?.asDouble
    }
}
