/*
 * Resumes the continuation with Unit whenever the SDK reports success, whatever the payload, or
 * with a failure built from repository.errorText; the isCompleted checks stop a late or repeated
 * callback from resuming twice.
 */
package com.example.a5s.quec

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AwaitEmptySuccessCallbackListener<T>(
    private val cont: CancellableContinuation<Result<Unit>>,
    private val repository: QuecAutomationRepository
) : QuecCallback<T> {
    override fun onResult(result: QuecResult<T>) {
        if (result.isSuccess) {
            if (!cont.isCompleted) cont.resume(Result.success(Unit))
            return
        }
        if (!cont.isCompleted) cont.resume(Result.failure(RuntimeException(repository.errorText(result.code, result.msg))))
    }
}
