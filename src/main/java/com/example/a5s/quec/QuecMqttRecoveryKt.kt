/*
 * Runs the recovery steps in a fixed order and returns the first outcome that ends the sequence.
 */
@file:JvmName("QuecMqttRecoveryKt")

package com.example.a5s.quec

internal suspend fun executeMqttRecovery(
    cleanup: suspend () -> Boolean,
    shouldRecover: () -> Boolean,
    settle: suspend () -> Unit,
    reconnect: () -> Boolean,
): MqttRecoveryOutcome {
    if (!cleanup()) return MqttRecoveryOutcome.CLEANUP_FAILED
    if (!shouldRecover()) return MqttRecoveryOutcome.SESSION_ENDING

    settle()
    // The check is repeated because the recovery decision may change during the settle delay.
    if (!shouldRecover()) return MqttRecoveryOutcome.SESSION_ENDING

    return if (reconnect()) {
        MqttRecoveryOutcome.RECONNECT_REQUESTED
    } else {
        MqttRecoveryOutcome.RECONNECT_FAILED
    }
}
