/*
 * Finds a share code by trying each query parameter name in order, and otherwise accepts the whole
 * whitespace-stripped payload if it is not a URI. Either way, codes shorter than 12 characters are
 * rejected.
 */
package com.example.a5s.quec

import android.net.Uri

/** Extracts a device share code from raw payload text or a URI query parameter. */
object DeviceShareCodeCodec {

    private val whitespace = Regex("\\s+")
    private val queryKeys = listOf("shareCode", "share_code", "sharecode", "code")
    private const val MIN_RAW_SHARE_CODE_LENGTH = 12

    fun extractShareCode(rawPayload: String?): String? {
        val raw = rawPayload?.trim().orEmpty()
        if (raw.isBlank()) return null
        val compact = whitespace.replace(raw, "")
        if (compact.isBlank()) return null

        queryKeys.firstNotNullOfOrNull { key ->
            extractFromQuery(compact, key)
        }?.let { return it }

        // A URI without a usable parameter gives null instead of being returned as a code.
        if (!compact.contains("://") && compact.length >= MIN_RAW_SHARE_CODE_LENGTH) {
            return compact
        }
        return null
    }

    private fun extractFromQuery(raw: String, key: String): String? {
        // Any exception from parsing, such as querying an opaque URI, becomes null.
        return runCatching {
            Uri.parse(raw).getQueryParameter(key)?.trim()
        }.getOrNull()?.takeIf { it.length >= MIN_RAW_SHARE_CODE_LENGTH }
    }
}
