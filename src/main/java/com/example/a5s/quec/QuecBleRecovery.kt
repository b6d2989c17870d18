/*
 * Runs a one-at-a-time BLE recovery in the background: schedule passes a gate, then launches a
 * coroutine on the IO dispatcher that cancels network configuration, pairing and open BLE
 * channels, and afterwards shows a connect-failed toast on the main thread. The gate stays closed
 * through that work plus RECOVERY_COOLDOWN_MS, so repeat calls during that window launch nothing.
 */
package com.example.a5s.quec

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.example.a5s.R
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx
import com.galrenex.sdk.smart.config.manager.QuecDevicePairingService
import com.galrenex.sdk.smart.config.service.QuecDeviceNetConfigService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object QuecBleRecovery {
    private const val TAG = "QuecBleRecovery"
    private const val RECOVERY_COOLDOWN_MS = 2000L
    private const val MAX_CLEANUP_ATTEMPTS = 2
    private const val CLEANUP_RETRY_DELAY_MS = 300L

    /**
     * SupervisorJob keeps one failed recovery coroutine from cancelling the scope, so later
     * schedule calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gate = BleCrashRecoveryGate()

    fun schedule(context: Context): Boolean {
        if (!gate.tryStart()) {
            Log.d(TAG, "BLE recovery already scheduled; skip duplicate")
            // A recovery already in flight counts as success for the caller.
            return true
        }

        val appContext = context.applicationContext
        return runCatching {
            scope.launch {
                try {
                    cleanupBleState()
                    withContext(Dispatchers.Main.immediate) {
                        Toast.makeText(
                            appContext,
                            R.string.wifi_provision_error_ble_connect_failed,
                            Toast.LENGTH_LONG,
                        ).show()
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, "BLE recovery failed", t)
                } finally {
                    // Keep the gate closed for a cooldown period before allowing another recovery.
                    delay(RECOVERY_COOLDOWN_MS)
                    gate.finish()
                }
            }
        }.onFailure { t ->
            gate.finish()
            Log.e(TAG, "unable to schedule BLE recovery", t)
        }.isSuccess
    }

    private suspend fun cleanupBleState() {
        var firstFailure: Throwable? = null
        // Each attempt calls all three cancels even if an earlier one fails; with 2 attempts, a
        // persistent failure means two tries 300 ms apart.
        repeat(MAX_CLEANUP_ATTEMPTS) { attempt ->
            val results = listOf(
                runCatching { QuecDeviceNetConfigService.cancelAll() },
                runCatching { QuecDevicePairingService.cancelAllDevicePairing() },
                runCatching { QuecBleChannelManagerEx.closeChannelAll() },
            )
            val failure = results.firstNotNullOfOrNull { it.exceptionOrNull() }
            if (failure == null) {
                Log.i(TAG, "BLE cleanup completed on attempt=${attempt + 1}")
                return
            }
            if (firstFailure == null) firstFailure = failure
            Log.w(TAG, "BLE cleanup attempt=${attempt + 1} failed", failure)
            if (attempt + 1 < MAX_CLEANUP_ATTEMPTS) delay(CLEANUP_RETRY_DELAY_MS)
        }
        // Cleanup ends without throwing here, so schedule still shows the toast after failed
        // attempts.
        Log.e(TAG, "BLE cleanup completed with failures", firstFailure)
    }
}
