/*
 * Lets one recovery run at a time: tryStart atomically claims the flag, and finish releases it.
 */
package com.example.a5s.quec

import java.util.concurrent.atomic.AtomicBoolean

class BleCrashRecoveryGate {
    private val recovering = AtomicBoolean(false)

    fun tryStart(): Boolean = recovering.compareAndSet(false, true)

    fun finish() {
        recovering.set(false)
    }

    fun isRecovering(): Boolean = recovering.get()
}
