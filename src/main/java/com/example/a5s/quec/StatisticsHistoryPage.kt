/*
 * One page of history items plus whether more pages follow.
 */
package com.example.a5s.quec

data class StatisticsHistoryPage<T>(
    val items: List<T>,
    val hasMore: Boolean
)
