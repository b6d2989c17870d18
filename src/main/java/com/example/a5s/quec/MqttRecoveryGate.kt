package com.example.a5s.quec

import java.util.concurrent.atomic.AtomicBoolean

class MqttRecoveryGate {
    private val recovering = AtomicBoolean(false)

    /** Only one caller wins until finish runs. */
    fun tryStart(): Boolean = recovering.compareAndSet(false, true)

    fun finish() {
        recovering.set(false)
    }
}
