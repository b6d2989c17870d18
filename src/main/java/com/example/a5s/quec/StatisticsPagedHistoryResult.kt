package com.example.a5s.quec

/**
 * failedPage is the page that stopped loading; items hold the pages before it.
 */
data class StatisticsPagedHistoryResult<T>(
    val items: List<T>,
    val loadedPages: Int,
    val failedPage: Int? = null,
    val failure: Throwable? = null
)
