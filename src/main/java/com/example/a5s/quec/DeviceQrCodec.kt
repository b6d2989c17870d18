/*
 * Reads a product key and serial number from a QR payload made of key=value pairs joined by '&',
 * either bare or as the query of a URI. All whitespace is removed first and keys are matched
 * case-insensitively. pk is preferred over productkey and sn over serialnumber, and null is
 * returned unless both values are non-blank.
 */
package com.example.a5s.quec

import android.net.Uri

/** Parses device QR payloads into product key and serial number. */
object DeviceQrCodec {

    private val whitespace = Regex("\\s+")

    data class DeviceQr(
        val productKey: String,
        val serialNumber: String
    )

    fun parse(rawPayload: String?): DeviceQr? {
        val raw = rawPayload?.trim().orEmpty()
        if (raw.isBlank()) return null
        val compact = whitespace.replace(raw, "")
        if (compact.isBlank()) return null

        val normalizedQuery = if (compact.contains("://")) {
            runCatching { Uri.parse(compact).query }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
                ?: compact
        } else {
            compact
        }
        // If a key repeats, toMap keeps its last occurrence.
        val params = normalizedQuery.split("&")
            .mapNotNull { part ->
                val idx = part.indexOf('=')
                // Parts with no '=' or beginning with '=' are skipped, and a value keeps any later
                // '=' characters.
                if (idx <= 0) return@mapNotNull null
                val k = part.substring(0, idx).trim().lowercase()
                val v = part.substring(idx + 1).trim()
                if (k.isEmpty() || v.isEmpty()) null else k to v
            }
            .toMap()

        val productKey = params["pk"] ?: params["productkey"].orEmpty()
        val serialNumber =
            params["sn"] ?: params["serialnumber"].orEmpty()
        if (productKey.isBlank() || serialNumber.isBlank()) return null
        return DeviceQr(productKey = productKey, serialNumber = serialNumber)
    }
}
