/*
 * Initializes the BLE SDK's service manager and QuecBleManager with the application context. The
 * work runs through a shared BleInitializationGate, and the gate's Result is returned.
 */
package com.example.a5s.quec

import android.content.Context
import android.util.Log
import com.galrenex.app.blesdk.utils.QuecBleServiceManager
import com.galrenex.app.blesdk.v2.impl.QuecBleManager

object QuecBleBootstrap {
    private const val TAG = "QuecBleBootstrap"
    private val initializationGate = BleInitializationGate()

    fun ensureInitialized(context: Context): Result<Unit> = initializationGate.ensureInitialized {
        // Only the application context is handed to the SDK singletons, so they do not hold the
        // caller's Activity.
        val applicationContext = context.applicationContext
        QuecBleServiceManager.getInstance().init(applicationContext)
        QuecBleManager.init(applicationContext)
        Log.i(TAG, "Galrenex BLE SDK initialized")
    }
}
