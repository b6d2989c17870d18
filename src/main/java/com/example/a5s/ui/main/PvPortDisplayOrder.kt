/*
 * Turns a raw PV input index into the index shown to the user by swapping certain port numbers for
 * some recognised products. remapPvPortIndex picks a swap table through matchesPvProductIdentity,
 * which cleans the product key and device name with normalizePvProductIdentity before it compares
 * them.
 */
package com.example.a5s.ui.main

import java.util.Locale

internal fun remapPvPortIndex(rawIndex: Int, productKey: String? = null, deviceName: String? = null): Int {
    val remap = when {
        matchesPvProductIdentity(productKey, deviceName, F5000_LFP_IDENTITIES) -> F5000_LFP_PORT_REMAP
        matchesPvProductIdentity(productKey, deviceName, E3600_E3800_LFP_IDENTITIES) -> E3600_E3800_LFP_PORT_REMAP
        else -> emptyMap()
    }
    // An index that is not in the chosen table, or any index when no product matches, is returned
    // unchanged; with the F5000 table, 1 becomes 2 and 3 stays 3.
    return remap[rawIndex] ?: rawIndex
}

private fun matchesPvProductIdentity(
    productKey: String?,
    deviceName: String?,
    expectedIdentities: Set<String>,
): Boolean {
    // Null and blank inputs are dropped, so when neither a key nor a name is given nothing can
    // match.
    val normalizedCandidates = listOfNotNull(productKey, deviceName)
        .filter { it.isNotBlank() }
        .map(::normalizePvProductIdentity)

    // A candidate matches when it equals an expected identity or merely contains one.
    return normalizedCandidates.any { candidate ->
        expectedIdentities.any { expected -> candidate == expected || candidate.contains(expected) }
    }
}

/**
 * Keeps only letters and digits, then uppercases with a fixed locale so the result does not depend
 * on the device language; "a-b 1" becomes "AB1".
 */
private fun normalizePvProductIdentity(value: String): String =
    buildString(value.length) {
        for (char in value) {
            if (char.isLetterOrDigit()) append(char)
        }
    }.uppercase(Locale.US)

private val F5000_LFP_IDENTITIES = setOf(
    "",
    "",
)

private val E3600_E3800_LFP_IDENTITIES = setOf(
    "",
    "",
    "",
    "",
)

private val F5000_LFP_PORT_REMAP = mapOf(
    1 to 2,
    2 to 1,
)

private val E3600_E3800_LFP_PORT_REMAP = mapOf(
    2 to 3,
    3 to 2,
)
