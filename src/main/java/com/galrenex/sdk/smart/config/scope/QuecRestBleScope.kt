/*
 * Runs background work on a shared IO coroutine scope whose SupervisorJob keeps one child's
 * failure from cancelling its siblings. launch forwards to whichever scope is current, and
 * safeLaunch and runTask wrap a block with failure and completion callbacks. cancel tears the
 * scope down and installs a fresh one, so later launches still work.
 */
package com.galrenex.sdk.smart.config.scope

import com.galrenex.basic.queclog.QLog
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

object QuecRestBleScope {
    var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private set

    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return scope.launch(context, start, block)
    }


    fun safeLaunch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        onFail: ((Exception) -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
        block: suspend CoroutineScope.() -> Unit
    ) {
        launch(context, start) {
            try {
                block()
            } catch (e: Exception) {
                // A non-null onFail returns Unit, so the log only runs when no handler was given.
                // A cancelled block also lands here, because CancellationException is an
                // Exception.
                onFail?.invoke(e) ?: QLog.e("QuecScope", e)
            }

            // NonCancellable lets onFinally run even after the job was cancelled.
            withContext(Dispatchers.IO + NonCancellable) {
                onFinally?.invoke()
            }
        }
    }

    fun runTask(
        block: suspend CoroutineScope.() -> Unit,
        onFail: ((Exception) -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
        onSuccess: (() -> Unit)? = null
    ) {
        launch {
            var isSuccess = false
            try {
                block()
                isSuccess = true
            } catch (e: Exception) {
                onFail?.invoke(e) ?: QLog.e("QuecScope", e)
            }
            withContext(Dispatchers.IO + NonCancellable) {
                // onSuccess only runs when block returned without throwing, and always before
                // onFinally.
                if(isSuccess) onSuccess?.invoke()
                onFinally?.invoke()
            }
        }
    }


    fun cancel(message: String, cause: Throwable?) {
        scope.cancel(message, cause)
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
