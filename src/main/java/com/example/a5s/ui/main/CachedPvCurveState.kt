/*
 * Bundles a cache key, update and cloud-fetch times, the selected identifiers and their curve
 * series.
 */
package com.example.a5s.ui.main

internal data class CachedPvCurveState(
    val cacheKey: String,
    val updatedAtMillis: Long,
    val cloudFetchAtMillis: Long,
    val selectedIdentifiers: List<String>,
    val series: List<CachedPvCurveSeries>
)
