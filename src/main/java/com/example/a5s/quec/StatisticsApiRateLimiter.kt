/*
 * Limits API calls two ways: a semaphore caps concurrent callers, and a mutex-guarded deque of
 * start times caps starts within a sliding window. Callers suspend in acquire, which takes a
 * permit and then waits for a rate slot, and must release the returned Lease to free the permit.
 */
package com.example.a5s.quec

import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

class StatisticsApiRateLimiter(
    private val maxRequestsPerWindow: Int,
    private val windowMillis: Long,
    maxInFlight: Int,
    private val nowMillis: () -> Long = { System.nanoTime() / 1_000_000L },
    private val delayAction: suspend (Long) -> Unit = { delay(it) }
) {
    init {
        require(maxRequestsPerWindow > 0) { "maxRequestsPerWindow must be greater than 0" }
        require(windowMillis > 0) { "windowMillis must be greater than 0" }
        require(maxInFlight > 0) { "maxInFlight must be greater than 0" }
    }

    private val inFlight = Semaphore(maxInFlight)
    private val rateMutex = Mutex()
    private val requestStarts = ArrayDeque<Long>()

    suspend fun acquire(): Lease {
        inFlight.acquire()
        try {
            awaitRateSlot()
        } catch (error: Throwable) {
            // If waiting for a rate slot fails or is cancelled, the permit is handed back so it is
            // not leaked.
            inFlight.release()
            throw error
        }
        return Lease(inFlight)
    }

    private suspend fun awaitRateSlot() {
        while (true) {
            val waitMillis = rateMutex.withLock {
                val now = nowMillis()
                val windowStart = now - windowMillis
                // Drop request starts that fell out of the sliding window.
                while (requestStarts.isNotEmpty() && requestStarts.first() <= windowStart) {
                    requestStarts.removeFirst()
                }
                if (requestStarts.size < maxRequestsPerWindow) {
                    requestStarts.addLast(now)
                    0L
                } else {
                    // Wait until the oldest start leaves the window, at least 1 ms; e.g. window
                    // 1000, oldest 200, now 900 gives 300.
                    maxOf(requestStarts.first() + windowMillis - now, 1L)
                }
            }
            if (waitMillis == 0L) return
            // Sleeps outside the lock, then loops, since another caller may take the freed slot
            // first.
            delayAction(waitMillis)
        }
    }

    class Lease(private val semaphore: Semaphore) {
        private val released = AtomicBoolean(false)

        fun release() {
            // Only the first call frees the permit; repeat calls do nothing.
            if (released.compareAndSet(false, true)) {
                semaphore.release()
            }
        }
    }
}
