package com.example.a5s.quec

/**
 * Items are what loaded; partialFailure is set when some chunks failed.
 */
data class StatisticsChunkedHistoryResult<T>(
    val items: List<T>,
    val loadedChunkCount: Int,
    val failedChunkCount: Int,
    val partialFailure: Throwable? = null
)
