package com.example.a5s.quec

/**
 * Items are what loaded; failure is set when some chunks failed.
 */
data class StatisticsChunkedHistoryResult<T>(
    val items: List<T>,
    val loadedChunks: Int,
    val failedChunks: Int,
    val failure: Throwable? = null
)
