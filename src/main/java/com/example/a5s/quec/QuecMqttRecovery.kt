/*
 * Runs MQTT channel cleanup and an optional reconnect on a background IO coroutine, with at most
 * one run admitted at a time by the gate. schedule hands four steps to executeMqttRecovery and
 * logs the outcome: the disconnect-with-retry cleanup, the crash guard's recovery check, a settle
 * delay and the WebSocket connect call. The gate is released only after a cooldown, so calls
 * during that window count as already running.
 */
package com.example.a5s.quec

import android.util.Log
import com.galrenex.sdk.iot.channel.kit.chanel.QuecWsChannelManager
import com.galrenex.sdk.mqtt.channel.api.QuecMqttChannelManagerService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Cleans up the MQTT channel after a WebSocket stop race and, when the
 * connection should still be recovered, requests a reconnect.
 */
object QuecMqttRecovery {
    private const val TAG = "QuecMqttRecovery"

    /**
     * Two attempts allow at most one retry: a stop-race failure on attempt 1 waits 300 ms and
     * tries again, and any failure on attempt 2 ends cleanup.
     */
    private const val MAX_CLEANUP_ATTEMPTS = 2
    private const val RECOVERY_COOLDOWN_MS = 2_000L
    private const val CLEANUP_RETRY_DELAY_MS = 300L
    private const val RECONNECT_SETTLE_DELAY_MS = 500L
    /**
     * SupervisorJob keeps one failed recovery coroutine from cancelling the scope, so later
     * schedule calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gate = MqttRecoveryGate()

    /**
     * Starts cleanup and, when the connection should still be recovered,
     * requests MQTT reconnect after a short settle delay.
     *
     * Returns true when recovery was launched or is already running, and false
     * when it could not be scheduled.
     */
    fun schedule(): Boolean {
        // A duplicate call returns true because a recovery that is already in flight counts as
        // launched.
        if (!gate.tryStart()) {
            Log.d(TAG, "MQTT recovery already scheduled; skip duplicate")
            return true
        }

        return try {
            scope.launch {
                try {
                    // The reconnect lambda fills this in so the failure cause can be logged with
                    // RECONNECT_FAILED, because reconnect itself reports only a Boolean.
                    var reconnectFailure: Throwable? = null
                    val outcome = executeMqttRecovery(
                        cleanup = ::finishInterruptedShutdown,
                        shouldRecover = QuecMqttCrashGuard::shouldRecoverConnection,
                        settle = { delay(RECONNECT_SETTLE_DELAY_MS) },
                        reconnect = {
                            runCatching {
                                QuecWsChannelManager.getInstance().connect()
                            }.onFailure {
                                reconnectFailure = it
                            }.isSuccess
                        },
                    )
                    when (outcome) {
                        MqttRecoveryOutcome.CLEANUP_FAILED ->
                            Log.e(TAG, "MQTT recovery stopped: SDK cleanup failed")
                        MqttRecoveryOutcome.SESSION_ENDING ->
                            Log.i(TAG, "MQTT cleanup completed; session is ending, skip reconnect")
                        MqttRecoveryOutcome.RECONNECT_REQUESTED ->
                            Log.i(TAG, "MQTT reconnect requested after WebSocket stop race")
                        MqttRecoveryOutcome.RECONNECT_FAILED ->
                            Log.e(TAG, "MQTT reconnect request failed", reconnectFailure)
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, "MQTT recovery failed", t)
                } finally {
                    // The gate stays held for 2 s after every finish, including errors, so a burst
                    // of calls yields one recovery per run plus cooldown.
                    delay(RECOVERY_COOLDOWN_MS)
                    gate.finish()
                }
            }
            true
        } catch (t: Throwable) {
            // If launch itself throws, no coroutine exists to release the gate, so it is released
            // here to let a later call try again.
            gate.finish()
            Log.e(TAG, "Unable to schedule MQTT recovery", t)
            false
        }
    }

    // Retries the disconnect only when the failure is a WebSocket stop race.
    private suspend fun finishInterruptedShutdown(): Boolean {
        for (attempt in 1..MAX_CLEANUP_ATTEMPTS) {
            val result = runCatching {
                QuecMqttChannelManagerService.getInstance().disconnect()
            }
            if (result.isSuccess) {
                Log.i(TAG, "MQTT cleanup completed on attempt=$attempt")
                return true
            }

            val failure = result.exceptionOrNull() ?: return false
            Log.w(TAG, "MQTT cleanup attempt=$attempt failed", failure)
            // Only a WebSocket stop race before the last attempt is retried; any other failure
            // ends cleanup at once.
            if (attempt == MAX_CLEANUP_ATTEMPTS || !failure.isQuecWebSocketStopRace()) {
                return false
            }
            delay(CLEANUP_RETRY_DELAY_MS)
        }
        return false
    }
}
