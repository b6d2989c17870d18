/*
 * Cleanup for a Compose disposable effect: it stops lifecycle observation and cancels any recovery
 * runnable still queued on the handler, so no recovery runs after disposal.
 */
package com.example.a5s.ui.xml

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.internal.Ref

private class PendingRecoveryDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val pendingRecovery: Ref.ObjectRef<Runnable?>,
    private val recoveryHandler: Handler,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        pendingRecovery.element?.let { recoveryHandler.removeCallbacks(it) }
        // Clearing the shared ref means other holders of the same Ref see no pending recovery.
        pendingRecovery.element = null
    }
}
