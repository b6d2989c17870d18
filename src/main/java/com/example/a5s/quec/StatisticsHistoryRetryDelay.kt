package com.example.a5s.quec

/**
 * Takes two counters and returns the delay in milliseconds.
 */
internal typealias StatisticsHistoryRetryDelay = (Int, Int) -> Long

// Computes the wait before the next property history retry.
internal val statisticsHistoryRetryDelay: StatisticsHistoryRetryDelay = ::statisticsHistoryRetryDelayMillis
