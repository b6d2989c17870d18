/*
 * Runs the initializer under a lock until one run succeeds. A thrown failure comes back as a
 * Result, and the next call retries.
 */
package com.example.a5s.quec

class BleInitializationGate {
    @Volatile
    private var initialized = false

    @Synchronized
    fun ensureInitialized(initializer: () -> Unit): Result<Unit> {
        if (initialized) return Result.success(Unit)
        return runCatching(initializer).onSuccess {
            initialized = true
        }
    }
}
