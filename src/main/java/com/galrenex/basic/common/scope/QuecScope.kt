/*
 * Holds one scope bound to the main dispatcher; safeLaunch starts each job in it and returns the
 * Job so the caller can cancel it.
 */
package com.galrenex.basic.common.scope

import com.galrenex.basic.queclog.QLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * SDK-wide coroutine scope. safeLaunch runs the block, hands an exception to the error handler
 * (or logs it) and then runs the finally handler. Callers name the handlers differently
 * (onError/errorHandler/err/onCatch/failHandler, onFinally/onEnd/doNext/completeHandler,
 * block/onRun/workBlock); each group is one role.
 */
object QuecScope {
    /**
     * SupervisorJob keeps one failed or cancelled launch from cancelling the rest of the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun safeLaunch(
        dispatcher: CoroutineContext = Dispatchers.Main,
        onError: ((Exception) -> Unit)? = null,
        errorHandler: ((Exception) -> Unit)? = null,
        err: ((Exception) -> Unit)? = null,
        onCatch: ((Exception) -> Unit)? = null,
        failHandler: ((Exception) -> Unit)? = null,
        onFinally: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null,
        doNext: (() -> Unit)? = null,
        completeHandler: (() -> Unit)? = null,
        onRun: (suspend CoroutineScope.() -> Unit)? = null,
        workBlock: (suspend CoroutineScope.() -> Unit)? = null,
        block: (suspend CoroutineScope.() -> Unit)? = null
    ): Job {
        // Within each group the first non-null handler wins and the rest are ignored; for example,
        // passing both onError and err runs only onError. The work is picked in the order block,
        // then onRun, then workBlock.
        val error = onError ?: errorHandler ?: err ?: onCatch ?: failHandler
        val end = onFinally ?: onEnd ?: doNext ?: completeHandler
        val work = block ?: onRun ?: workBlock
        return scope.launch(dispatcher) {
            try {
                work?.invoke(this)
            } catch (e: Exception) {
                // invoke returns Unit, never null, so the log runs only when no error handler was
                // given. Only Exception is caught; other Throwables still propagate.
                error?.invoke(e) ?: QLog.e("QuecScope", e)
            } finally {
                // Runs after success or failure, and also when no work was given.
                end?.invoke()
            }
        }
    }
}
