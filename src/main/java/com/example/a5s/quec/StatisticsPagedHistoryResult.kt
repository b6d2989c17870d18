package com.example.a5s.quec

/**
 * failedPageNumber is the page that stopped loading; items hold the pages before it.
 */
data class StatisticsPagedHistoryResult<T>(
    val items: List<T>,
    val loadedPageCount: Int,
    val failedPageNumber: Int? = null,
    val partialFailure: Throwable? = null
)
