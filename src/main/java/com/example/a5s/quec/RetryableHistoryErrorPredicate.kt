/*
 * Wraps isRetryableStatisticsHistoryError as an object usable wherever a (Throwable) -> Boolean is
 * expected.
 */
package com.example.a5s.quec

internal object RetryableHistoryErrorPredicate : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean {
        return isRetryableStatisticsHistoryError(error)
    }
}
