/*
 * Bridges a QuecCallback to a suspended caller by resuming the continuation at most once with a
 * Result: success with the non-null data, or a RuntimeException whose text is the repository's
 * errorText for the SDK code and message.
 */
package com.example.a5s.quec

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * 统一把 SDK 的 [QuecCallback] 回调转换成 suspend 结果。
 */
internal class AwaitCallbackListener<T : Any>(
    private val cont: CancellableContinuation<Result<T>>,
    private val repository: QuecAutomationRepository
) : QuecCallback<T> {
    override fun onResult(result: QuecResult<T>) {
        if (result.isSuccess) {
            val data = result.data
            if (data != null) {
                if (cont.isCompleted) return
                cont.resume(Result.success(data))
                return
            }
            // A success flag with null data is still reported as a failure.
            if (!cont.isCompleted) cont.resume(Result.failure(IllegalStateException("payload is empty")))
            return
        }
        if (!cont.isCompleted) cont.resume(Result.failure(RuntimeException(repository.errorText(result.code, result.msg))))
    }
}
