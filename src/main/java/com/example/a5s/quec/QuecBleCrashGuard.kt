/*
 * Installs a process-wide uncaught-exception handler that swallows the BLE SDK's double-completion
 * crash on background threads when QuecBleRecovery can schedule a recovery. Every other error is
 * passed to the handler that was installed before. install is synchronized and checks a volatile
 * flag, so repeated calls do nothing. A failed install resets the flag.
 */
package com.example.a5s.quec

import android.content.Context
import android.os.Looper
import android.util.Log
import com.example.a5s.ui.xml.ProvisionDiagnostics

object QuecBleCrashGuard {
    private const val TAG = "QuecBleCrashGuard"

    @Volatile
    private var installed = false

    @Synchronized
    fun install(context: Context): Result<Unit> = runCatching {
        if (installed) return@runCatching

        val applicationContext = context.applicationContext
        // The earlier handler is captured so that errors not contained here still reach it.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            val mainThread = Looper.getMainLooper().thread
            if (shouldContainQuecBleAlreadyResumed(thread, mainThread, error)) {
                Log.e(TAG, "contained Galrenex BLE sendData double completion", error)
                // Diagnostic logging is wrapped in runCatching, so a failure there cannot stop the
                // crash from being handled.
                runCatching {
                    ProvisionDiagnostics.log(
                        "ble.crash_contained",
                        null,
                        "exception" to error.javaClass.simpleName,
                        "thread" to thread.name,
                    )
                }.onFailure { diagnosticError ->
                    Log.w(TAG, "failed to persist BLE containment diagnostic", diagnosticError)
                }
                // When a recovery was scheduled, the crash is swallowed instead of passed on.
                if (QuecBleRecovery.schedule(applicationContext)) return@setDefaultUncaughtExceptionHandler
            }
            // If no earlier handler existed, the error is not passed on from here.
            previousHandler?.uncaughtException(thread, error)
        }

        // The flag is set only after the handler is in place, so an exception before this point
        // leaves install retryable.
        installed = true
        Log.i(TAG, "Galrenex BLE sendData crash guard installed")
    }.onFailure { error ->
        installed = false
        Log.e(TAG, "Galrenex BLE sendData crash guard install failed", error)
    }

    internal fun isInstalledForTest(): Boolean = installed
}
