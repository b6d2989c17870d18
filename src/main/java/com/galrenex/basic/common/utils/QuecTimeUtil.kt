/*
 * Formats a millisecond duration as a short readable string, choosing the largest unit by size.
 */
package com.galrenex.basic.common.utils

object QuecTimeUtil {
    fun formatDuration(durationMs: Long): String {
        val totalSeconds = durationMs / 1000
        val totalMinutes = totalSeconds / 60
        val totalHours = totalMinutes / 60

        // Anything below 10000, negatives included, prints as raw ms. For example, 125000 gives
        // 125 seconds and 2 minutes, so "2m 5s", and 3725000 gives "1h 2m 5s".
        return when {
            durationMs < 10_000 -> "${durationMs}ms"
            totalSeconds in 10..<60 -> "${totalSeconds}s"
            totalMinutes in 1..<60 -> "${totalMinutes}m ${totalSeconds % 60}s"
            else -> "${totalHours}h ${totalMinutes % 60}m ${totalSeconds % 60}s"
        }
    }
}
