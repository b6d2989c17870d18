package com.example.a5s.quec

/**
 * Returns true when the failure is worth another attempt.
 */
internal typealias StatisticsHistoryErrorRetry = (Throwable) -> Boolean

// Decides whether a failed property history request may be retried.
internal val statisticsHistoryErrorRetry: StatisticsHistoryErrorRetry = ::isRetryableStatisticsHistoryError
