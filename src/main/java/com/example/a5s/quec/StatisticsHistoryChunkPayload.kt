/*
 * Pairs one chunk's items with an optional partial failure.
 */
package com.example.a5s.quec

data class StatisticsHistoryChunkPayload<T>(
    val items: List<T>,
    val partialFailure: Throwable? = null
)
