/*
 * Device parameter map with its keys and times. Freshness comes from receivedAtMillis alone and
 * ignores updatedAtMillis.
 */
package com.example.a5s.quec

data class CachedDeviceParams(
    val productKey: String,
    val deviceKey: String,
    val updatedAtMillis: Long,
    val receivedAtMillis: Long? = null,
    val params: Map<String, Any>
) {
    fun effectiveFreshnessAtMillis(): Long? = receivedAtMillis
}
