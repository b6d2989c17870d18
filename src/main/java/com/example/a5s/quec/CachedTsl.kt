/*
 * Groups cached properties, events and services for one product key with its fetch time.
 */
package com.example.a5s.quec

data class CachedTsl(
    val productKey: String,
    val fetchedAtMillis: Long,
    val properties: List<CachedModelBasic>,
    val events: List<CachedTslEvent>,
    val services: List<CachedTslService>
)
