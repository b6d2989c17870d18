/*
 * Keeps debug diagnostics in a process-wide singleton: named counters, per-key timestamps for
 * intervals between marks, and log lines. Both maps are concurrent, so any thread may update them.
 * measureMainThread logs only slow blocks run on the main looper, and dumpCounters and
 * clearCounters act on counters by key prefix.
 */
package com.example.a5s.ui.perf

import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object PerformanceTrace {
    private const val TAG = "PerformanceTrace"

    private val counters = ConcurrentHashMap<String, AtomicInteger>()
    private val timestamps = ConcurrentHashMap<String, Long>()

    /**
     * The ConcurrentMap getOrPut keeps one AtomicInteger per key even when first increments race.
     */
    fun incrementCounter(key: String): Int =
        counters.getOrPut(key) { AtomicInteger() }.incrementAndGet()

    fun counterValue(key: String): Int = counters[key]?.get() ?: 0

    // Returns the time since the previous mark for this key, or Long.MAX_VALUE on the first mark.
    fun markTimestamp(key: String, now: Long = SystemClock.elapsedRealtime()): Long {
        // Marks at 1000 then 1250 return 250.
        val previous = timestamps.put(key, now)
        return if (previous == null) Long.MAX_VALUE else now - previous
    }

    fun log(key: String, message: String) {
        Log.d(TAG, "[$key] $message")
    }

    fun logDuration(key: String, durationMs: Long, note: String = "") {
        val suffix = if (note.isBlank()) "" else " $note"
        Log.d(TAG, "[$key] duration=${durationMs}ms$suffix")
    }

    inline fun <T> measureMainThread(
        key: String,
        thresholdMs: Long = 16L,
        note: String = "",
        block: () -> T,
    ): T {
        val startedAt = SystemClock.elapsedRealtime()
        val result = block()
        val durationMs = SystemClock.elapsedRealtime() - startedAt
        // Timing runs on any thread, but only main-looper runs strictly over the threshold are
        // logged: with the default, 16 ms passes silently and 17 ms logs.
        if (Looper.myLooper() == Looper.getMainLooper() && durationMs > thresholdMs) {
            logDuration(key, durationMs, note)
        }
        return result
    }

    fun dumpCounters(prefix: String): String =
        counters.entries
            .filter { it.key.startsWith(prefix) }
            .sortedBy { it.key }
            .joinToString(", ") { "${it.key}=${it.value.get()}" }
            .ifBlank { "none" }

    fun clearCounters(prefix: String) {
        counters.keys.filter { it.startsWith(prefix) }.forEach(counters::remove)
    }
}
