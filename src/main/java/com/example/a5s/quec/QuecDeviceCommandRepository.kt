package com.example.a5s.quec

internal val V3000_HIGH_FREQUENCY_REPORT_CODES = listOf(
    "high_frequency_report_lab",
    "high_frequency_report",
    "high_frequency_reporting",
)

private fun CachedTsl?.findProperty(code: String): CachedModelBasic? {
    // Matching ignores case; a null TSL or null property list yields no match.
    return this?.properties.orEmpty().firstOrNull { it.code.equals(code, ignoreCase = true) }
}

internal fun CachedTsl?.findFirstProperty(codes: List<String>): CachedModelBasic? {
    // Codes are tried in list order, so the earliest code found wins.
    return codes.firstNotNullOfOrNull { code -> findProperty(code) }
}

internal fun CachedTsl?.findWritableProperty(code: String): CachedModelBasic? {
    return findProperty(code)?.takeIf { it.isWritableProperty() }
}

internal fun CachedModelBasic?.semanticDataTypeOrDefault(defaultType: String): String {
    // A null or blank data type falls back to the default.
    return this?.dataType?.takeIf { it.isNotBlank() } ?: defaultType
}

private fun CachedModelBasic.isWritableProperty(): Boolean {
    // Writable means type PROPERTY and a subType containing W in any case, so both "RW" and "W"
    // qualify.
    return type.equals("PROPERTY", ignoreCase = true) &&
        subType?.contains("W", ignoreCase = true) == true
}

private fun <T, K> Iterable<T>.associateNotNull(transform: (T) -> Pair<K, Any?>?): Map<K, Any?> {
    return buildMap {
        for (element in this@associateNotNull) {
            // A null pair skips the element; a repeated key keeps the last value.
            val pair = transform(element) ?: continue
            put(pair.first, pair.second)
        }
    }
}
